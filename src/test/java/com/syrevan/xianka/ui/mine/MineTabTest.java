/*
 * Checks the Mine tab of the main screen: the logged-in user's profile, the unread badge on the
 * customer-service entry, the screen each entry opens, and the entries that the kucool, isbind and
 * master prefs hide or redirect. mineTab logs in, waits until the user info and the IM connection
 * are ready, and only then switches tabs. mine finds the tab's own view so that its ids are not
 * confused with the Home feed's. Each test then taps views and checks the next started intent.
 */
package com.syrevan.xianka.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.bill.OrderActivity;
import com.syrevan.xianka.ui.mine.bill.OrderTakingActivity;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.ui.mine.setting.SettingActivity;
import com.syrevan.xianka.ui.person.DynamicPersonActivity;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.PersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.State;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Job 1: the Mine tab (tab 3 of the main screen). */
public class MineTabTest extends AppTestCase {

    /** The main screen of a logged-in user once its user info and the IM have arrived, on the Mine tab. */
    private MainActivity mineTab(String phone, String password) {
        // The third argument to loggedIn is passed as "1" for every user this helper serves.
        loggedIn(phone, password, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions must hold before the tap: the nickname pref shows the user info has been
        // stored, and the CONNECTED status shows the IM session is up.
        idleUntil(() -> !Prefs.getString("nickname").isEmpty() && RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        main.findViewById(R.id.tab_mine).performClick();
        return main;
    }

    /** The Mine tab's view (the Home tab's feed uses some of the same ids). */
    static View mine(MainActivity main) {
        // This returns the first MineFragment's view and throws if the tab has not been created
        // yet.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    @Test
    public void mineTabShowsTheLoginsProfileAndTheServiceBadgeUntilTheChatOpens() {
        State.User user = state.byId("13");
        // This seeds one received text message from fankui5 in conversation type 5, and the badge
        // is expected to count it as 1.
        state.imInsert(user, 5, "fankui5", "fankui5", "receive", "RC:TxtMsg", "{\"content\":\"在吗\"}",
                System.currentTimeMillis(), false, null);
        MainActivity main = mineTab("13800000013", "abc12345");

        assertEquals("阿杰", ((TextView) mine(main).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13", ((TextView) mine(main).findViewById(R.id.tv_id)).getText().toString());
        // User 13's name is drawn in red here. In the kucool test, user 12's name is white.
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) mine(main).findViewById(R.id.tv_name)).getCurrentTextColor());
        TextView badge = mine(main).findViewById(R.id.point_service);
        // The badge appears only after the unread count arrives, so the test waits for it.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        mine(main).findViewById(R.id.ll_service).performClick();
        // Opening the service chat clears the badge and sets the backend's unread count for that
        // conversation to 0.
        idleUntil(() -> badge.getVisibility() == View.GONE);
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The chat is opened through a data URI, so the target and the conversation type are read
        // from its query and path, not from a component.
        assertEquals("fankui5", chat.getData().getQueryParameter("targetId"));
        assertEquals("customer_service", chat.getData().getLastPathSegment());
        assertEquals(0, state.imUnread(user, 5, "fankui5"));
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = mineTab("13800000013", "abc12345");
        // Each pair is an entry's view id and the activity class its tap must start.
        Object[][] entries = {{R.id.iv_header, PersonActivity.class}, {R.id.tv_edit, EditPersonActivity.class},
                {R.id.iv_setting, SettingActivity.class}, {R.id.tv_hire, OrderTakingActivity.class},
                {R.id.tv_order, OrderActivity.class}, {R.id.tv_dynamic, DynamicPersonActivity.class},
                {R.id.tv_gift, MyGiftActivity.class}, {R.id.ll_wallet, WalletActivity.class},
                {R.id.ll_vip, VipActivity.class}, {R.id.ll_postage, PostageActivity.class},
                {R.id.ll_value, StatisticsActivity.class}, {R.id.ll_god, MySkillActivity.class}};
        for (Object[] entry : entries) {
            // The tab view is looked up again on every tap, and each click must be followed by
            // exactly this screen as the next started activity.
            mine(main).findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void companionEntryIsGatedByBoundPhoneThenMasterAndKucoolHidesVipPostageInvitation() {
        // kucool is set before the main screen is built, so the tab is inflated with the VIP,
        // postage and invitation rows hidden and the name in white.
        Prefs.putString("kucool", "1");
        MainActivity main = mineTab("13800000012", "123456");
        assertEquals(main.getResources().getColor(R.color.white), ((TextView) mine(main).findViewById(R.id.tv_name)).getCurrentTextColor());
        for (int id : new int[]{R.id.ll_vip, R.id.ll_postage, R.id.line_postage, R.id.ll_invitation}) {
            assertEquals(View.GONE, mine(main).findViewById(id).getVisibility());
        }
        // master and isbind are changed after the tab exists, so the entry's click handler must
        // read them at tap time. With isbind "0" the tap goes to phone binding, and with "1"
        // (master still "0") it goes to the base-info form.
        Prefs.putString("master", "0");
        Prefs.putString("isbind", "0");
        mine(main).findViewById(R.id.ll_god).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        Prefs.putString("isbind", "1");
        mine(main).findViewById(R.id.ll_god).performClick();
        assertEquals(GodBaseInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
