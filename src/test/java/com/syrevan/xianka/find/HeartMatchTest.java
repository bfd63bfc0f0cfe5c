/*
 * Robolectric tests drive the heart-match card deck opened from the Find tab's recommend page, and
 * the list of liked users it leads to. Each test logs in through the FindTestCase helpers, taps
 * its way into the screens and waits with idleUntil for the backend's asynchronous answers instead
 * of counting looper passes. The first test likes a card, opens the log, then adds a like through
 * the Retrofit service directly and pulls the log to refresh. The second empties the deck and
 * refills it through the gender filter dialog. The third seeds 21 likes so the log needs a second
 * page.
 */
package com.syrevan.xianka.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.FindPersonMatchActivity;
import com.syrevan.xianka.ui.find.FindRecommendFragment;
import com.syrevan.xianka.ui.find.PersonLikeActivity;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardSlidePanel;

import backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Heart match (FindPersonMatchActivity) and its match log (PersonLikeActivity). */
public class HeartMatchTest extends FindTestCase {

    @Test
    public void likedCardGoesToTheMatchLogWhichAPullRefreshes() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(0);
        page(main, FindRecommendFragment.class).getView().findViewById(R.id.tv_person_match).performClick();
        final FindPersonMatchActivity match = open(FindPersonMatchActivity.class);
        final CardSlidePanel panel = match.findViewById(R.id.image_slide_panel);
        // The cards arrive after a network call, so the wait checks both visibility and the top
        // name; visibility alone could pass before the first card is bound.
        idleUntil(() -> panel.getVisibility() == View.VISIBLE && "阿杰".equals(topName(panel)));
        assertEquals(View.VISIBLE, match.findViewById(R.id.ll_btn).getVisibility());
        // The scrolling bubbles of the match screen must hold both of these texts; the list is
        // printed as the failure message.
        List<String> bubbles = texts(match.findViewById(R.id.danmuview));
        assertTrue(bubbles.toString(), bubbles.contains("王国竞技") && bubbles.contains("狼人夜话"));

        // Liking moves the deck on, so 新人 reaching the top shows the like was handled before the
        // log is opened.
        match.findViewById(R.id.iv_like).performClick();
        idleUntil(() -> "新人".equals(topName(panel)));

        match.findViewById(R.id.iv_heart).performClick();
        PersonLikeActivity log = open(PersonLikeActivity.class);
        final RecyclerView list = log.findViewById(R.id.recycler);
        // At this point the only like is 阿杰, so the log has exactly one row.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("阿杰", name(list, 0));

        // meanwhile the user likes 新人 on another device; pulling the log down shows it first
        RetrofitClient.getService().setMatch(Collections.singletonMap("followedid", "14")).blockingFirst();
        // A positive drag pulls the list down and refreshes it; the like made through the service
        // is the newest, so it lands in row 0 and the count becomes 2.
        drag(log.findViewById(R.id.refreshLayout), 300);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("新人", name(list, 0));
    }

    @Test
    public void aNewGenderFilterBringsTheLikeAndSkipButtonsBackAfterTheLastCard() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(0);
        page(main, FindRecommendFragment.class).getView().findViewById(R.id.tv_person_match).performClick();
        final FindPersonMatchActivity match = open(FindPersonMatchActivity.class);
        final CardSlidePanel panel = match.findViewById(R.id.image_slide_panel);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE && "阿杰".equals(topName(panel)));
        // Skipping both cards empties the deck, and the empty deck hides the like and skip row.
        match.findViewById(R.id.iv_delete).performClick();
        idleUntil(() -> "新人".equals(topName(panel)));
        match.findViewById(R.id.iv_delete).performClick();
        idleUntil(() -> match.findViewById(R.id.ll_btn).getVisibility() == View.GONE);

        match.findViewById(R.id.iv_sift).performClick();
        Dialog sift = ShadowDialog.getLatestDialog();
        assertEquals("筛选", ((TextView) sift.findViewById(R.id.tv_title)).getText().toString());
        // Letting the dialog run for 100 ms gives the picker a laid-out height before the drag
        // distance is computed from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View wheel = sift.findViewById(R.id.picker);
        drag(wheel, -2 * wheel.getHeight() / 3f);  // two rows up: 不限, 男, 女
        // The 500 ms idle lets the wheel settle on its new row before OK reads the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        sift.findViewById(R.id.tv_ok).performClick();

        // Checked before any wait, so the button row must return as soon as the filter is
        // confirmed, ahead of the new cards.
        assertEquals(View.VISIBLE, match.findViewById(R.id.ll_btn).getVisibility());
        idleUntil(() -> "新人".equals(topName(panel)));

        // 新人 liked, the same filter finds nobody; the like button shown then does nothing
        match.findViewById(R.id.iv_like).performClick();
        idleUntil(() -> match.findViewById(R.id.ll_btn).getVisibility() == View.GONE);
        match.findViewById(R.id.iv_sift).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View wheel2 = again.findViewById(R.id.picker);
        drag(wheel2, -2 * wheel2.getHeight() / 3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        again.findViewById(R.id.tv_ok).performClick();
        // The panel's adapter, not its child views, shows that the filter found nobody.
        idleUntil(() -> panel.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, match.findViewById(R.id.ll_btn).getVisibility());
        // Liking with no card on the deck must leave the screen open.
        match.findViewById(R.id.iv_like).performClick();
        assertFalse(match.isFinishing());
    }

    @Test
    public void matchLogLoadsItsNextPageAtTheEndOfTheFirst() {
        loggedIn("13800000012", "123456", "1");
        // Twenty-one likes are one more than the log's first page, which holds 20 items.
        for (int i = 0; i < 21; i++) {  // the test's own calls: 21 new users, each liked by user 12
            State.User u = state.newUser();
            u.nickname = "新用户" + u.id;
            // blockingFirst waits for each like call, so all 21 exist before the log loads.
            RetrofitClient.getService().setMatch(Collections.singletonMap("followedid", u.id)).blockingFirst();
        }
        PersonLikeActivity log = Robolectric.buildActivity(PersonLikeActivity.class).setup().get();  // from heart match
        final RecyclerView list = log.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        // A negative drag pushes the list up to reach its end. The loop stops once the count
        // leaves 20 and gives up after 20 drags, each followed by 200 ms of idle.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 20; i++) {
            drag(log.findViewById(R.id.refreshLayout), -300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        idleUntil(() -> list.getAdapter().getItemCount() == 21);
    }

    /** The name on the top card, or null when no card is shown. */
    private static String topName(CardSlidePanel panel) {
        // The top card is the panel's last child. When that child is hidden the deck is empty, and
        // null is returned.
        View top = panel.getChildAt(panel.getChildCount() - 1);
        return top.getVisibility() == View.VISIBLE ? ((TextView) top.findViewById(R.id.tv_name)).getText().toString() : null;
    }

    private static String name(RecyclerView list, int row) {
        // Row means the child view index on screen, not the adapter position, so row 0 is the
        // first row laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }
}
