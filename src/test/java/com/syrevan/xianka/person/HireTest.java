/*
 * Drives HireActivity under Robolectric as the private chat with user 12 launches it, logged in as
 * user 13 with the IM client connected. Each test checks the order, wallet and notice that the
 * backend records. login saves the chat tips and waits for CONNECTED. hire seeds the saved
 * balance, opens ConversationActivity, presses its hire button once it shows, and builds the
 * captured HireActivity. The controller is kept in screen so that leave can tear the screen down
 * after each test.
 */
package com.syrevan.xianka.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.news.ConversationActivity;
import com.syrevan.xianka.ui.person.HireActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;
import java.util.stream.Collectors;

import backend.State;

/** Hiring a companion (HireActivity) from the chat's hire button: user 13 hires user 12's open skill. */
public class HireTest extends AppTestCase {

    private State.User buyer;
    private ActivityController<HireActivity> screen;

    @Before
    public void login() {
        loggedIn("13800000013", "abc12345", "1");
        Prefs.putString("chattips", new Gson().toJson(state.system.get("Chattips"))); // as the login saves them
        buyer = state.byId("13");
        // Connects with the token that login saved and waits for CONNECTED before any test opens
        // the conversation.
        RongIM.connect(Prefs.getString("im_token"), null);
        idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** The hire screen as the chat with user 12 opens it, with the wallet balance the app last saved. */
    private HireActivity hire(float savedMoney) {
        // The "money" pref is the balance the screen checks locally. buyer.balance is what the
        // backend charges, and the two can differ, as walletRefusedByTheBackendLeavesNoOrder sets
        // up.
        Prefs.putFloat("money", savedMoney);
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app.getPackageName()
                + "/conversation/private?targetId=youzu12&title=小鹿"));
        ConversationActivity c = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // the button starts the hire screen once the partner's profile and skills have arrived
        idleUntil(() -> {
            View button = c.findViewById(R.id.tv_hire);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
            // The wait ends as soon as any activity start is queued. nextStarted then takes that
            // intent and asserts it is HireActivity.
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent start = nextStarted();
        assertEquals(HireActivity.class.getName(), start.getComponent().getClassName());
        // The controller is kept, not just the activity, so leave can drive pause, stop and
        // destroy.
        screen = Robolectric.buildActivity(HireActivity.class, start).setup();
        HireActivity a = screen.get();
        idleUntil(() -> text(a, R.id.tv_title).length() > 0); // the skills the chat posted
        return a;
    }

    /** Leaves the hire screen, so it no longer takes the skills a later chat posts. */
    @After
    public void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Child 2 of number_picker is the control that raises the hour count. One tap takes the count
     * to 2, so 15.0 per hour gives 30.00 and gamecount "2".
     */
    private static void more(HireActivity a) {
        ((ViewGroup) a.findViewById(R.id.number_picker)).getChildAt(2).performClick();
    }

    @Test
    public void walletPaysTheCompanionsPriceAndCreatesThePaidOrder() {
        HireActivity a = hire(200f);
        assertEquals("小鹿", text(a, R.id.tv_nickname));
        assertEquals("荒野求生", text(a, R.id.tv_title));
        assertEquals("15.0元/小时", text(a, R.id.tv_price));
        assertEquals("游戏辅助", text(a, R.id.tv_service));

        more(a);
        assertEquals("30.00元", text(a, R.id.tv_tail_money));
        // Chooses the wallet and a remark, then hires. Success toasts and finishes the screen.
        a.findViewById(R.id.rl_wallet).performClick();
        ((TextView) a.findViewById(R.id.et_content)).setText("晚上八点开始");
        a.findViewById(R.id.tv_hire).performClick();

        idleUntil(a::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The 200 saved minus the 30.00 total leaves 170 in both the pref and the backend.
        assertEquals(170f, Prefs.getFloat("money", 0), 0);
        assertEquals(170.0, buyer.balance, 0);
        State.Order o = state.orders.get(state.orders.size() - 1);
        assertEquals("12", o.master);
        assertEquals("13", o.buyer);
        assertEquals("103", o.skillid);
        assertEquals("2", o.gamecount);
        assertEquals("晚上八点开始", o.remark);
        assertEquals("A3", o.need); // paid, waiting for the companion to take it
        assertEquals("B1", o.supply);
        assertEquals("陪玩下单", state.records(buyer, "account", null).get(0).title);
        // The companion's notice is the newest entry in user 12's IM history for target dingdan2.
        // It must carry the new order's id.
        State.Msg notice = state.imHistory(state.byId("12"), 6, "dingdan2", -1, 0).get(0);  // the companion is told
        assertEquals("app:takingbill", notice.objectname);
        assertTrue(notice.content.contains("\"orderid\":\"" + o.orderid + "\""));
    }

    @Test
    public void walletRowHidesWhenTheTotalExceedsTheSavedBalance() {
        // With 20 saved, one hour (15) fits but two hours (30) do not. After more, the wallet row
        // is GONE and a tap on it only toasts.
        HireActivity a = hire(20f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_wallet).getVisibility());

        more(a);
        assertEquals(View.GONE, a.findViewById(R.id.rl_wallet).getVisibility());
        a.findViewById(R.id.rl_wallet).performClick();
        assertEquals("当前余额不足，无法选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletRefusedByTheBackendLeavesNoOrder() {
        // The backend holds 10 while the pref says 200, so the screen allows the wallet but the
        // backend refuses. No order is created and nothing is deducted.
        buyer.balance = 10;
        HireActivity a = hire(200f);
        a.findViewById(R.id.rl_wallet).performClick();
        a.findViewById(R.id.tv_hire).performClick();

        idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(state.orders.stream().noneMatch(o -> "13".equals(o.buyer)));
        assertEquals(10.0, buyer.balance, 0);
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        HireActivity a = hire(200f);
        // rl_ali places an unpaid order. rl_wechat toasts that the app is missing but still sets
        // that mode, so the second hire adds a second order with paymode "weixin".
        a.findViewById(R.id.rl_ali).performClick();
        a.findViewById(R.id.tv_hire).performClick();
        idleUntil(() -> state.orders.stream().anyMatch(o -> "13".equals(o.buyer)));

        a.findViewById(R.id.rl_wechat).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_hire).performClick();
        idleUntil(() -> state.orders.stream().filter(o -> "13".equals(o.buyer)).count() == 2);

        List<State.Order> mine = state.orders.stream().filter(o -> "13".equals(o.buyer)).collect(Collectors.toList());
        assertEquals("alipay", mine.get(0).paymode);
        assertEquals("weixin", mine.get(1).paymode);
        for (State.Order o : mine) {
            assertEquals("A1", o.need); // unpaid: only a payment notification pays it
            assertEquals(0, o.paytime);
        }
        // Neither mode charges the backend balance, and the screen stays open.
        assertEquals(200.0, buyer.balance, 0);
        assertFalse(a.isFinishing());
    }
}
