/*
 * Drives the paid-question flow end to end against the backend state. Each test opens a private
 * chat with xiaolu and reaches AskActivity through the ask helper, which taps the chat's last
 * plugin. The tests then pick a pay channel and check both the screen and the backend's questions,
 * balance, records and messages. A wallet payment has to succeed on a retry after a balance-short
 * failure. Refused input and unpaid channels must leave no red pack. Answering a red pack from the
 * receiving side must claim it, credit income and send a status message that no chat history
 * keeps.
 */
package com.syrevan.xianka.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.message.RedPackMessage;

import backend.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

/** Job 5: a paid question (AskActivity, RedPacketPresenter), and answering one (NewsPresenter.openRedPack). */
public class AskTest extends NewsTestCase {

    @Test
    public void walletPaysTheQuestionAndTheRedPackCarriesQuestionAndPrice() {
        // The local "money" pref decides whether the wallet row is offered: 200 keeps it visible,
        // while the refusal test sets 0 and finds it hidden.
        Prefs.putFloat("money", 200f);
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        AskActivity ask = ask(chat);
        // The price is read from the screen before paying, so the red pack and the balance drop
        // are checked against whatever price the screen showed rather than a fixed number.
        String price = text(ask.getWindow().getDecorView(), R.id.tv_price);
        ask.findViewById(R.id.tv_msg).performClick();
        ((EditText) ask.findViewById(R.id.et_content)).setText("你最喜欢哪个英雄？");
        // the server finds the balance short: the order fails and the pay options can be tapped again
        me.balance = 0;
        ask.findViewById(R.id.rl_wallet).performClick();
        idleUntil(() -> ShadowToast.showedToast("余额不足"));
        // Both pay rows must be tappable again after the failed order, otherwise the retry below
        // could not start.
        assertTrue(ask.findViewById(R.id.rl_wallet).isClickable());
        assertTrue(ask.findViewById(R.id.rl_ali).isClickable());
        // With the balance restored, the second wallet tap goes through the same order path and
        // succeeds.
        me.balance = 200;
        ask.findViewById(R.id.rl_wallet).performClick();

        // The red pack reaches xiaolu's view asynchronously, and newest returns null until it is
        // there.
        idleUntil(() -> newest(xiaolu, me.imId(), "app:redpack") != null);
        Map<String, Object> redPack = fields(newest(xiaolu, me.imId(), "app:redpack"));
        assertEquals("你最喜欢哪个英雄？", redPack.get("content"));
        assertEquals(price, redPack.get("price"));
        assertEquals("text", redPack.get("type"));
        assertEquals("0", redPack.get("status"));
        // The red pack's orderId is the string form of the backend's first recorded question id,
        // and that question must also be marked paid.
        assertEquals(String.valueOf(state.questions.get(0).id), redPack.get("orderId"));
        assertTrue(state.questions.get(0).paid);
        // Worked example: a screen price of "6" leaves 200 - 6 = 194; the 0.001 delta absorbs
        // floating-point error from parsing the price as a double.
        assertEquals(200 - Double.parseDouble(price), me.balance, 0.001);
        assertEquals("付费提问", state.records(me, "account", null).get(0).title);
        assertTrue(ShadowToast.showedToast("支付成功"));
        // After success the screen finishes, and the app reopens the chat with a rong intent whose
        // targetId is xiaolu's IM id.
        assertTrue(ask.isFinishing());
        assertEquals(xiaolu.imId(), nextRongIntent().getData().getQueryParameter("targetId"));
        idleUntil(() -> texts(list(chat)).contains("待对方回复领取"));
    }

    @Test
    public void refusedQuestionsAndUnpaidChannelsSendNoRedPack() {
        // Zero money hides the wallet row, leaving only the Alipay and WeChat rows.
        Prefs.putFloat("money", 0f);
        // The saved filter word makes a later question that contains it be refused with the
        // sensitive-content toast.
        DatabaseManager.getInstance().saveFilters(Collections.singletonList("加微信"));
        AskActivity ask = ask(openChat(xiaolu.imId(), xiaolu.nickname));
        // an empty wallet is not offered
        assertEquals(View.GONE, ask.findViewById(R.id.rl_wallet).getVisibility());
        EditText question = ask.findViewById(R.id.et_content);

        ask.findViewById(R.id.rl_ali).performClick();
        assertTrue(ShadowToast.showedToast("您还没有输入内容"));
        question.setText("能加微信吗");
        ask.findViewById(R.id.rl_ali).performClick();
        assertTrue(ShadowToast.showedToast("包含敏感信息，请检查后重发"));
        question.setText("平时几点上线？");
        // WeChat is not installed under the test runtime, so this tap is refused before any order
        // is made.
        ask.findViewById(R.id.rl_wechat).performClick();
        assertTrue(ShadowToast.showedToast("您还没有安装微信"));
        // None of the three refusals (empty text, filter word, missing WeChat) reached the
        // backend.
        assertTrue(state.questions.isEmpty());

        // Alipay: the order is made, and the payment answers unpaid
        ask.findViewById(R.id.rl_ali).performClick();
        // Unlike WeChat, the missing Alipay app still lets the order be created; it is created
        // after the toast, hence the wait below.
        assertTrue(ShadowToast.showedToast("您还没有安装支付宝"));
        idleUntil(() -> !state.questions.isEmpty());
        assertFalse(state.questions.get(0).paid);
        idleUntil(() -> ShadowToast.showedToast("支付失败"));
        // An unpaid order sends no red pack and leaves the screen open for another try.
        assertNull(newest(xiaolu, me.imId(), "app:redpack"));
        assertFalse(ask.isFinishing());
    }

    @Test
    public void answeringAQuestionClaimsItsRewardAndTellsTheAsker() {
        // The question is recorded directly in the backend at price 6. The red pack that xiaolu
        // sends to me points at it through orderId, and status "0" leaves it unclaimed.
        State.Question q = state.ask(xiaolu, me, "wallet", "text", 6, "喜欢什么游戏？");
        state.imSend(xiaolu, 1, me.imId(), "app:redpack", content(xiaolu, "redPacketId", "12:1", "type", "text",
                "price", "6", "content", "喜欢什么游戏？", "status", "0", "orderId", String.valueOf(q.id)), null);
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        ListView list = list(chat);
        idleUntil(() -> texts(list).contains("回复私信领取"));

        // Tapping the bubble opens a dialog; tapping its not-open status opens the reply dialog,
        // which is then the latest dialog.
        bubble(list, RedPackMessage.class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_not_open_status).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("喜欢什么游戏？", text(reply.getWindow().getDecorView(), R.id.tv_hint));
        ((EditText) reply.findViewById(R.id.edit)).setText("王国竞技");
        reply.findViewById(R.id.tv_send).performClick();

        idleUntil(() -> texts(list).contains("已领取"));
        assertTrue(q.claimed);
        // The seed income of 35.5 plus the question's price of 6 gives 41.5.
        assertEquals(35.5 + 6, me.income, 0.001);
        State.Record line = state.records(me, "income", LocalDate.now().toString()).get(0);  // this month's
        assertEquals("问答红包", line.title);
        assertEquals(6, line.amount, 0.001);
        // The reply arrives in xiaolu's view as an ordinary text message.
        assertEquals("王国竞技", fields(newest(xiaolu, me.imId(), "RC:TxtMsg")).get("content"));
        // the asker's app is told the new status; a status message is kept in no one's chat
        idleUntil(() -> {
            // imReceive returns what xiaolu's client is delivered; the wait ends once a
            // redpackback status message shows up there.
            for (State.Msg m : state.imReceive(xiaolu, 0)) {
                if (m.objectname.equals("app:redpackback")) {
                    return true;
                }
            }
            return false;
        });
        // Although delivered, the status message is stored in neither side's history.
        assertEquals(0, count(xiaolu, me.imId(), "app:redpackback"));
        assertEquals(0, count(me, xiaolu.imId(), "app:redpackback"));
    }

    /** The question screen, from the chat's ask plugin (the last one of a private chat). */
    private AskActivity ask(ConversationActivity chat) {
        // The helper relies on the ask plugin being the last child of a private chat's plugin bar.
        pluginBar(chat).getChildAt(pluginBar(chat).getChildCount() - 1).performClick();
        Intent intent = nextStarted();
        assertEquals(AskActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent must name AskActivity and carry xiaolu's backend id under "userid".
        assertEquals(xiaolu.id, intent.getStringExtra("userid"));
        // screen builds the activity and registers it, so it is closed after the test.
        return screen(AskActivity.class, intent);
    }
}
