/*
 * Checks the game category menu and a game's companion list under Robolectric, against the backend
 * inherited from HomeTestCase. The menu test starts ClassifyMenuActivity twice, entered as "home"
 * and as "god", and reads each tap's target from nextStarted. The list tests add companion skills
 * to the shared backend state with skill and open ClassifyDetailActivity through detail. They then
 * drive the sort popups, the filter drawer and the refresh layout, waiting with idleUntil until
 * the rows' level labels or counts settle.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.ui.person.SkillEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The game category menu and a category's companions (J5). */
public class ClassifyTest extends HomeTestCase {

    @Test
    public void menuListsTheCategoriesAndOpensAGamesCompanionsOrItsSkillForm() {
        // Logs in as user 12 before the screen starts, as detail also does for the list tests.
        loggedIn("13800000012", "123456", "1");
        ClassifyMenuActivity menu = start(ClassifyMenuActivity.class, new Intent(app, ClassifyMenuActivity.class).putExtra("enter", "home"));
        RecyclerView list = menu.findViewById(R.id.recycler);
        // The categories load asynchronously, so the test waits for all six rows before reading
        // the title and the row texts.
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("更多", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("热门游戏", "王国竞技", "荒野求生", "休闲娱乐", "星际棋局", "狼人夜话"), textsOf(list));
        menu.findViewById(R.id.ll_fast_match).performClick();
        assertEquals(FastMatchActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping a category starts ClassifyDetailActivity with the GameCategoryResponse as the
        // serializable "game" extra (game id "4" for this row), and the menu finishes itself.
        item(list, "狼人夜话").performClick();
        Intent detail = nextStarted();
        assertEquals(ClassifyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", ((GameCategoryResponse) detail.getSerializableExtra("game")).getGameid());
        assertTrue(menu.isFinishing());

        // Entered as "god", the same screen becomes the apply form: it shows another title, hides
        // the fast-match entry, and a category tap opens SkillEditActivity instead of the
        // companion list.
        ClassifyMenuActivity god = start(ClassifyMenuActivity.class, new Intent(app, ClassifyMenuActivity.class).putExtra("enter", "god"));
        RecyclerView games = god.findViewById(R.id.recycler);
        idleUntil(() -> games.getAdapter().getItemCount() == 6);
        assertEquals("申请大咖", ((TextView) god.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, god.findViewById(R.id.ll_fast_match).getVisibility());
        item(games, "王国竞技").performClick();
        assertEquals(SkillEditActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void companionsSortFilterByDrawerAndOpenTheChat() {
        // Game 1 ends up with two open skills, the one openSkill opens and 201 for user 14 at 黄金
        // in QQ区 priced 8, so the default order shows 钻石 before 黄金.
        openSkill("101");
        skill("201", "14", "1", "黄金", "QQ区", "8");
        ClassifyDetailActivity detail = detail("1");
        RecyclerView list = detail.findViewById(R.id.recycler);
        idleUntil(() -> levels(list).equals(Arrays.asList("钻石", "黄金")));

        // Picking rb_new in the sort popup reverses the two rows.
        PopupWindow sort = popup(detail, R.id.fl_system_sort);
        sort.getContentView().findViewById(R.id.rb_new).performClick();
        idleUntil(() -> levels(list).equals(Arrays.asList("黄金", "钻石")));
        // The "boy" choice keeps only the 钻石 row, and "all" brings both rows back.
        popup(detail, R.id.fl_sex_sort).getContentView().findViewById(R.id.rb_sex_boy).performClick();
        idleUntil(() -> levels(list).equals(Arrays.asList("钻石")));
        popup(detail, R.id.fl_sex_sort).getContentView().findViewById(R.id.rb_sex_all).performClick();
        idleUntil(() -> levels(list).size() == 2);

        View drawer = detail.findViewById(R.id.drawer_layout);
        // QQ区 together with 5-10元 keeps only skill 201, since it is in QQ区 at price 8; frames lets
        // the drawer's animation run before the list is read.
        openDrawer(detail);
        withText(drawer, "QQ区").performClick();
        withText(drawer, "5-10元").performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        frames(detail, 600);
        idleUntil(() -> levels(list).equals(Arrays.asList("黄金")));
        openDrawer(detail);
        // Every skill added by skill has the good role 辅助, so a 射手 choice matches nothing and the
        // empty view shows; reset then returns both rows.
        withText(drawer, "射手").performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> detail.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_reset).performClick();
        idleUntil(() -> levels(list).size() == 2);

        // Tapping the 钻石 row opens a chat, and nextChatTarget reports youzu13 as its target.
        item(list, "钻石").performClick();
        assertEquals("youzu13", nextChatTarget());
    }

    @Test
    public void loadMoreFinishesAndAFailedPageIsAskedForAgain() {
        // Sixteen skills for user 13 in game 4, with ids built by string concatenation ("3" + 0 is
        // "30", "3" + 15 is "315"), so a first page of 15 leaves exactly one row for load more.
        for (int i = 0; i < 16; i++) {
            skill("3" + i, "13", "4", "高手", "全区", "10");
        }
        ClassifyDetailActivity detail = detail("4");
        RecyclerView list = detail.findViewById(R.id.recycler);
        View refresh = detail.findViewById(R.id.refreshlayout);
        idleUntil(() -> list.getAdapter().getItemCount() == 15);

        // Keeps the port so the backend can listen on the same address again after the outage.
        int port = backend.port();
        backend.stop();
        // With the backend down, the pull-up fails with the poor-network toast and the load-more
        // spinner is hidden again.
        dragUp(refresh);
        idleUntil(() -> "当前网络质量差".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, footer(refresh).getVisibility());

        // Back on the same port, the next pull brings the 16th row, so the failed page was asked
        // for again rather than skipped.
        backend.listen(port);
        dragUp(refresh);
        idleUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals(View.GONE, footer(refresh).getVisibility());

        // a filter with no match, then a reset: the wider list pages again
        View drawer = detail.findViewById(R.id.drawer_layout);
        openDrawer(detail);
        withText(drawer, "狼人").performClick();
        detail.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> detail.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_reset).performClick();
        // After the reset the first page holds 15 rows again, and one more pull reaches 16, so
        // paging restarts with the wider list.
        idleUntil(() -> list.getAdapter().getItemCount() == 15);
        dragUp(refresh);
        idleUntil(() -> list.getAdapter().getItemCount() == 16);
    }

    /** A companion's open skill for a game, added to the backend's data (a test's own call). */
    private void skill(String id, String userId, String gameId, String level, String area, String price) {
        // The skill is a plain map keyed by the field names the backend stores.
        Map<String, Object> k = new LinkedHashMap<>();
        k.put("Skillid", id);
        k.put("Userid", userId);
        k.put("Gameid", gameId);
        // Only game id "1" is named 王国竞技; any other id gets 狼人夜话.
        k.put("Gamename", gameId.equals("1") ? "王国竞技" : "狼人夜话");
        k.put("Gameprice", price);
        k.put("Skillstatus", "0");
        k.put("Skilllevel", level);
        k.put("Skillarea", area);
        k.put("Skillgoodrole", Arrays.asList("辅助"));
        // state is also read by the backend while it serves requests, so the addition is made
        // under its lock.
        synchronized (state) {
            state.skills.add(k);
        }
    }

    /** The companions of a game, opened as the menu opens them, for user 12. */
    private ClassifyDetailActivity detail(String gameId) {
        loggedIn("13800000012", "123456", "1");
        // Only the game id is set on the category passed as the "game" extra.
        GameCategoryResponse game = new GameCategoryResponse();
        game.setGameid(gameId);
        return start(ClassifyDetailActivity.class, new Intent(app, ClassifyDetailActivity.class).putExtra("game", game));
    }

    /**
     * Collects each row's tv_level text in display order, so the tests can check both ordering and
     * filtering from one list.
     */
    private static List<String> levels(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View v : items(list)) {
            out.add(((TextView) v.findViewById(R.id.tv_level)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks the header and returns the application's latest popup window, so it must be read
     * right after the click, before any other popup opens.
     */
    private PopupWindow popup(ClassifyDetailActivity detail, int header) {
        detail.findViewById(header).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * fl_sift opens the filter drawer, and frames runs its animation so the drawer's options can
     * be tapped.
     */
    private static void openDrawer(ClassifyDetailActivity detail) {
        detail.findViewById(R.id.fl_sift).performClick();
        frames(detail, 600);
    }

    /** The load-more spinner of the refresh layout. */
    private static View footer(View refresh) {
        // Walks the direct children from the last one back and returns the last ProgressBar; with
        // none, the test fails with an AssertionError.
        android.view.ViewGroup g = (android.view.ViewGroup) refresh;
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            if (g.getChildAt(i) instanceof ProgressBar) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no footer");
    }
}
