/*
 * Robolectric tests that drive the wallet, record history, cash and coin recharge and withdrawal
 * screens, then check both the views and the backend.State fake (balances, coins, income, pay
 * orders, withdrawals). Each test logs a seeded user in and builds or opens an activity. It waits
 * with idleUntil until asynchronous loads have filled the views, then clicks through the flow.
 * Screens started by a click are taken from nextStarted() and brought up with open(). The list
 * helpers scroll a RecyclerView so that off-screen rows are bound before they are read. The
 * gesture helpers feed raw MotionEvents so that the refresh layout and the wheel picker react as
 * they would to a finger.
 */
package com.syrevan.xianka.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.wdiget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import backend.State;

/** Jobs 2 to 5: wallet and its history, cash and coin recharge, withdrawal. */
public class WalletTest extends AppTestCase {

    /**
     * Builds and runs to the resumed state whichever activity the intent names, so one helper
     * serves every started screen. T is inferred from the caller's variable, and a mismatch shows
     * up as a ClassCastException at that assignment. The intent must carry an explicit component,
     * or getComponent() is null.
     */
    static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that does not resolve is turned into a test failure rather than a
            // checked exception the tests would have to declare.
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        // A missing id fails with a NullPointerException, and a view that is not a TextView fails
        // with a ClassCastException; either way the test fails at the line that asked.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at pos, scrolled to and laid out. */
    static View row(RecyclerView list, int pos) {
        // Rows off screen have no view holder until the list scrolls to them and lays them out, so
        // the lookup is repeated under idleUntil instead of being read straight away.
        list.scrollToPosition(pos);
        idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static int rows(RecyclerView list) {
        // A list whose adapter is not yet attached counts as empty, so idleUntil conditions can
        // poll it before the first load without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A finger on the list, the list scrolled to its end, then dragged further up: the load-more gesture. */
    static void loadMore(View refreshLayout, RecyclerView list) {
        // All events share one down time t, and their event times step by 50 ms so the sequence
        // reads as one continuous drag.
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = list.getTop() + 20;
        // The finger goes down 300 px below a point near the list's top. After the scroll to the
        // last row it moves up to 100 px below that point and then to the point itself. That is an
        // upward drag of 300 px while the list already sits at its end.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + 300, 0));
        // The scroll happens between DOWN and the first MOVE, and the looper is idled so the
        // layout settles. The refresh layout then sees the list unable to scroll further when the
        // drag begins.
        list.scrollToPosition(rows(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The month picker turned one step on, then OK. */
    static void pickSecondMonth() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The month picker must be the newest dialog; any other dialog fails here before the wheel
        // is touched.
        assertTrue(dialog instanceof ConditionSelectorDialog);
        WheelView wheel = dialog.findViewById(R.id.picker);
        // Before layout the wheel's children have no height, and the scroll below would move it by
        // nothing.
        idleUntil(() -> wheel.getHeight() > 0);
        // Scrolls by the height of one item, taken from the first child of the wheel's first
        // child, so the second entry sits at the selection.
        wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height);
        // An UP event makes the wheel settle on the item under the selection, and the 300 ms idle
        // lets that animation finish before OK reads the choice.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void walletShowsBalancesAndMonthIncomeAndIncomeDetailsPageOn() {
        // Starting income works out to 35.5: after 25 credits of 2 the screen shows 85.5 (35.5 +
        // 50). The withdrawal test reaches the same base from 135.50 − 100.
        loggedIn("13800000013", "abc12345", "1");
        State.User user = state.byId("13");
        for (int i = 0; i < 25; i++) {
            state.credit(user, "income", "陪玩订单收入", 2);
        }
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        idleUntil(() -> text(wallet, R.id.tv_account).equals("200.00") && text(wallet, R.id.tv_income).equals("85.5"));
        assertEquals("860.00", text(wallet, R.id.tv_virtual));
        assertEquals("85.50", text(wallet, R.id.tv_income_sum));

        wallet.findViewById(R.id.iv_data_choose).performClick();
        pickSecondMonth();
        // The second picker entry is the previous month, which has no income, so the month figure
        // falls to 0.
        idleUntil(() -> text(wallet, R.id.tv_income).equals("0"));
        // The title is built in GMT+8. Calendar.MONTH is zero-based, so the test adds 1 to match
        // the screen's month number.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        now.add(Calendar.MONTH, -1);
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月全部收益（元）", text(wallet, R.id.tv_title3));

        wallet.findViewById(R.id.tv_go_income).performClick();
        WalletIncomeActivity income = open(nextStarted());
        RecyclerView list = income.findViewById(R.id.recycler);
        // The income list loads in pages of 20 rows; the next page comes only from the load-more
        // gesture.
        idleUntil(() -> rows(list) == 20);
        assertEquals("85.5", text(income, R.id.tv_income));
        assertEquals("+2元", text(row(list, 0), R.id.tv_num));
        loadMore(income.findViewById(R.id.refresh), list);
        // 27 rows are the 25 credits plus two earlier income records. The last two of these are a
        // gift and a +20 line.
        idleUntil(() -> rows(list) == 27);
        assertEquals("收到礼物", text(row(list, 25), R.id.tv_title));
        assertEquals("+20元", text(row(list, 26), R.id.tv_num));

        // the month before has no records: its sum and its (empty) list replace the paged-on rows
        income.findViewById(R.id.iv_data_choose).performClick();
        pickSecondMonth();
        idleUntil(() -> text(income, R.id.tv_income).equals("0"));
        assertEquals(0, rows(list));
    }

    @Test
    public void recordHistoryListsCashAndCoinLinesNewestFirst() {
        loggedIn("13800000013", "abc12345", "1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.tv_record).performClick();
        WalletRecordActivity records = open(nextStarted());
        RecyclerView[] lists = new RecyclerView[2];
        // The two pages are told apart by their "type" argument: "account" goes to slot 0 (cash)
        // and anything else to slot 1 (coins).
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            lists["account".equals(f.getArguments().getString("type")) ? 0 : 1] = f.getView().findViewById(R.id.recycler);
        }
        idleUntil(() -> rows(lists[0]) == 1 && rows(lists[1]) == 2);
        assertEquals("充值", text(row(lists[0], 0), R.id.tv_title));
        assertEquals("+200元", text(row(lists[0], 0), R.id.tv_num));

        // Tapping the coin tab must switch the ViewPager to page 1; the rows of both fragments are
        // read directly whichever page is showing.
        records.findViewById(R.id.tv_virtual).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) records.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("-320咖币", text(row(lists[1], 0), R.id.tv_num));
        assertEquals("充值1180咖币", text(row(lists[1], 1), R.id.tv_title));
    }

    @Test
    public void cashRechargeByAlipayOrWechatEndsUnpaidUntilThePaymentNotification() {
        loggedIn("13800000012", "123456", "1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        RecyclerView grid = account.findViewById(R.id.recycler);
        // The grid has four entries, and the second one (position 1) is 50. The user's balance
        // starts at 50.0.
        idleUntil(() -> rows(grid) == 4 && text(account, R.id.tv_sum).equals("50.0"));
        row(grid, 1).findViewById(R.id.fl_item).performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.rl_ali).getVisibility());

        account.findViewById(R.id.rl_ali).performClick();
        // In the test environment Alipay ends in a failure toast, and WeChat reports that it is
        // not installed. Even so, both attempts leave a pay order on the backend.
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        account.findViewById(R.id.rl_wechat).performClick();
        idleUntil(() -> state.payOrders.size() == 2);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Neither order is paid and each is for the picked 50, so the balance must still be 50
        // until a payment notification arrives.
        for (State.PayOrder order : state.payOrders) {
            assertFalse(order.paid);
            assertEquals(50, order.money, 0);
        }
        assertEquals(50, state.byId("12").balance, 0);

        // Marking the first order paid credits it, and a freshly built screen reads the new
        // balance: 50 + 50 = 100.0.
        assertTrue(state.notifyPaid(state.payOrders.get(0).id));
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        idleUntil(() -> text(again, R.id.tv_sum).equals("100.0"));
    }

    @Test
    public void customCashAmountUnderTenIsRefusedAndAnotherIsOrderedForThatAmount() {
        loggedIn("13800000012", "123456", "1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        RecyclerView grid = account.findViewById(R.id.recycler);
        idleUntil(() -> rows(grid) == 4);
        account.findViewById(R.id.rl_wechat).performClick();
        // Paying with nothing picked is refused before any order is made.
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());

        // a preset picked first, then the custom row left empty: refused like a too-small amount
        row(grid, 1).findViewById(R.id.fl_item).performClick();
        // Position 3 is the custom-amount row. Picking it after a preset replaces the preset, so
        // an empty custom field is checked as the amount.
        View custom = row(grid, 3);
        custom.findViewById(R.id.fl_item).performClick();
        account.findViewById(R.id.rl_wechat).performClick();
        assertEquals("充值金额需大于10元", ShadowToast.getTextOfLatestToast());

        ((EditText) custom.findViewById(R.id.et)).setText("9.5");
        account.findViewById(R.id.rl_wechat).performClick();
        assertEquals("充值金额需大于10元", ShadowToast.getTextOfLatestToast());

        ((EditText) custom.findViewById(R.id.et)).setText("20");
        account.findViewById(R.id.rl_wechat).performClick();
        idleUntil(() -> state.payOrders.size() == 1);
        // A valid custom amount becomes the order's money, and the notification adds it to the
        // balance: 50 + 20 = 70.
        assertEquals(20, state.payOrders.get(0).money, 0);
        state.notifyPaid(state.payOrders.get(0).id);
        assertEquals(70, state.byId("12").balance, 0);
    }

    @Test
    public void coinsBoughtFromTheWalletLowerTheBalanceAndRaiseTheCoins() {
        loggedIn("13800000012", "123456", "1");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The wallet shows the same 50 balance the cash tests start from, formatted with two
        // decimals.
        idleUntil(() -> text(wallet, R.id.tv_account).equals("50.00"));
        wallet.findViewById(R.id.tv_go_virtual).performClick();
        VirtualMoneyActivity coins = open(nextStarted());
        RecyclerView grid = coins.findViewById(R.id.recycler);
        // The wallet-pay option is shown when this screen is reached from the wallet.
        assertEquals(View.VISIBLE, coins.findViewById(R.id.rl_wallet).getVisibility());
        idleUntil(() -> rows(grid) == 3);
        assertEquals("68咖币", text(row(grid, 0), R.id.tv_virtual));

        row(grid, 0).findViewById(R.id.item).performClick();
        coins.findViewById(R.id.rl_wallet).performClick();
        // Wallet pay is applied at once: coins go from 120 to 188 (the first item's 68), and the
        // available cash drops from 50.0 to 44.0, so that item costs 6.
        idleUntil(() -> text(coins, R.id.tv_sum).equals("188.0"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("钱包支付（44.0元可用）", text(coins, R.id.tv_money_sum));

        row(grid, 0).findViewById(R.id.item).performClick();
        coins.findViewById(R.id.rl_ali).performClick();
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay attempt leaves one unpaid order and the coins unchanged at 188. Only wallet
        // pay changes them without a notification.
        assertEquals(1, state.payOrders.size());
        assertFalse(state.payOrders.get(0).paid);
        assertEquals(188, state.byId("12").cafecoin, 0);
    }

    @Test
    public void walletPayBeyondTheBalanceIsRefusedAndChangesNothing() {
        loggedIn("13800000012", "123456", "1");
        // The balance the screen checks against is set through Prefs to 50, the same as the
        // backend figure.
        Prefs.putFloat("money", 50f);
        VirtualMoneyActivity coins = Robolectric.buildActivity(VirtualMoneyActivity.class).setup().get();
        RecyclerView grid = coins.findViewById(R.id.recycler);
        idleUntil(() -> rows(grid) == 3);
        coins.findViewById(R.id.rl_wallet).performClick();
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());

        // The third item costs more than 50. The refusal must change neither the backend balance
        // (50) nor the coins (120).
        row(grid, 2).findViewById(R.id.item).performClick();
        coins.findViewById(R.id.rl_wallet).performClick();
        idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, state.byId("12").balance, 0);
        assertEquals(120, state.byId("12").cafecoin, 0);
    }

    @Test
    public void verifiedUserWithdrawsAStepOfIncomeAndTheRequestIsRecorded() {
        loggedIn("13800000013", "abc12345", "1");
        State.User user = state.byId("13");
        // Verification is set both on the backend user and in Prefs, since the withdrawal form is
        // enabled from the client side and the backend checks the user.
        user.isauth = "1";
        Prefs.putString("auth", "1");
        state.credit(user, "income", "陪玩订单收入", 100);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Income is 35.5 to start with, plus the 100 credited here, which gives 135.50.
        idleUntil(() -> text(wallet, R.id.tv_income_sum).equals("135.50"));
        wallet.findViewById(R.id.tv_exchange).performClick();
        ExchangeActivity exchange = open(nextStarted());
        RecyclerView amounts = exchange.findViewById(R.id.recyclerview);
        // Two fixed amounts are offered; position 1 is 100.
        assertEquals(2, rows(amounts));

        exchange.findViewById(R.id.tv_commit).performClick();
        // Submitting without an amount is refused before the account fields are checked.
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        row(amounts, 1).findViewById(R.id.tv).performClick();
        ((EditText) exchange.findViewById(R.id.et_ali_account)).setText("ajie@example.com");
        ((EditText) exchange.findViewById(R.id.et_ali_name)).setText("阿杰");
        ((EditText) exchange.findViewById(R.id.et_phone)).setText("1380000001");
        // A ten-digit phone number is refused as invalid, and no request is sent.
        exchange.findViewById(R.id.tv_commit).performClick();
        assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) exchange.findViewById(R.id.et_phone)).setText("13800000013");
        exchange.findViewById(R.id.tv_commit).performClick();
        // On success the form gives way to the success panel, sets RESULT_OK for the wallet and
        // records one withdrawal. Income drops by the 100 withdrawn: 135.5 − 100 = 35.5.
        idleUntil(() -> exchange.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
        assertEquals("提现成功", text(exchange, R.id.tv_title));
        assertEquals("100", text(exchange, R.id.tv_success_money));
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        assertEquals(1, state.withdrawals.size());
        assertEquals("ajie@example.com", state.withdrawals.get(0).account);
        assertEquals(35.5, user.income, 0.001);
    }

    @Test
    public void unverifiedUserWithLowIncomeGetsTheDisabledFormAndTheVerifyPrompt() {
        loggedIn("13800000012", "123456", "1");
        // An unverified user with the low seeded income gets the tips line and a disabled form.
        // Even so, the submit view still answers a click.
        Prefs.putString("auth", "0");
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.tv_tips).getVisibility());
        assertFalse(exchange.findViewById(R.id.tv_commit).isEnabled());
        assertFalse(exchange.findViewById(R.id.et_phone).isEnabled());

        exchange.findViewById(R.id.tv_commit).performClick();
        // The click opens the verification prompt instead of sending anything, and OK on it starts
        // the ID verification screen.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CommonDialog);
        assertEquals("您还未认证，请优先认证！", ((TextView) prompt.findViewById(R.id.tv_tips)).getText().toString());
        prompt.findViewById(R.id.tv_ok).performClick();
        assertEquals(SFZActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(state.withdrawals.isEmpty());
    }
}
