/*
 * Covers the Messages tab of MainActivity, the announcement card screen opened through a youzu
 * link, and the call history screen. The tests seed data before or after the screens open, through
 * imDeliver, textFrom and imInsert or a call made from a chat. They then read the drawn rows
 * through the inherited rows, row and text helpers, and check the intents the screens start.
 * Clearing is checked on both sides: the screen shows its empty state, and the backend or local
 * database holds nothing.
 */
package com.syrevan.xianka.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardSlidePanel;
import com.syrevan.xianka.wdiget.StateView.StateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.model.UIConversation;

/** Jobs 1, 6 and 8: the Messages tab, the announcement cards and the call history. */
public class MessagesTest extends NewsTestCase {

    @Test
    public void messagesTabListsConversationsAndANewMessageMovesItsOneUp() {
        // arrived while offline: received after the connect, the system account named by the app
        state.imDeliver(me, 6, "tongzhi1", "tongzhi1", "RC:TxtMsg", json("content", "欢迎"));
        textFrom(xiaolu, "你好");
        // xinren's text is sent after xiaolu's, so xinren's conversation is the newest and comes
        // first.
        textFrom(xinren, "在吗");
        MainActivity main = screen(MainActivity.class, null);
        main.findViewById(R.id.tab_news).performClick();
        ListView list = (ListView) tab(main, ConversationListFragmentEx.class).getView();
        // The wait needs three rows, an unread count on the top row and the system account's name
        // on the bottom row.
        idleUntil(() -> list.getAdapter().getCount() == 3 && "1".equals(text(rows(list).get(0), R.id.tv_unread))
                && "系统通知".equals(text(rows(list).get(2), R.id.tv_nickname)));
        // The system conversation gets an icon from the app as well as its name.
        assertNotNull(((UIConversation) list.getAdapter().getItem(2)).getIconUrl());
        View first = rows(list).get(0);
        assertEquals("新人", text(first, R.id.tv_nickname));
        assertEquals("在吗", text(first, R.id.tv_msg));
        assertEquals("1", text(first, R.id.tv_unread));
        assertEquals("小鹿", text(rows(list).get(1), R.id.tv_nickname));

        // A second text from xiaolu moves that row to the top and raises its unread count to 2.
        textFrom(xiaolu, "还在吗");
        idleUntil(() -> "小鹿".equals(text(rows(list).get(0), R.id.tv_nickname))
                && "2".equals(text(rows(list).get(0), R.id.tv_unread)));
        first = rows(list).get(0);
        assertEquals("还在吗", text(first, R.id.tv_msg));
        assertEquals("2", text(first, R.id.tv_unread));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_unread).getVisibility());

        // Clicking a row opens the private chat through a rong intent, whose path and targetId are
        // checked.
        list.performItemClick(first, 0, 0);
        Intent chat = nextRongIntent();
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals(xiaolu.imId(), chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void announcementLinkShowsTheCardsAndClearingEmptiesThem() {
        announce(xiaolu, "王国竞技", "微信区");
        // xinren's card is inserted second, so it ends up on top of the slide panel.
        announce(xinren, "狼人夜话", "全区");
        MainActivity main = screen(MainActivity.class, null);
        // The announcements are already in the backend; connecting lets the app receive them.
        connected();

        AppUtils.openLink(main, "youzu://ui_neednotice", "");
        AnnounceActivity notices = screen(AnnounceActivity.class, nextStarted());
        CardSlidePanel cards = notices.findViewById(R.id.image_slide_panel);
        idleUntil(() -> cards.getAdapter().getCount() == 2);
        // The top card is the panel's last child.
        View top = cards.getChildAt(cards.getChildCount() - 1);
        assertEquals("新人", text(top, R.id.tv_name));
        assertEquals("狼人夜话", text(top, R.id.tv_game));
        assertEquals("全区", text(top, R.id.tv_area));

        // The card's chat button opens a private chat with the card's sender.
        top.findViewById(R.id.tv_chat).performClick();
        assertEquals(xinren.imId(), nextRongIntent().getData().getQueryParameter("targetId"));

        notices.findViewById(R.id.iv_delete).performClick();
        idleUntil(() -> ShadowToast.showedToast("清除成功"));
        assertTrue(notices.isFinishing());
        // Deleting clears the announcement conversation in the backend (type 6, tonggao3) and
        // closes the screen.
        assertTrue(state.imHistory(me, 6, "tonggao3", -1, 0).isEmpty());

        AppUtils.openLink(main, "youzu://ui_neednotice", "");
        AnnounceActivity none = screen(AnnounceActivity.class, nextStarted());
        // Reopened with no cards, the screen shows its empty tips.
        idleUntil(() -> none.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCallFromAChatIsListedUnansweredAndClearingEmptiesTheList() {
        // Starts from an empty local call list, read with the same false flag as the check after
        // clearing.
        DatabaseManager.getInstance().deleteCallRecords(false);
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        idleUntil(() -> "小鹿".equals(text(chat.getWindow().getDecorView(), R.id.tv_title)));
        // The voice call button is found by its label; the call ends unanswered under the test
        // runtime.
        withText(chat.findViewById(R.id.rc_extension), "语音通话").performClick();
        assertTrue(ShadowToast.showedToast("对方无应答，通话已结束"));

        MainActivity main = screen(MainActivity.class, null);
        main.findViewById(R.id.tab_news).performClick();
        View entry = main.findViewById(R.id.tv_call_record);
        assertTrue(entry.isShown());
        entry.performClick();
        Intent next = nextStarted();
        assertEquals(CallRecordActivity.class.getName(), next.getComponent().getClassName());
        CallRecordActivity calls = screen(CallRecordActivity.class, next);
        ((ViewPager) calls.findViewById(R.id.view_pager)).setCurrentItem(1);
        Fragment outgoing = tab(calls, CallOutFragment.class);
        idleUntil(() -> outgoing.getView() != null);
        RecyclerView list = outgoing.getView().findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // row binds a fresh view holder at position 0, so the row is read without any layout pass.
        View row = row(list, 0);
        assertEquals("小鹿", text(row, R.id.tv_name));
        assertEquals("未接通", text(row, R.id.tv_time));

        calls.findViewById(R.id.tv_clear).performClick();
        assertTrue(DatabaseManager.getInstance().getCallRecords(false).isEmpty());
        // Clearing empties the local records, and the fragment then shows its StateView.
        assertEquals(View.VISIBLE, stateView(outgoing.getView()).getVisibility());
    }

    /** An invitation card from the announcement account, as the backend keeps it for this user. */
    private void announce(backend.State.User from, String game, String area) {
        // The sender's info is built as a JSON string and nested inside the outer JSON as a string
        // field.
        String user = json("Fromuserid", from.id, "Fromname", from.nickname, "Fromicon", from.avatar, "Fromage", "25",
                "Fromsex", from.sex, "Fromisauth", "0", "Fromisvip", "0");
        // Writes straight into me's history with the announcement account, so the app sees it only
        // through its own loading.
        state.imInsert(me, 6, "tonggao3", "tonggao3", "receive", "app:announce",
                json("fromuserinfo", user, "gamename", game, "gamearea", area, "gamelevel", "钻石"),
                System.currentTimeMillis(), false, null);
    }

    private static StateView stateView(View root) {
        // Only the root's direct children are searched; the test fails when none is a StateView.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i) instanceof StateView) {
                return (StateView) ((ViewGroup) root).getChildAt(i);
            }
        }
        throw new AssertionError("no state view");
    }
}
