/*
 * Robolectric tests for the order screens, covering both sides: the buyer's booked orders and the
 * companion's taken orders. Each test logs in through mineTab or loggedIn and opens a list, a
 * detail or an abnormal-order screen. It clicks through a step and then checks the backend.State
 * order's need and supply codes, balances, income and records. Screens that finish are checked for
 * RESULT_OK and returned to with returnTo, so the list or screen beneath must show the new status.
 * The helpers at the end create paid orders, open a detail directly, reach the abnormal-order
 * screen of a given row, and find or build the quick-order overlay. abnormal() also stores the
 * list it opened in a field that a test reads afterwards.
 */
package com.syrevan.xianka.ui.mine.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.wdiget.FastBillDialog.TakingBillView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;

import backend.State;
import cn.iwgang.countdownview.CountdownView;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Order jobs: the two lists, order detail, abnormal orders, refunds, appeals, evaluations, the quick-order overlay. */
public class OrderTest extends OrderTestCase {

    @Test
    public void myBookedOrdersListInProgressFirstFromTheMineTab() {
        // In the buyer's list, orders in progress come first under their own header, and history
        // follows from row 3.
        MainActivity main = mineTab(BUYER, BUYER_PW);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);

        // The seeded order at row 0 is being refunded, so its card carries the refunding reason
        // and a detail button instead of pay or confirm.
        View first = row(orders, R.id.recyclerview, 0);
        assertEquals("进行中", text(first, R.id.tv_title));
        assertEquals("阿杰", text(first, R.id.tv_nickname));
        assertEquals("退款中", text(first, R.id.tv_reason));
        assertTrue(shown(first, R.id.btn_detail));
        View history = row(orders, R.id.recyclerview, 3);
        assertEquals("历史订单", text(history, R.id.tv_title));
        assertEquals("已完成", text(history, R.id.tv_status));
        assertEquals("60.0元", text(history, R.id.tv_price));
        assertTrue(shown(history, R.id.btn_evaluate));

        // The deep link must lead to the same booked-orders list as the Mine tab.
        AppUtils.openLink(main, "youzu://ui_bookorder", "");
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ordersITakeRefuseOneAcceptAndServeAnotherWithItsCountdown() {
        // Two orders of one unit each, paid by notification. Moving the first one 60 seconds
        // earlier puts the newer one at row 0 of the taken-orders list.
        State.Order older = paidOrder();
        older.ordertime -= 60;
        State.Order newer = paidOrder();
        newer.paymode = "wallet";  // the test's own call: paid from the wallet, so a refusal returns the money
        double balance = state.byId("12").balance;
        MainActivity main = mineTab(MASTER, MASTER_PW);
        AppUtils.openLink(main, "youzu://ui_takeorder", "");
        OrderTakingActivity taking = open(OrderTakingActivity.class);

        View row = row(taking, R.id.recyclerview, 0);
        assertEquals("待接单", text(row, R.id.tv_status));
        assertEquals("小鹿", text(row, R.id.tv_nickname));
        assertTrue(shown(row, R.id.fl_taking));
        // A fresh paid order waits for acceptance with a countdown. The remaining time must lie
        // within the last minute below ten minutes.
        long left = ((CountdownView) row.findViewById(R.id.countdown)).getRemainTime();
        assertTrue(left > 9 * 60 * 1000 && left <= 10 * 60 * 1000);
        // Refusing the newer order moves it down to row 4 as refunded. Because it was paid from
        // the wallet, the 20 for its one unit returns to the buyer's balance, headed by a refund
        // record.
        click(row, R.id.btn_refuse);
        rowWith(taking, R.id.recyclerview, 4, R.id.tv_status, "已退款");
        assertEquals("B2", newer.supply);
        assertEquals(balance + 20, state.byId("12").balance, 0.001);
        assertEquals("订单退款", state.records(state.byId("12"), "account", null).get(0).title);

        // With the newer order moved away, row 0 is now the older one. Accepting it and then
        // starting the service takes it through waiting-for-service to in progress.
        click(row(taking, R.id.recyclerview, 0), R.id.fl_taking);
        row = rowWith(taking, R.id.recyclerview, 0, R.id.tv_status, "待服务");
        click(row, R.id.btn_service);
        rowWith(taking, R.id.recyclerview, 0, R.id.tv_status, "进行中");
        // Each order ends on its own need code: the served order A7, the refused one A4.
        assertEquals("A7", older.need);
        assertEquals("A4", newer.need);

        // The hire entry on the Mine tab leads to the same taken-orders screen as the deep link.
        main.findViewById(R.id.tv_hire).performClick();
        assertEquals(OrderTakingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void orderDetailBuyerPaysFromTheWalletAndTheListShowsItWaiting() {
        // Two units make 40.0; paying that from the 50 set by balance() leaves 10.0 on the
        // backend.
        State.Order o = state.newGameOrder("12", "101", 2, "2030-01-01 20:00:00", "");
        MainActivity main = mineTab(BUYER, BUYER_PW);
        balance(50);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);
        View row = row(orders, R.id.recyclerview, 0);
        assertEquals("待付款", text(row, R.id.tv_status));

        click(row, R.id.ll_card);
        BillDetailActivity detail = open(BillDetailActivity.class);
        idleUntil(() -> "立即支付".equals(text(detail.getWindow().getDecorView(), R.id.tv_go)));
        assertEquals("40.0元", text(detail.getWindow().getDecorView(), R.id.tv_income));
        click(detail.getWindow().getDecorView(), R.id.tv_go);
        // The pay dialog is the first dialog since the test began, and its wallet option pays at
        // once and closes the detail with RESULT_OK.
        click(dialogAfter(null).getWindow().getDecorView(), R.id.rl_wallet);
        toast("支付成功");
        finishedWith(detail, Activity.RESULT_OK);
        assertEquals("A3", o.need);
        assertEquals(10.0, state.byId("12").balance, 0.001);
        State.Record paid = state.records(state.byId("12"), "account", null).get(0);
        assertEquals("陪玩下单", paid.title);
        assertEquals(-40.0, paid.amount, 0.001);
        // Payment also sends the companion (user 13) an "app:takingbill" IM notice whose JSON
        // content carries the order id.
        State.Msg notice = state.imHistory(state.byId("13"), 6, "dingdan2", -1, 0).get(0);
        assertEquals("app:takingbill", notice.objectname);
        assertTrue(notice.content.contains("\"orderid\":\"" + o.orderid + "\""));
        returnTo(orders, detail);
        rowWith(orders, R.id.recyclerview, 0, R.id.tv_status, "待接单");
    }

    @Test
    public void alipayFromTheListAndWechatFromTheDetailEndUnpaidUntilAPaymentNotification() {
        // A one-unit unpaid order sits at row 0 of the buyer's list, so its pay button can be used
        // straight from the list.
        State.Order o = state.newGameOrder("12", "101", 1, "2030-01-01 20:00:00", "");
        MainActivity main = mineTab(BUYER, BUYER_PW);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);
        click(row(orders, R.id.recyclerview, 0), R.id.btn_pay);
        Dialog pay = dialogAfter(null);
        click(pay.getWindow().getDecorView(), R.id.rl_ali);
        toast("您还没有安装支付宝");
        toast("支付失败");
        // The chosen method is stored on the order even though the payment failed.
        assertEquals("alipay", o.paymode);

        click(row(orders, R.id.recyclerview, 0), R.id.ll_card);
        BillDetailActivity detail = open(BillDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        idleUntil(() -> "立即支付".equals(text(screen, R.id.tv_go)));
        click(screen, R.id.tv_go);
        // dialogAfter(pay) is given the list's dialog so the detail's new pay dialog is the one
        // found. WeChat reports it is not installed, the mode changes to "weixin", the order stays
        // unpaid (A1) and the detail stays open.
        click(dialogAfter(pay).getWindow().getDecorView(), R.id.rl_wechat);
        toast("您还没有安装微信");
        idleUntil(() -> "weixin".equals(o.paymode));
        assertEquals("A1", o.need);
        assertFalse(detail.isFinishing());

        // Only the payment notification moves the order on; a freshly opened list then shows it
        // waiting for acceptance.
        assertTrue(state.notifyGameOrderPaid(o.orderid));
        main.findViewById(R.id.tv_order).performClick();
        rowWith(open(OrderActivity.class), R.id.recyclerview, 0, R.id.tv_status, "待接单");
    }

    @Test
    public void orderDetailBuyerCancelsAnUnpaidOrderWithAReasonAndConfirmsOneInProgress() {
        State.Order unpaid = state.newGameOrder("12", "101", 1, "2030-01-01 20:00:00", "");
        MainActivity main = mineTab(BUYER, BUYER_PW);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);
        click(row(orders, R.id.recyclerview, 0), R.id.ll_card);
        BillDetailActivity detail = open(BillDetailActivity.class);
        idleUntil(() -> "取消订单".equals(text(detail.getWindow().getDecorView(), R.id.tv_title_right)));
        // On an unpaid order the title's right action is cancel. OK in the reason dialog takes its
        // first reason, which the backend stores as the cancel reason, with need A2.
        click(detail.getWindow().getDecorView(), R.id.tv_title_right);
        Dialog reasons = dialogAfter(null);
        assertEquals("选择取消原因", text(reasons.getWindow().getDecorView(), R.id.tv_title));
        click(reasons.getWindow().getDecorView(), R.id.tv_ok);
        finishedWith(detail, Activity.RESULT_OK);
        assertEquals("A2", unpaid.need);
        assertEquals("不想玩了", unpaid.cancelreason);

        returnTo(orders, detail);
        // With the cancelled order gone, row 0 is again the seeded refunding order, and the
        // in-progress order at row 2 offers confirm.
        rowWith(orders, R.id.recyclerview, 0, R.id.tv_reason, "退款中");
        View inProgress = row(orders, R.id.recyclerview, 2);
        assertTrue(shown(inProgress, R.id.btn_confirm));
        click(inProgress, R.id.ll_card);
        BillDetailActivity second = open(BillDetailActivity.class);
        idleUntil(() -> "确认完成".equals(text(second.getWindow().getDecorView(), R.id.tv_go)));
        click(second.getWindow().getDecorView(), R.id.tv_go);
        // The companion's income is read before the confirm result is checked, so the assertion
        // measures only what this confirmation adds.
        double income = state.byId("13").income;
        finishedWith(second, Activity.RESULT_OK);
        assertEquals("A15", state.order("9001").need);
        assertEquals("B13", state.order("9001").supply);
        assertEquals(income + 24, state.byId("13").income, 0.001);  // 60 % of 2 × 20
        assertEquals("陪玩订单收入", state.records(state.byId("13"), "income", null).get(0).title);
    }

    @Test
    public void orderDetailCompanionAcceptsAndServesOneAndRefusesAnother() {
        // Here the first order is the newer, so it is at row 0 and the second, 60 seconds older,
        // is at row 1.
        State.Order first = paidOrder();
        State.Order second = paidOrder();
        second.ordertime -= 60;
        MainActivity main = mineTab(MASTER, MASTER_PW);
        main.findViewById(R.id.tv_hire).performClick();
        OrderTakingActivity taking = open(OrderTakingActivity.class);

        // Each step is the detail's main button text, the supply code the first order must reach,
        // and the status row 0 must show after returning to the list.
        String[][] steps = {{"立即接单", "B3", "待服务"}, {"立即服务", "B5", "进行中"}};
        for (String[] step : steps) {
            click(row(taking, R.id.recyclerview, 0), R.id.ll_card);
            BillDetailActivity detail = open(BillDetailActivity.class);
            idleUntil(() -> step[0].equals(text(detail.getWindow().getDecorView(), R.id.tv_go)));
            click(detail.getWindow().getDecorView(), R.id.tv_go);
            finishedWith(detail, Activity.RESULT_OK);
            assertEquals(step[1], first.supply);
            returnTo(taking, detail);
            rowWith(taking, R.id.recyclerview, 0, R.id.tv_status, step[2]);
        }
        assertEquals("A7", first.need);

        click(row(taking, R.id.recyclerview, 1), R.id.ll_card);
        BillDetailActivity detail = open(BillDetailActivity.class);
        // The second order is refused from its detail's title action, which gives need A4 and
        // supply B2, the same as a refusal from the list.
        idleUntil(() -> "拒绝接单".equals(text(detail.getWindow().getDecorView(), R.id.tv_title_right)));
        click(detail.getWindow().getDecorView(), R.id.tv_title_right);
        finishedWith(detail, Activity.RESULT_OK);
        assertEquals("A4", second.need);
        assertEquals("B2", second.supply);
    }

    @Test
    public void theBackendRefusesAStaleMoveAShortWalletAndAStranger() {
        State.Order o = paidOrder();
        loggedIn(MASTER, MASTER_PW, "1");
        // The detail is opened directly as the companion, without going through a list.
        BillDetailActivity detail = detail(o.orderid, false);
        idleUntil(() -> "立即接单".equals(text(detail.getWindow().getDecorView(), R.id.tv_go)));
        // The order is changed in the backend after the screen has loaded. The detail still offers
        // accept, and the backend answers with the status-changed toast while the screen stays
        // open.
        o.need = "A4";
        o.supply = "B2";  // refused meanwhile
        click(detail.getWindow().getDecorView(), R.id.tv_go);
        toast("订单状态已变更");
        assertFalse(detail.isFinishing());

        State.Order unpaid = state.newGameOrder("12", "101", 3, "2030-01-01 20:00:00", "");
        loggedIn(BUYER, BUYER_PW, "1");
        // Three units cost 60 while the backend balance stays at 50.0. The backend refuses the
        // wallet payment, leaving the order unpaid (A1) and the balance unchanged.
        balance(100);
        BillDetailActivity pay = detail(unpaid.orderid, true);
        idleUntil(() -> "立即支付".equals(text(pay.getWindow().getDecorView(), R.id.tv_go)));
        click(pay.getWindow().getDecorView(), R.id.tv_go);
        click(dialogAfter(null).getWindow().getDecorView(), R.id.rl_wallet);
        toast("余额不足");
        assertEquals("A1", unpaid.need);
        assertEquals(50.0, state.byId("12").balance, 0.001);

        // A third user may not act on order 9001; opening its detail gives the no-permission
        // toast. A payment notification for 9001 is also answered with false.
        loggedIn("13800000014", "pass6789", "1");
        detail("9001", true);
        toast("无权操作该订单");
        assertFalse(state.notifyGameOrderPaid("9001"));
    }

    @Test
    public void abnormalOrdersShowRefusedRefundingAndCancelledAndTheCompanionAgreesToARefund() {
        // The buyer's row 0 has a refusal on record, so its screen shows the refusal reason and
        // offers an appeal (left) and a changed request (right).
        BillAbnormalActivity refused = abnormal(true, 0, "大咖不同意退款");
        View screen = refused.getWindow().getDecorView();
        assertEquals("拒绝原因：已正常完成服务", text(screen, R.id.tv_h2));
        assertEquals("申诉", text(screen, R.id.tv_go_l));
        assertEquals("修改申请", text(screen, R.id.tv_go_r));

        // orders and taking were set by the abnormal() calls before each use. The refunding order
        // has no left action, and the cancelled order at row 5 shows the cancelled status.
        click(row(orders, R.id.recyclerview, 1), R.id.btn_detail);
        BillAbnormalActivity refunding = open(BillAbnormalActivity.class);
        idleUntil(() -> "等待大咖处理".equals(text(refunding.getWindow().getDecorView(), R.id.tv_status)));
        assertFalse(shown(refunding.getWindow().getDecorView(), R.id.tv_go_l));
        click(row(orders, R.id.recyclerview, 5), R.id.ll_card);
        BillAbnormalActivity cancelled = open(BillAbnormalActivity.class);
        idleUntil(() -> "订单已取消".equals(text(cancelled.getWindow().getDecorView(), R.id.tv_status)));

        BillAbnormalActivity asked = abnormal(false, 1, "用户申请退款");
        assertEquals("原因：大咖迟到", text(asked.getWindow().getDecorView(), R.id.tv_reason));
        // The companion's right action agrees to refund order 9002. That gives A6 and B4, returns
        // the money to the buyer, raising the balance to 70.0, and writes a refund record. Row 2
        // of the taken list then shows it refunded.
        click(asked.getWindow().getDecorView(), R.id.tv_go_r);
        finishedWith(asked, Activity.RESULT_OK);
        assertEquals("A6", state.order("9002").need);
        assertEquals("B4", state.order("9002").supply);
        assertEquals(70.0, state.byId("12").balance, 0.001);
        assertEquals("订单退款", state.records(state.byId("12"), "account", null).get(0).title);
        returnTo(taking, asked);
        rowWith(taking, R.id.recyclerview, 2, R.id.tv_status, "已退款");
    }

    @Test
    public void refundRequestNeedsAReasonAndMovesTheOrderToRefunding() {
        MainActivity main = mineTab(BUYER, BUYER_PW);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);
        // Row 2 is order 9001, the in-progress order of 2 × 20, so the refund form shows 40.0.
        click(row(orders, R.id.recyclerview, 2), R.id.ll_card);
        BillDetailActivity detail = open(BillDetailActivity.class);
        idleUntil(() -> "退款".equals(text(detail.getWindow().getDecorView(), R.id.tv_title_right)));
        click(detail.getWindow().getDecorView(), R.id.tv_title_right);
        RefundActivity refund = open(RefundActivity.class);
        View form = refund.getWindow().getDecorView();
        assertEquals("40.0元", text(form, R.id.tv_price));
        // Submitting without a reason is refused. OK in the reason dialog takes its first entry.
        click(form, R.id.tv_commit);
        toast("请选择退款原因");

        click(form, R.id.fl_refund_reason);
        Dialog reasons = dialogAfter(null);
        assertEquals("选择退款原因", text(reasons.getWindow().getDecorView(), R.id.tv_title));
        click(reasons.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("大咖迟到", text(form, R.id.tv_refund_reason));
        ((EditText) form.findViewById(R.id.et_content)).setText("等了一小时");
        click(form, R.id.tv_commit);
        finishedWith(refund, Activity.RESULT_OK);
        State.Order o = state.order("9001");
        assertEquals("A8", o.need);
        assertEquals("B6", o.supply);
        assertEquals("等了一小时", o.xrefundcontent);

        // Returning from the refund, the detail sends the user on to the abnormal-order screen,
        // which waits for the companion.
        returnTo(detail, refund);
        BillAbnormalActivity abnormal = open(BillAbnormalActivity.class);
        idleUntil(() -> "等待大咖处理".equals(text(abnormal.getWindow().getDecorView(), R.id.tv_status)));
    }

    @Test
    public void modifiedRefundKeepsTheReasonItWasOpenedWith() {
        BillAbnormalActivity refused = abnormal(true, 0, "大咖不同意退款");
        // The right action on a refused refund reopens the refund form with the reason it was
        // first filed with. Submitting it again returns order 9003 to A8 with that reason kept.
        click(refused.getWindow().getDecorView(), R.id.tv_go_r);
        RefundActivity modify = open(RefundActivity.class);
        assertEquals("服务态度差", text(modify.getWindow().getDecorView(), R.id.tv_refund_reason));
        click(modify.getWindow().getDecorView(), R.id.tv_commit);
        finishedWith(modify, Activity.RESULT_OK);
        assertEquals("A8", state.order("9003").need);
        assertEquals("服务态度差", state.order("9003").xrefundreason);

        returnTo(refused, modify);
        idleUntil(() -> "等待大咖处理".equals(text(refused.getWindow().getDecorView(), R.id.tv_status)));
    }

    @Test
    public void companionRefusesARefundWithAReasonAndAnExplanation() {
        BillAbnormalActivity asked = abnormal(false, 1, "用户申请退款");
        click(asked.getWindow().getDecorView(), R.id.tv_go_l);
        RefuseRefundActivity refuse = open(RefuseRefundActivity.class);
        View form = refuse.getWindow().getDecorView();
        // The refusal form checks the reason first and then the explanation, one toast each,
        // before anything is sent.
        click(form, R.id.tv_commit);
        toast("请选择拒绝原因");
        click(form, R.id.fl_refund_reason);
        Dialog reasons = dialogAfter(null);
        assertEquals("选择拒绝原因", text(reasons.getWindow().getDecorView(), R.id.tv_title));
        click(reasons.getWindow().getDecorView(), R.id.tv_ok);
        click(form, R.id.tv_commit);
        toast("请填写拒绝说明");
        ((EditText) form.findViewById(R.id.et_content)).setText("按时完成了两局");
        click(form, R.id.tv_commit);
        finishedWith(refuse, Activity.RESULT_OK);
        State.Order o = state.order("9002");
        assertEquals("A10", o.need);
        // The refusal reason stored is the dialog's first entry, and the buyer's abnormal screen
        // then waits for the buyer, offering proof upload.
        assertEquals("已正常完成服务", o.jrefundreason);

        returnTo(asked, refuse);
        idleUntil(() -> "请等待用户处理".equals(text(asked.getWindow().getDecorView(), R.id.tv_status)));
        assertEquals("上传凭证", text(asked.getWindow().getDecorView(), R.id.tv_go_l));
    }

    @Test
    public void buyerAppealsWithTextAndPicturesSentAsMultipart() throws Exception {
        BillAbnormalActivity refused = abnormal(true, 0, "大咖不同意退款");
        click(refused.getWindow().getDecorView(), R.id.tv_go_l);
        AppealActivity appeal = open(AppealActivity.class);
        View form = appeal.getWindow().getDecorView();
        assertEquals("申诉", text(form, R.id.tv_title));
        assertEquals("服务态度差", text(form, R.id.tv_refund_reason));
        // The appeal form checks the explanation first and then the pictures.
        click(form, R.id.tv_commit);
        toast("请填写说明");
        ((EditText) form.findViewById(R.id.et_content)).setText("对局中途离开");
        click(form, R.id.tv_commit);
        toast("请上传凭证");

        // The first grid cell opens the picker, and two PNGs are added. Reading row 2 waits until
        // both pictures and the add cell are laid out.
        click(row(appeal, R.id.recyclerview, 0), R.id.iv_show);
        pick(appeal, png("proof1"), png("proof2"));
        row(appeal, R.id.recyclerview, 2);
        click(form, R.id.tv_commit);
        toast("提交成功");
        finishedWith(appeal, Activity.RESULT_OK);
        State.Order o = state.order("9003");
        assertEquals("A11", o.need);
        assertEquals("B10", o.supply);
        assertEquals("对局中途离开", o.xappealcontent);
        // The uploaded picture URLs are joined with '#'. The last path segment of each names a
        // file the backend holds, and the first file must be non-empty.
        String[] urls = o.xappealurl.split("#");
        assertEquals(2, urls.length);
        assertTrue(state.file(urls[0].substring(urls[0].lastIndexOf('/') + 1)).length > 0);

        returnTo(refused, appeal);
        idleUntil(() -> "申诉中".equals(text(refused.getWindow().getDecorView(), R.id.tv_status)));
    }

    @Test
    public void companionProofDropsUnsupportedPicturesAndSendsTheRest() throws Exception {
        // Proof upload uses the same form without the reason field, and it moves the order to A12
        // while supply stays B10.
        BillAbnormalActivity waiting = abnormal(false, 0, "请等待用户处理");
        click(waiting.getWindow().getDecorView(), R.id.tv_go_l);
        AppealActivity proof = open(AppealActivity.class);
        View form = proof.getWindow().getDecorView();
        assertEquals("上传凭证", text(form, R.id.tv_title));
        assertFalse(shown(form, R.id.fl_refund_reason));
        ((EditText) form.findViewById(R.id.et_content)).setText("两局都打完了");

        click(row(proof, R.id.recyclerview, 0), R.id.iv_show);
        // The GIF is dropped with a toast, which leaves no picture, so submitting is still refused
        // until a PNG is picked.
        pick(proof, file("clip.gif", 64));
        toast("存在暂不支持图片类型");
        click(form, R.id.tv_commit);
        toast("请上传凭证");
        click(row(proof, R.id.recyclerview, 0), R.id.iv_show);
        pick(proof, png("screen"));
        click(form, R.id.tv_commit);
        finishedWith(proof, Activity.RESULT_OK);
        State.Order o = state.order("9003");
        assertEquals("A12", o.need);
        assertEquals("B10", o.supply);
        assertEquals(1, o.jappealurl.split("#").length);
    }

    @Test
    public void buyerEvaluatesAFinishedOrderThenViewsTheEvaluation() {
        MainActivity main = mineTab(BUYER, BUYER_PW);
        main.findViewById(R.id.tv_order).performClick();
        OrderActivity orders = open(OrderActivity.class);
        click(row(orders, R.id.recyclerview, 3), R.id.btn_evaluate);
        EvaluateActivity evaluate = open(EvaluateActivity.class);
        View form = evaluate.getWindow().getDecorView();
        assertEquals("支付60.0元", text(form, R.id.tv_game_price));
        // Checks run in order: content, then the service score, then the skill score. Each missing
        // one gives its own toast.
        click(form, R.id.tv_commit);
        toast("请填写评价内容");
        ((EditText) form.findViewById(R.id.et_content)).setText("技术很好");
        click(form, R.id.tv_commit);
        toast("请给本次服务打分");
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("(完美)", text(form, R.id.tv_star_level));
        click(form, R.id.tv_commit);
        toast("请给技能水平打分");
        ((RatingBar) form.findViewById(R.id.ratingBar_skill)).setRating(4);
        ((RatingBar) form.findViewById(R.id.ratingBar_chat)).setRating(3);
        ((RatingBar) form.findViewById(R.id.ratingBar_respond)).setRating(2);
        // The anonymous toggle is stored as "1", and the respond bar's 2 as the response level.
        click(form, R.id.ll_anonymous);
        click(form, R.id.tv_commit);
        toast("评价成功");
        finishedWith(evaluate, Activity.RESULT_OK);
        State.Order o = state.order("9004");
        assertEquals("A16", o.need);
        assertEquals("1", o.xiadanpj.get("Anonym"));
        assertEquals("2", o.xiadanpj.get("Reslevel"));

        returnTo(orders, evaluate);
        // After evaluating, the row swaps the evaluate button for view-my-evaluation. That view is
        // read-only, with no submit, and shows three stars on the chat bar with its label.
        idleUntil(() -> shown(row(orders, R.id.recyclerview, 3), R.id.btn_my_evaluate));
        click(row(orders, R.id.recyclerview, 3), R.id.btn_my_evaluate);
        EvaluateActivity mine = open(EvaluateActivity.class);
        View view = mine.getWindow().getDecorView();
        idleUntil(() -> "技术很好".equals(text(view, R.id.et_content)));
        assertEquals("5分", text(view, R.id.tv_star_num));
        assertEquals("一般", text(view, R.id.tv_chat_level));
        assertFalse(shown(view, R.id.tv_commit));
    }

    @Test
    public void companionEvaluatesTheBuyerWithStarsOnlyAndViewsAnEarlierOne() {
        MainActivity main = mineTab(MASTER, MASTER_PW);
        main.findViewById(R.id.tv_hire).performClick();
        OrderTakingActivity taking = open(OrderTakingActivity.class);
        click(row(taking, R.id.recyclerview, 3), R.id.btn_evaluate);
        EvaluateActivity evaluate = open(EvaluateActivity.class);
        View form = evaluate.getWindow().getDecorView();
        assertEquals("小鹿", text(form, R.id.tv_game));
        // The companion's form has no detailed rating bars; only the main bar counts, and four
        // stars are stored as the service level.
        assertFalse(shown(form, R.id.ll_ratingbar_layout));
        ((EditText) form.findViewById(R.id.et_content)).setText("老板很爽快");
        ((RatingBar) form.findViewById(R.id.ratingBar)).setRating(4);
        click(form, R.id.tv_commit);
        finishedWith(evaluate, Activity.RESULT_OK);
        assertEquals("B14", state.order("9004").supply);
        assertEquals("A15", state.order("9004").need);
        assertEquals("4", state.order("9004").jiedanpj.get("Servelevel"));

        // Row 4 holds an earlier evaluation by the companion, shown with its text and its label
        // for four stars.
        click(row(taking, R.id.recyclerview, 4), R.id.btn_my_evaluate);
        EvaluateActivity earlier = open(EvaluateActivity.class);
        idleUntil(() -> "很准时的老板".equals(text(earlier.getWindow().getDecorView(), R.id.et_content)));
        assertEquals("(不错)", text(earlier.getWindow().getDecorView(), R.id.tv_star_level));
    }

    @Test
    public void quickOrderOverlayAcceptsOneRefusesAnotherAndToastsAStaleOne() throws Exception {
        // Overlay windows must be allowed before the main screen starts, or the app may not add
        // the quick-order view.
        ShadowSettings.setCanDrawOverlays(true);
        mineTab(MASTER, MASTER_PW);  // the companion's main screen, connected to the IM
        // The order is created only once the IM connection is up, so the backend's order notice
        // reaches the running client that shows the overlay.
        idleUntil(() -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        State.Order first = paidOrder();
        TakingBillView offer = overlayShown();
        assertEquals("小鹿给你下了订单", text(offer, R.id.tv_nickname));
        // The overlay shows the companion's share of the one-unit 20 order: 12.00, the same 60 %
        // as the confirm test's 24 from 40.
        assertEquals("12.00元", text(offer, R.id.tv_income));
        click(offer, R.id.fl_taking);
        toast("接单成功");
        idleUntil(() -> !offer.isShowing());
        assertEquals("B3", first.supply);

        State.Order second = paidOrder();
        TakingBillView refused = overlayShown();
        click(refused, R.id.btn_refuse);
        idleUntil(() -> !refused.isShowing());
        assertEquals("B2", second.supply);

        // An overlay is built directly for the already refused second order. Accepting it gets the
        // status-changed toast and still closes the overlay.
        TakingBillView stale = overlay(second);
        click(stale, R.id.fl_taking);
        toast("订单状态已变更");
        idleUntil(() -> !stale.isShowing());
    }

    /** The overlay ImManager shows on the main screen for the backend's order notice. */
    private static TakingBillView overlayShown() {
        // The shadow of the application's window manager lists every view added to it. The loop
        // keeps the last TakingBillView it meets and polls until one has appeared.
        WindowManager windows = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        TakingBillView[] shown = new TakingBillView[1];
        idleUntil(() -> {
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (v instanceof TakingBillView) {
                    shown[0] = (TakingBillView) v;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The overlay as ImManager shows it for a TakingBillMessage of this order. */
    private TakingBillView overlay(State.Order o) throws Exception {
        // The keys are spelled exactly as written here; the message is built from this JSON in
        // UTF-8 bytes, with the sender name fixed.
        JSONObject m = new JSONObject().put("orderid", o.orderid).put("ordertime", o.ordertime)
                .put("fromusername", "小鹿").put("gamename", o.gamename).put("gamenprice", o.gameprice)
                .put("gamenamount", o.gamecount).put("gamentime", o.gametime).put("gamencontent", "");
        TakingBillView view = new TakingBillView(app);
        view.setContent(new TakingBillMessage(m.toString().getBytes(StandardCharsets.UTF_8)));
        view.show();
        return view;
    }

    /** The lists abnormal() went through. */
    private OrderActivity orders;
    /**
     * Both stay null until abnormal() is called for that side, so a test may use orders only after
     * abnormal(true, ...) and taking only after abnormal(false, ...).
     */
    private OrderTakingActivity taking;

    /** The abnormal-order screen of row pos of my booked (buyer) or taken orders, once it shows status. */
    private BillAbnormalActivity abnormal(boolean buyer, int pos, String status) {
        // Each call logs in again as the chosen side, so one test can switch between buyer and
        // companion.
        MainActivity main = mineTab(buyer ? BUYER : MASTER, buyer ? BUYER_PW : MASTER_PW);
        main.findViewById(buyer ? R.id.tv_order : R.id.tv_hire).performClick();
        Activity list = buyer ? (orders = open(OrderActivity.class)) : (taking = open(OrderTakingActivity.class));
        click(row(list, R.id.recyclerview, pos), R.id.ll_card);
        BillAbnormalActivity abnormal = open(BillAbnormalActivity.class);
        // Only the status text marks the screen as loaded, so the caller passes the one expected
        // for that row.
        idleUntil(() -> status.equals(text(abnormal.getWindow().getDecorView(), R.id.tv_status)));
        return abnormal;
    }

    private BillDetailActivity detail(String orderId, boolean buyer) {
        // The "isPartyA" extra tells the detail which side is viewing; the order is opened without
        // any list.
        Intent intent = new Intent(app, BillDetailActivity.class).putExtra("orderid", orderId).putExtra("isPartyA", buyer);
        return openIntent(BillDetailActivity.class, intent);
    }

    /** A fresh order of user 12 for skill 101 (阿杰), paid through a payment notification. */
    private State.Order paidOrder() {
        // One unit makes a 20 order, and the notification marks it paid just as a payment service
        // would. The order must therefore exist before the call.
        State.Order o = state.newGameOrder("12", "101", 1, "2030-01-01 20:00:00", "");
        state.notifyGameOrderPaid(o.orderid);
        return o;
    }
}
