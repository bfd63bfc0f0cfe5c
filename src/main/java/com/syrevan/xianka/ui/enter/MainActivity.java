/*
 * Hosts the four main tabs as fragments in one container and switches between them with selectTab,
 * which creates a tab on first use and afterwards only shows or hides it. initView wires the tab
 * bar and two broadcast receivers, reconnects the IM client when it is not connected and loads the
 * presenter's data. It then opens tab 0 and applies the launch intent; onNewIntent applies later
 * intents the same way. current records the shown tab and gates the scroll-to-top button.
 */
package com.syrevan.xianka.ui.enter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.ImManager;
import com.syrevan.xianka.ui.enter.presenter.UserInfoPresenter;
import com.syrevan.xianka.ui.find.FindFragment;
import com.syrevan.xianka.ui.home.HomeFragment;
import com.syrevan.xianka.ui.mine.MineFragment;
import com.syrevan.xianka.ui.news.CallRecordActivity;
import com.syrevan.xianka.ui.news.ConversationListFragmentEx;
import com.syrevan.xianka.ui.news.adapter.NewsAdapter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.UpdateDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The main screen: four tabs (0 home, 1 messages, 2 find, 3 mine) over the tab bar. Extras: "runto" and
 * "childrunto" pick a tab and its page, "update" shows the update info, "systemconversation" opens the messages.
 */
public class MainActivity extends BaseActivity<UserInfoPresenter> implements View.OnClickListener {

    /**
     * Indexed by tab number. An entry stays null until its tab is created, or until it is found
     * again in the fragment manager under the tag "tab" plus its index.
     */
    private final Fragment[] tabs = new Fragment[4];
    private TextView[] tabViews;
    private View tabBar;
    private View scrollTop;
    private View callRecord;
    /**
     * Stays -1 until the first selectTab call; showScrollTop compares it with 0.
     */
    private int current = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    protected void initView() {
        tabBar = findViewById(R.id.main_tab_bar);
        scrollTop = findViewById(R.id.tv_scroll_top);
        tabViews = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_news),
                findViewById(R.id.tab_find), findViewById(R.id.tab_mine)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        scrollTop.setOnClickListener(this);
        callRecord = findViewById(R.id.tv_call_record);
        callRecord.setOnClickListener(this);

        BroadcastManager broadcasts = BroadcastManager.getInstance(this);
        broadcasts.register("update_money", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                presenter.loadWallet();
            }
        });
        broadcasts.register("person", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The user id arrives in the extra named "String". Every occurrence of the fixed
                // marker text is removed before the id goes to the presenter, and an intent
                // without the extra is ignored.
                String userId = intent.getStringExtra("String");
                if (userId != null) {
                    presenter.loadUserInfo(userId.replace("youzu", ""));
                }
            }
        });

        ImManager.getInstance().setReceiveMessageListener();
        if (RongIM.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // Reached straight from the splash: the saved login connects the IM again.
            RongIM.connect(Prefs.getString("im_token"), new RongIMClient.ConnectCallback() {
                // All three callbacks are empty, so a failed connect leaves no trace here and
                // nothing in this class retries.
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userId) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }

        presenter.loadUserInfo(Prefs.getString("userid"));
        presenter.loadWallet();
        presenter.loadGiftList();
        presenter.loadRechargeList();

        // Tab 0 is opened before the intent is read, so a runto or systemconversation extra
        // switches away from home afterwards instead of being overwritten.
        selectTab(0, -1);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // For example, runto 1 with childrunto 2 shows the messages tab and passes page 2 to it;
        // without childrunto the page is -1 and no page is chosen.
        if (intent.hasExtra("runto")) {
            selectTab(intent.getIntExtra("runto", 0), intent.getIntExtra("childrunto", -1));
        }
        // This is checked after runto, so when both extras are present the messages tab wins.
        if (intent.getBooleanExtra("systemconversation", false)) {
            selectTab(1, -1);
        }
        final UpdateResponse update = (UpdateResponse) intent.getSerializableExtra("update");
        // The dialog appears only when the sent version name differs from the installed one; an
        // equal or missing version shows nothing. A null force flag is passed on as "0".
        if (update != null && update.getVersion() != null
                && !update.getVersion().equals(AppUtils.getVersionName(this))) {
            UpdateDialog dialog = new UpdateDialog(this, 0.8f, Gravity.CENTER);
            dialog.init();
            dialog.setDismissable(update.getForce() == null ? "0" : update.getForce());
            dialog.setMessage(update.getMessgae());
            dialog.setListener(new UpdateDialog.UpdateListener() {
                @Override
                public void onGo() {
                    AppUtils.openLink(MainActivity.this, update.getTarget(), update.getTitle());
                }
            });
            dialog.show();
        }
    }

    /** Shows tab 0..3 and, when child is 0 or more, that page of the tab. */
    public void selectTab(int tab, int child) {
        // An out-of-range tab, such as runto 5, is ignored and the shown tab does not change.
        if (tab < 0 || tab >= tabs.length) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // The fragment manager may still hold tabs under their tags, for instance after the
            // activity was recreated. They are picked up here rather than added twice, and a
            // restored conversation list gets a new NewsAdapter, as createTab would give it.
            if (tabs[i] == null) {
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (tabs[i] instanceof ConversationListFragmentEx) {
                    ((ConversationListFragmentEx) tabs[i]).setAdapter(new NewsAdapter(this));
                }
            }
        }
        // Only the selected tab is created; the others stay null until they are first chosen.
        if (tabs[tab] == null) {
            tabs[tab] = createTab(tab);
            transaction.add(R.id.main_container, tabs[tab], "tab" + tab);
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                if (i == tab) {
                    transaction.show(tabs[i]);
                } else {
                    transaction.hide(tabs[i]);
                }
            }
            tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
        // commitNow runs the transaction before returning, so the onPageSelected call below
        // reaches a fragment that is already added. Allowing state loss lets the commit run even
        // after the state was saved, for example when called from onNewIntent.
        transaction.commitNowAllowingStateLoss();
        current = tab;
        // Any tab change hides the scroll-to-top button; the home feed must ask for it again
        // through showScrollTop.
        scrollTop.setVisibility(View.GONE);
        callRecord.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        if (child >= 0 && tabs[tab] instanceof BaseFragment) {
            ((BaseFragment) tabs[tab]).onPageSelected(child);
        }
    }

    private Fragment createTab(int tab) {
        switch (tab) {
            case 0:
                return new HomeFragment();
            case 1:
                ConversationListFragmentEx news = new ConversationListFragmentEx();
                news.setAdapter(new NewsAdapter(this));
                return news;
            case 2:
                return new FindFragment();
            default:
                return new MineFragment();
        }
    }

    public void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The home feed asks for the way back to its top once it has scrolled down. */
    public void showScrollTop(boolean show) {
        // For example, a request that arrives while tab 1 is shown leaves the button hidden.
        scrollTop.setVisibility(show && current == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                selectTab(0, -1);
                break;
            case R.id.tab_news:
                selectTab(1, -1);
                break;
            case R.id.tab_find:
                selectTab(2, -1);
                break;
            case R.id.tab_mine:
                selectTab(3, -1);
                break;
            case R.id.tv_scroll_top:
                ((HomeFragment) tabs[0]).refreshChildren();
                scrollTop.setVisibility(View.GONE);
                break;
            case R.id.tv_call_record:
                startActivity(new Intent(this, CallRecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        BroadcastManager.getInstance(this).unregister("update_money");
        BroadcastManager.getInstance(this).unregister("person");
        super.onDestroy();
    }
}
