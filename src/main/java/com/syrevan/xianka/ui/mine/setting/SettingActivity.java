/*
 * Settings hub where each row opens a sub-screen, clears the image cache, logs out, flips the
 * beauty preference or opens a web page. initView sets the beauty switch from Prefs and measures
 * the Glide cache directory for the size label. onClick dispatches on the view id. The disk clear
 * runs in ClearCacheTask, kept in clearTask so that only one runs at a time and onDestroy can
 * cancel it. Logout clears local state before handing over to LoginActivity and closing this
 * screen.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.SwitchButton.SwitchButton;

import io.rong.callkit.util.GlideUtils;
import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView  backView;

    private RelativeLayout  safeRow;

    private RelativeLayout  notifyRow;

    private RelativeLayout  blacklistRow;

    private RelativeLayout  privateRow;

    private RelativeLayout  aboutRow;

    private RelativeLayout  cacheRow;

    private RelativeLayout  logoutRow;

    private TextView        cacheSizeText;

    private LinearLayout    beautyLayout;

    private SwitchButton beautyToggle;

    /**
     * Last cache-clear task started; null before the first clear and after onDestroy.
     */
    private ClearCacheTask  clearTask;

    private RelativeLayout  settingRow;

    @Override
    protected void initView() {

        backView = this.findViewById(R.id.iv_back);
        safeRow = this.findViewById(R.id.rl_safe);
        notifyRow = this.findViewById(R.id.rl_notify);
        blacklistRow = this.findViewById(R.id.rl_blacklist);
        privateRow = this.findViewById(R.id.rl_private);
        aboutRow = this.findViewById(R.id.rl_about);
        cacheRow = this.findViewById(R.id.rl_cache);
        cacheSizeText = this.findViewById(R.id.tv_cache_num);
        logoutRow = this.findViewById(R.id.rl_logout);
        beautyLayout = this.findViewById(R.id.ll_beauty);
        beautyToggle = this.findViewById(R.id.beauty_toggle);
        settingRow = this.findViewById(R.id.rl_setting);

        backView.setOnClickListener(this);
        safeRow.setOnClickListener(this);
        notifyRow.setOnClickListener(this);
        blacklistRow.setOnClickListener(this);
        privateRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        cacheRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        settingRow.setOnClickListener(this);

        // The default is true, the same default used when the preference is flipped in onClick, so
        // the switch and the stored value start out agreeing.
        beautyToggle.setChecked(Prefs.getBoolean("beauty", true));

        // Size of the image cache directory
        String cacheSize = GlideUtils.byteConversionGBMBKB(GlideUtils.getDirSize(Glide.getPhotoCacheDir(this).getParentFile())) ;
        // The label is computed once, from the parent of Glide's photo cache directory. After a
        // clear it is replaced only by the fixed "0M" text set in onClick.
        cacheSizeText.setText(cacheSize);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_safe:
                startActivity(new Intent(this, SafeActivity.class));
                break;
            case R.id.rl_notify:
                startActivity(new Intent(this, NotifyActivity.class));
                break;
            case R.id.rl_blacklist:
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            case R.id.rl_private:
                startActivity(new Intent(this, PrivateSettingActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_cache:
                // A new disk clear starts unless the previous one is still running. Taps during a
                // running clear only repeat the toast, the label and Prefs.clearCache.
                if (clearTask == null || clearTask.getStatus() == AsyncTask.Status.FINISHED) {
                    clearTask = new ClearCacheTask();
                    clearTask.execute();
                }
                // The toast and "0M" appear at once, before the background clear completes and
                // whether or not a new task was started.
                ToastUtil.showToast(this, "清除成功");
                cacheSizeText.setText("0M");

                // Called on the main thread on every tap, independent of the task's state.
                Prefs.clearCache();

                break;
            case R.id.rl_logout:
                // The order is: Prefs login data, call records for both flag values, then the
                // RongIM session. After that comes the exit signal, then the login screen, then
                // finish.
                Prefs.clearLoginInfo();
                DatabaseManager.getInstance().deleteCallRecords(true);
                DatabaseManager.getInstance().deleteCallRecords(false);
                RongIM.getInstance().logout();

                // The exit signal goes out both as the "exit" broadcast action and as a persisted
                // Prefs flag.
                BroadcastManager.getInstance(SettingActivity.this).sendAction("exit");
                Prefs.putBoolean("exit", true);
                LoginActivity.start(this);

                finish();
                break;

            case R.id.ll_beauty:
                // The stored value and the switch are flipped separately. They stay in step only
                // because initView set the switch from the same key and default.
                Prefs.putBoolean("beauty", !Prefs.getBoolean("beauty", true));
                beautyToggle.toggle();
                break;
            case R.id.rl_setting:
                // The base is the "host" Prefs value, falling back to RetrofitClient.baseUrl, with
                // "setting/" appended. The base must end in "/" for this to form a path segment.
                AppUtils.openLink(this, Prefs.getString("host", RetrofitClient.baseUrl) + "setting/", "权限设置");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running task. Nulling the field drops the reference to the
        // inner task, which as a non-static inner class holds this activity.
        if (clearTask != null) {
            clearTask.cancel(true);
            clearTask = null;
        }

        super.onDestroy();
    }

    // Clears Glide's disk cache off the main thread
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Glide requires clearDiskCache off the main thread, hence doInBackground. There is no
            // onPostExecute, which is why onClick updates the UI eagerly.
            Glide.get(SettingActivity.this).clearDiskCache();
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter; this screen works through Prefs and the managers directly.
        return null;
    }
}
