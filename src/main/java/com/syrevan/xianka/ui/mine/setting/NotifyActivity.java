/*
 * Binds four switches to notification preferences, and each switch defaults to on when nothing is
 * saved. Three switches write their boolean straight into Prefs. The reminder switch instead
 * changes Rong IM quiet hours and stores its preference only after that call succeeds. If the call
 * fails, the switch is flipped back under the remindReverting guard so that change sends no
 * further quiet-hours request.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.wdiget.SwitchButton.SwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class NotifyActivity extends BaseActivity {

    private ImageView backButton;
    private SwitchButton systemSwitch;
    private SwitchButton serviceSwitch;
    private SwitchButton announceSwitch;
    private SwitchButton remindSwitch;
    /**
     * True only while a failed quiet-hours call is putting the switch back; the reminder listener
     * returns early during that window.
     */
    private boolean remindReverting;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        systemSwitch = findViewById(R.id.system_switch);
        serviceSwitch = findViewById(R.id.service_switch);
        announceSwitch = findViewById(R.id.announce_switch);
        remindSwitch = findViewById(R.id.remind_switch);

        backButton.setOnClickListener((v) -> finish());
        systemSwitch.setChecked(Prefs.getBoolean("system_notify", true));
        serviceSwitch.setChecked(Prefs.getBoolean("service_notify", true));
        announceSwitch.setChecked(Prefs.getBoolean("announce_notify", true));
        // isopendisturb holds true when reminders are on, matching the success branch that removes
        // quiet hours.
        remindSwitch.setChecked(Prefs.getBoolean("isopendisturb", true));

        systemSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Prefs.putBoolean("system_notify", isChecked));
        serviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Prefs.putBoolean("service_notify", isChecked));
        announceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Prefs.putBoolean("announce_notify", isChecked));

        remindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (remindReverting) {
                return;
            }
            if (isChecked) {
                // 开启提醒：移除免打扰时段
                RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        // Stored only on success, so after a failure the saved value and the
                        // reverted switch still agree.
                        Prefs.putBoolean("isopendisturb", true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        remindReverting = true;
                        // If setChecked calls back into the listener, remindReverting makes it
                        // return at once instead of issuing another request.
                        remindSwitch.setChecked(!isChecked);
                        remindReverting = false;
                    }
                });
            } else {
                // 关闭提醒：全天免打扰
                RongIM.getInstance().setNotificationQuietHours("00:00:00", 1439, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        Prefs.putBoolean("isopendisturb", false);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        remindReverting = true;
                        // Same revert as in the other branch, guarded the same way.
                        remindSwitch.setChecked(!isChecked);
                        remindReverting = false;
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notify;
    }
}
