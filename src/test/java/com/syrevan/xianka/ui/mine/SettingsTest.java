/*
 * Covers the settings screen and the screens it leads to: security, notifications, blacklist,
 * privacy, about and the local agreement page. It also covers the customer-service chat reached
 * from the cash, coin and about screens. pull builds a drag gesture by hand for the blacklist's
 * refresh, and loadMore, row and text come from WalletTest. Tests usually log in, build a screen
 * with Robolectric, tap views, and check the next started intent, toasts, prefs or the backend
 * State. The about and chat tests also reach the backend itself, through an HTTP request and
 * through the IM history.
 */
package com.syrevan.xianka.ui.mine;

import static com.syrevan.xianka.ui.mine.WalletTest.loadMore;
import static com.syrevan.xianka.ui.mine.WalletTest.open;
import static com.syrevan.xianka.ui.mine.WalletTest.row;
import static com.syrevan.xianka.ui.mine.WalletTest.rows;
import static com.syrevan.xianka.ui.mine.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.enter.login.ResetPasswordActivity;
import com.syrevan.xianka.ui.mine.setting.AboutActivity;
import com.syrevan.xianka.ui.mine.setting.BlacklistActivity;
import com.syrevan.xianka.ui.mine.setting.NotifyActivity;
import com.syrevan.xianka.ui.mine.setting.PrivateSettingActivity;
import com.syrevan.xianka.ui.mine.setting.ReadMeActivity;
import com.syrevan.xianka.ui.mine.setting.SafeActivity;
import com.syrevan.xianka.ui.mine.setting.SettingActivity;
import com.syrevan.xianka.ui.news.ConversationActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import backend.State;

/** Job 9 (settings, security, notifications, blacklist, privacy, about) and job 10 (customer-service chat). */
public class SettingsTest extends AppTestCase {

    /** A finger pulling the list down from its top: the refresh gesture. */
    private static void pull(View refreshLayout, RecyclerView list) {
        // The list is moved to the top and the looper drained first, because the layout only
        // treats a downward drag as refresh when the list cannot scroll up any further.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // All four events share the same down time t and are spaced 50 ms apart. The finger lands
        // 20 px below the list top, moves 100 px, then 700 px, and lifts there, which is far
        // enough to pass the refresh threshold.
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = list.getTop() + 20;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 700, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + 700, 0));
    }

    private String started() {
        // This returns the class name of the next started activity for tests that check only which
        // screen opened.
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndCacheAndBeautyRowsAct() {
        loggedIn("13800000012", "123456", "1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The last pair opens WebActivity rather than a dedicated screen.
        Object[][] rows = {{R.id.rl_safe, SafeActivity.class}, {R.id.rl_notify, NotifyActivity.class},
                {R.id.rl_blacklist, BlacklistActivity.class}, {R.id.rl_private, PrivateSettingActivity.class},
                {R.id.rl_about, AboutActivity.class}, {R.id.rl_setting, WebActivity.class}};
        for (Object[] r : rows) {
            settings.findViewById((Integer) r[0]).performClick();
            assertEquals(((Class<?>) r[1]).getName(), started());
        }

        // Clearing the cache acts in place, with a toast and a 0M size, and starts no screen.
        settings.findViewById(R.id.rl_cache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0M", text(settings, R.id.tv_cache_num));
        settings.findViewById(R.id.ll_beauty).performClick();
        // The default passed is true, so the check fails unless the tap actually wrote false.
        assertFalse(Prefs.getBoolean("beauty", true));
        assertFalse(((CompoundButton) settings.findViewById(R.id.beauty_toggle)).isChecked());
    }

    @Test
    public void securityShowsTheLoginPhoneOrTheWayToBindOne() {
        loggedIn("13800000012", "123456", "1");
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // For a phone login, the security screen shows the user id and the login phone.
        assertEquals("12", text(safe, R.id.tv_id));
        assertEquals("13800000012", text(safe, R.id.tv_phone));
        safe.findViewById(R.id.rl_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), started());

        // With login_openid set, a newly built security screen shows the bind prompt in place of a
        // phone number.
        Prefs.putString("login_openid", "qq-openid-12");
        SafeActivity openid = Robolectric.buildActivity(SafeActivity.class).setup().get();
        assertEquals("去绑定", text(openid, R.id.tv_phone));
        openid.findViewById(R.id.rl_phone).performClick();
        Intent bind = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The bound phone is written to prefs before the result is delivered, because the screen
        // fills the phone row from openid_phone when the result comes back.
        Prefs.putString("openid_phone", "13900000012");
        shadowOf(openid).receiveResult(bind, Activity.RESULT_OK, null);
        assertEquals("13900000012", text(openid, R.id.tv_phone));
    }

    @Test
    public void remindSwitchSetsAndLiftsTheQuietHours() {
        loggedIn("13800000012", "123456", "1");
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        CompoundButton remind = notify.findViewById(R.id.remind_switch);
        // The quiet-hours switch starts on. Each check passes a default opposite to the expected
        // value, so a pref that was never written would fail.
        assertTrue(remind.isChecked());
        remind.performClick();
        assertFalse(Prefs.getBoolean("isopendisturb", true));
        remind.performClick();
        assertTrue(Prefs.getBoolean("isopendisturb", false));

        // the other switches keep their new state for the next visit
        int[] others = {R.id.system_switch, R.id.service_switch, R.id.announce_switch};
        for (int id : others) {
            notify.findViewById(id).performClick();
        }
        // A second NotifyActivity is built from scratch, so the unchecked switches show that the
        // three taps were persisted, not just drawn.
        NotifyActivity again = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        for (int id : others) {
            assertFalse(((CompoundButton) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void blacklistPagesOnRemovesAUserAndARefreshStartsAgainFromTheFirstPage() {
        loggedIn("13800000012", "123456", "1");
        State.User me = state.byId("12");
        // There are 21 blocked users, plus the one the test expects to be seeded (new user) at the
        // end, which makes 22 entries. With a first page of 20 rows, loadMore brings in the other
        // 2.
        for (int i = 1; i <= 21; i++) {
            State.User other = state.newUser();
            other.nickname = "路人" + i;
            state.block(me, other);
        }
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        RecyclerView list = blacklist.findViewById(R.id.recyclerview);
        View refresh = blacklist.findViewById(R.id.refreshLayout);
        idleUntil(() -> rows(list) == 20);
        // The list is newest first, so the last user blocked, number 21, is at the top.
        assertEquals("路人21", text(row(list, 0), R.id.tv_nickname));
        loadMore(refresh, list);
        idleUntil(() -> rows(list) == 22);
        assertEquals("新人", text(row(list, 21), R.id.tv_nickname));

        // After a pull the list is back to the first 20 rows, so a refresh drops the pages that
        // were loaded before it, and the next loadMore must fetch them again.
        pull(refresh, list);
        idleUntil(() -> rows(list) == 20);
        loadMore(refresh, list);
        idleUntil(() -> rows(list) == 22);

        // Removing the top user first asks for confirmation by nickname. Once confirmed, the row
        // leaves the list, 路人20 moves up, and the backend keeps 21 entries.
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CommonDialog);
        assertEquals("确定将“路人21”移除黑名单？", ((TextView) confirm.findViewById(R.id.tv_tips)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> rows(list) == 21);
        assertEquals("路人20", text(row(list, 0), R.id.tv_nickname));
        assertEquals(21, state.blacklist(me).size());

        // emptied elsewhere: a pull shows the list empty and puts the spinner away
        for (State.User other : state.blacklist(me)) {
            state.unblock(me, other.id);
        }
        pull(refresh, list);
        // Zero rows alone would not be enough. The zero translation confirms the refresh gesture
        // has finished and the content has moved back into place.
        idleUntil(() -> rows(list) == 0 && list.getTranslationY() == 0);
    }

    @Test
    public void aboutShowsVersionAndOpensTheAgreementsAndHelpPages() throws IOException {
        loggedIn("13800000012", "123456", "1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V" + AppUtils.getVersionName(about), text(about, R.id.tv_version));
        assertEquals("Copyright©" + Calendar.getInstance().get(Calendar.YEAR), text(about, R.id.tv_copyright));
        String host = backend.baseUrl();
        // Each row has its view id, the URL prefix its web page must start with, and the title
        // passed to WebActivity.
        Object[][] pages = {{R.id.rl_readme, host + "/privacyxy/xianka/", "隐私协议"},
                {R.id.rl_readme2, host + "/registexy/xianka/", "用户协议"}, {R.id.rl_question, host + "help/", "常见问题"}};
        for (Object[] page : pages) {
            about.findViewById((Integer) page[0]).performClick();
            Intent web = nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // The check is on the prefix, so the screen may add more to the URL, which it passes
            // in the tagerUrl extra.
            assertTrue(web.getStringExtra("tagerUrl").startsWith((String) page[1]));
            assertEquals(page[2], web.getStringExtra("title"));
            // The URL is opened for real and must answer 200 from the backend the tests run
            // against.
            assertEquals(200, ((HttpURLConnection) new URL(web.getStringExtra("tagerUrl")).openConnection()).getResponseCode());
        }
    }

    @Test
    public void meizuKucoolBuildReadsTheAgreementsLocally() {
        String channel = MyApplication.channelName;
        // channelName is static and shared with other tests, so the old value is restored in
        // finally even if an assertion fails.
        MyApplication.channelName = "meizu";
        try {
            Prefs.putString("kucool", "1");
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.rl_readme).performClick();
            Intent readme = nextStarted();
            assertEquals(ReadMeActivity.class.getName(), readme.getComponent().getClassName());
            // With the meizu channel and kucool "1", the privacy row opens ReadMeActivity, which
            // shows the text from the app's own string resources instead of a web page.
            ReadMeActivity page = open(readme);
            assertEquals(about.getString(R.string.mine_privacy), text(page, R.id.tv_title));
            assertEquals(about.getString(R.string.mine_readme_private), text(page, R.id.tv_content));
        } finally {
            MyApplication.channelName = channel;
        }
    }

    @Test
    public void customerServiceChatOpensFromCashCoinAndAboutScreens() {
        loggedIn("13800000012", "123456", "1");
        // These are parallel arrays: screens[i] is tapped on buttons[i]. The cash and coin screens
        // use tv_service, and about uses rl_service.
        Class<?>[] screens = {AccountActivity.class, VirtualMoneyActivity.class, AboutActivity.class};
        int[] buttons = {R.id.tv_service, R.id.tv_service, R.id.rl_service};
        Intent chat = null;
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            screen.findViewById(buttons[i]).performClick();
            // The intent is read without going through started, because the checks need its data
            // URI as well as the activity that resolves it.
            chat = shadowOf(app).getNextStartedActivity();
            assertEquals("fankui5", chat.getData().getQueryParameter("targetId"));
            assertEquals("customer_service", chat.getData().getLastPathSegment());
            // The intent names no component, so the package manager's resolution is what proves it
            // reaches ConversationActivity.
            assertEquals(ConversationActivity.class.getName(),
                    app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        }

        // The intent from the last screen in the loop opens the chat.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("专属客服", text(conversation, R.id.tv_title));
        State.User me = state.byId("12");
        // Opening the chat leads to two messages in the backend's history for this conversation,
        // and one of them must contain the welcome text.
        idleUntil(() -> state.imHistory(me, 5, "fankui5", -1, 0).size() == 2);
        assertTrue(state.imHistory(me, 5, "fankui5", -1, 0).stream().anyMatch(m -> m.content.contains("欢迎你成为大家庭中的一员")));
    }
}
