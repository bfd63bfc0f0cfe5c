/*
 * Checks the ranking screen and the user search screen, each started directly from its own intent
 * rather than through the main screen. The ranking test reads the pager titles, the first page's
 * rows and the date popup. The search tests use find to type a key and tap the button beside the
 * box, then wait for results, the empty layout, the history list or a toast. One test stops the
 * backend and starts it again on the same port, so that one next-page request fails and a later
 * one succeeds.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.db.entity.SearchHistory;
import com.syrevan.xianka.ui.person.PersonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;

/** The ranking (J9) and the user search (J10). */
public class RankingSearchTest extends HomeTestCase {

    @Test
    public void rankingHasThreePagesOfTheTopTenAndADateChoice() {
        RankingActivity ranking = start(RankingActivity.class, new Intent(app, RankingActivity.class));
        ViewPager pager = ranking.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("总榜", "礼物榜", "交易榜"), titles);
        // fragment returns the first attached RankingChildeFragment that has a view, which is the
        // page on screen.
        View page = fragment(ranking, RankingChildeFragment.class).getView();
        List<String> rows = textsOf((RecyclerView) page.findViewById(R.id.recycler));
        // Rows are read depth first, so one row can give the same name more than once before its
        // count and full name.
        assertEquals(Arrays.asList("Dana", "Dana", "Dana", "4", "Dana Whitlow"), rows.subList(0, 5));
        // Rank 10 appears among the laid-out rows, so all top ten fit on the tall screen.
        assertTrue(rows.contains("10"));

        // Picking a period in the date popup copies its text into the filter label.
        page.findViewById(R.id.ll_sift_date).performClick();
        PopupWindow dates = shadowOf(app).getLatestPopupWindow();
        withText(dates.getContentView(), "第3期10.07-10.13").performClick();
        assertEquals("第3期10.07-10.13", ((TextView) page.findViewById(R.id.tv_sift)).getText().toString());
    }

    @Test
    public void searchFindsUsersByNameOrIdAndSexKeepsAndDeletesHistory() {
        SearchActivity search = search();
        View hot = search.findViewById(R.id.tagflowlayout);
        // The hot words load asynchronously; the test waits until exactly eight are shown.
        idleUntil(() -> texts(hot).size() == 8);
        assertTrue(texts(hot).containsAll(Arrays.asList("王国竞技", "狼人夜话", "今日开黑", "新手求带")));
        ((View) withText(hot, "狼人夜话").getParent()).performClick();  // the chip around the word
        // Tapping a hot word fills the search box, and the cancel button turns into the search
        // button.
        assertEquals("狼人夜话", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals("搜索", ((TextView) search.findViewById(R.id.tv_cancel)).getText().toString());

        RecyclerView results = search.findViewById(R.id.search_recycler);
        // The key 1 matches users by name or by ID, giving at least these three users.
        find(search, "1");
        idleUntil(() -> textsOf(results).containsAll(Arrays.asList("小鹿", "阿杰", "新人")));
        TextView id = item(results, "阿杰").findViewById(R.id.tv_id);
        assertEquals("ID：13", id.getText().toString());
        // The matched key is coloured in the ID text: one ForegroundColorSpan starting at index 3,
        // just after the three-character ID prefix.
        ForegroundColorSpan[] marks = ((Spanned) id.getText()).getSpans(0, id.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(3, ((Spanned) id.getText()).getSpanStart(marks[0]));

        // The condition popup's boy choice narrows the same search to user 13, whose item then
        // shows only the name and the ID.
        search.findViewById(R.id.tv_condition).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_boy).performClick();
        find(search, "1");
        idleUntil(() -> !textsOf(results).contains("小鹿"));
        assertEquals(Arrays.asList("阿杰", "ID：13"), textsOf(results));
        item(results, "阿杰").performClick();
        Intent person = nextStarted();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        item(results, "阿杰").findViewById(R.id.iv_msg).performClick();
        assertEquals("youzu13", nextChatTarget());
        item(results, "阿杰").findViewById(R.id.iv_audio).performClick();
        assertEquals("对方无应答，通话已结束", ShadowToast.getTextOfLatestToast());

        // A key that matches no user shows the empty layout.
        find(search, "没有这个人");
        idleUntil(() -> search.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);

        // Clearing the box shows the history with both keys. Deleting one removes it from the list
        // and from the database's history, while the other key stays.
        search.findViewById(R.id.iv_clear).performClick();
        RecyclerView history = search.findViewById(R.id.recycler_history_only);
        assertTrue(textsOf(history).containsAll(Arrays.asList("1", "没有这个人")));
        item(history, "没有这个人").findViewById(R.id.iv_delete).performClick();
        assertFalse(textsOf(history).contains("没有这个人"));
        assertFalse(histories().contains("没有这个人"));
        assertTrue(histories().contains("1"));
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Twelve extra users named with the same prefix make the search run past a first page of
        // ten.
        for (int i = 0; i < 12; i++) {
            State.User u = state.newUser();
            u.nickname = "玩家" + i;
        }
        SearchActivity search = search();
        RecyclerView results = search.findViewById(R.id.search_recycler);
        find(search, "玩家");
        idleUntil(() -> results.getAdapter().getItemCount() == 10);

        // The port is saved, then the backend is stopped so the next-page request fails. The app
        // toasts and keeps its ten loaded items.
        int port = backend.port();
        backend.stop();
        dragUp(search.findViewById(R.id.search_refreshLayout));
        idleUntil(() -> "没有搜索记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, results.getAdapter().getItemCount());
        // Listening again on the saved port lets the same drag fetch the missing page, reaching 12
        // items.
        backend.listen(port);
        dragUp(search.findViewById(R.id.search_refreshLayout));
        idleUntil(() -> results.getAdapter().getItemCount() == 12);

        // that search reached its end; the next keyword's search pages again
        find(search, "玩");
        idleUntil(() -> results.getAdapter().getItemCount() == 10);
        dragUp(search.findViewById(R.id.search_refreshLayout));
        idleUntil(() -> results.getAdapter().getItemCount() == 12);
    }

    private SearchActivity search() {
        // Logs in as user 12 before starting the search screen.
        loggedIn("13800000012", "123456", "1");
        return start(SearchActivity.class, new Intent(app, SearchActivity.class));
    }

    /**
     * Types the key, then taps the button beside the box, which reads 搜索 once there is text, to
     * run the search.
     */
    private static void find(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        search.findViewById(R.id.tv_cancel).performClick();
    }

    /**
     * Reads the stored search history back from the app's database as plain strings.
     */
    private static List<String> histories() {
        List<String> out = new ArrayList<>();
        for (SearchHistory h : DatabaseManager.getInstance().getSearchHistory()) {
            out.add(h.getHistory());
        }
        return out;
    }
}
