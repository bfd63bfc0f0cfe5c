/*
 * Exercises the private chat screen against the backend state. Each test opens a chat through
 * openChat or the conversation helper. It drives the chat by typing into the IM input bar with
 * send and by tapping items of the more menu. It then checks both the drawn message list and each
 * user's history in the backend. Results that arrive asynchronously are awaited with idleUntil
 * before asserting. The tests cover the partner header and texts in both directions; follow,
 * unfollow, report, block and clear from the menu; texts held back by a keyword filter or a chat
 * ban; and service chats that have no input bar.
 */
package com.syrevan.xianka.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/** Job 2: the private chat (ConversationActivity, ConversationFragmentEx, NewsPresenter). */
public class ChatTest extends NewsTestCase {

    @Test
    public void headerShowsThePartnerAndTextsGoBothWays() {
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        TagFlowLayout skills = chat.findViewById(R.id.skill_tag);
        // Skill tags load after the screen opens, so the test waits for any tag before checking
        // the header.
        idleUntil(() -> skills.getChildCount() > 0);
        assertEquals("小鹿", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("杭州", ((TextView) chat.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("离线", ((TextView) chat.findViewById(R.id.tv_online)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_follow).getVisibility());
        // 小鹿's one open skill (the closed ones of the seed are left out), as a coloured tag
        assertEquals(1, skills.getChildCount());
        assertTrue(texts(skills).contains("荒野求生>"));

        send(chat, "今晚开黑吗");
        // The test waits on the backend first and then on the drawn list, since each is updated
        // asynchronously.
        idleUntil(() -> newest(xiaolu, me.imId(), "RC:TxtMsg") != null);
        assertEquals("今晚开黑吗", fields(newest(xiaolu, me.imId(), "RC:TxtMsg")).get("content"));
        idleUntil(() -> texts(list(chat)).contains("今晚开黑吗"));

        // textFrom sends as xiaolu through the backend, so the app's receive path is what draws
        // this text.
        textFrom(xiaolu, "好啊，九点");
        idleUntil(() -> texts(list(chat)).contains("好啊，九点"));
    }

    @Test
    public void moreMenuFollowsUnfollowsReportsBlocksAndClears() {
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        // A message is in the chat before the menu actions, so the final clear has something to
        // empty.
        textFrom(xiaolu, "在吗");
        idleUntil(() -> texts(list(chat)).contains("在吗"));

        // The follow icon depends on the loaded follow state; the menu is used only once that
        // state is shown.
        idleUntil(() -> chat.findViewById(R.id.iv_follow).getVisibility() == View.VISIBLE);
        // more taps the icon and returns the latest dialog, so each action below reopens the menu
        // to read its current labels.
        Dialog menu = more(chat);
        assertEquals("去关注", ((TextView) menu.findViewById(R.id.rb_follow)).getText().toString());
        menu.findViewById(R.id.rb_follow).performClick();
        idleUntil(() -> ShadowToast.showedToast("关注成功"));
        assertTrue(state.follows(me, xiaolu));
        // Following hides the header's follow icon.
        assertEquals(View.GONE, chat.findViewById(R.id.iv_follow).getVisibility());

        // followed now: the menu offers to unfollow
        menu = more(chat);
        assertEquals("取消关注", ((TextView) menu.findViewById(R.id.rb_follow)).getText().toString());
        menu.findViewById(R.id.rb_follow).performClick();
        idleUntil(() -> ShadowToast.showedToast("取消关注成功"));
        assertFalse(state.follows(me, xiaolu));

        more(chat).findViewById(R.id.rb_report).performClick();
        // rb2 picks a reason: the stored report then holds xiaolu's id "12" at index 1 and the
        // reason "2" at index 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb2).performClick();
        idleUntil(() -> ShadowToast.showedToast("举报成功"));
        assertEquals("2", state.reports.get(0)[2]);
        assertEquals("12", state.reports.get(0)[1]);

        more(chat).findViewById(R.id.rb_black).performClick();
        idleUntil(() -> ShadowToast.showedToast("加入黑名单成功"));
        assertTrue(state.blocks(me, xiaolu));

        more(chat).findViewById(R.id.rb_clear).performClick();
        idleUntil(() -> ShadowToast.showedToast("清除成功"));
        // Clearing empties me's history of the chat in the backend, and then the drawn list.
        assertTrue(history(me, xiaolu.imId()).isEmpty());
        idleUntil(() -> list(chat).getAdapter().getCount() == 0);
    }

    @Test
    public void aFilteredKeywordOrABannedAccountKeepsTheTextBack() {
        DatabaseManager.getInstance().saveFilters(Collections.singletonList("私下交易"));
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        send(chat, "我们私下交易吧");
        // The held-back text is stored only in me's view of the chat.
        idleUntil(() -> newest(me, xiaolu.imId(), "RC:TxtMsg") != null);
        // kept as a failed message of this chat, never delivered
        assertEquals("我们私下交易吧", fields(newest(me, xiaolu.imId(), "RC:TxtMsg")).get("content"));
        assertNull(newest(xiaolu, me.imId(), "RC:TxtMsg"));

        // "Chatstatus" of "1" marks this account as banned, and "Chatforbid" supplies the toast
        // shown to it.
        Prefs.putString("Chatstatus", "1");
        Prefs.putString("Chatforbid", "你已被禁言");
        send(chat, "你好");
        idleUntil(() -> ShadowToast.showedToast("你已被禁言"));
        // The banned text is stored locally too, which makes two held-back texts in me's view and
        // none delivered.
        idleUntil(() -> count(me, xiaolu.imId(), "RC:TxtMsg") == 2);
        assertNull(newest(xiaolu, me.imId(), "RC:TxtMsg"));

        // a text with two keywords is kept back once, not once per keyword
        DatabaseManager.getInstance().saveFilters(Arrays.asList("私下交易", "加微信"));
        // With the ban lifted, only the filter decides; the next text holds two filter words.
        Prefs.putString("Chatstatus", "0");
        send(chat, "加微信私下交易");
        send(chat, "今晚开黑吗");
        idleUntil(() -> newest(xiaolu, me.imId(), "RC:TxtMsg") != null);  // sent after the kept-back copy
        // Worked count: the 2 earlier held-back texts, plus 1 for the two-keyword text, plus 1
        // delivered text make 4; a copy per keyword would make 5.
        assertEquals(4, count(me, xiaolu.imId(), "RC:TxtMsg"));
    }

    @Test
    public void serviceChatsHaveNoInputBarAndTheHelpDeskGreets() {
        // The conversation helper does not connect on its own, so connect first.
        connected();
        ConversationActivity system = open(conversation(Conversation.ConversationType.SYSTEM, "tongzhi1", "系统通知"));
        idleUntil(() -> system.findViewById(R.id.rc_extension) != null);
        // A system chat hides the input bar and the more menu but keeps the clear icon.
        assertEquals(View.GONE, system.findViewById(R.id.rc_extension).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.VISIBLE, system.findViewById(R.id.iv_clear).getVisibility());

        ConversationActivity help = open(conversation(Conversation.ConversationType.CUSTOMER_SERVICE, "fankui5", "专属客服"));
        assertEquals("专属客服", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        // The customer service chat shows its own panel instead of the input bar, and the greeting
        // then arrives in its list.
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_customer_service).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.rc_extension).getVisibility());
        idleUntil(() -> texts(list(help)).contains("欢迎你成为大家庭中的一员"));

        // a screen opened without a conversation closes cleanly
        Robolectric.buildActivity(ConversationActivity.class).setup().destroy();
    }

    /**
     * Starts a conversation of any type through RongIM and returns the rong intent it fires, ready
     * for open().
     */
    private android.content.Intent conversation(Conversation.ConversationType type, String target, String title) {
        RongIM.getInstance().startConversation(app, type, target, title);
        return nextRongIntent();
    }

    /** Types the text into the chat's input bar and taps send. */
    private static void send(ConversationActivity chat, String text) {
        RongExtension bar = chat.findViewById(R.id.rc_extension);
        ((EditText) bar.getInputEditText()).setText(text);
        // The send button is found by its label, and withText returns null when no view has that
        // label.
        withText(bar, "发送").performClick();
    }

    private static Dialog more(ConversationActivity chat) {
        // The latest dialog after the tap is the menu just opened.
        chat.findViewById(R.id.iv_more).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
