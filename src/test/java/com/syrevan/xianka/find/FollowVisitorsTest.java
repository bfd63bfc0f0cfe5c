/*
 * Tests the Find tab's followed-users page (child 1) and visitors page (child 2) against the
 * seeded backend. On the follow page, an empty list shows one suggested user; following that user
 * hides the suggestions and lists the user, whose row opens a chat. On the visitors page, a
 * non-VIP sees a blurred strip with a count and a button that starts the VIP screen for a result.
 * The main screen receives that result and shows either the locked or the full layout, according
 * to the vip pref. One test changes the backend's state through state.byId to make the user a VIP.
 */
package com.syrevan.xianka.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.FollowFragment;
import com.syrevan.xianka.ui.find.FooterFragment;
import com.syrevan.xianka.ui.mine.VipActivity;
import com.syrevan.xianka.ui.person.PersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The Find tab's followed users (FollowFragment) and visitors (FooterFragment) pages. */
public class FollowVisitorsTest extends FindTestCase {

    @Test
    public void emptyFollowListSuggestsUsersAndFollowingOneListsThem() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(1);
        final View page = page(main, FollowFragment.class).getView();
        final RecyclerView suggestions = page.findViewById(R.id.recyclerview_recommend);
        // Both conditions are awaited together, because the suggestion block can turn visible
        // before its card has been bound.
        idleUntil(() -> page.findViewById(R.id.ll_recommend).getVisibility() == View.VISIBLE
                && suggestions.getChildCount() == 1);
        List<String> card = texts(suggestions.getChildAt(0));
        assertTrue(card.toString(), card.contains("阿杰") && card.contains("王国竞技"));

        // Following the suggested user reloads the follow list, which then holds that user and
        // hides the suggestions.
        suggestions.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        final RecyclerView list = page.findViewById(R.id.recycler);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, page.findViewById(R.id.ll_recommend).getVisibility());
        assertEquals("阿杰", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        // The constellation icon must show in the row, so the followed user's profile fields were
        // bound.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_constellation).getVisibility());

        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        assertEquals("youzu13", chatOpened());
    }

    @Test
    public void visitorsShowAsABlurredStripWithTheWayToVipWhileNotVip() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(2);
        final View page = page(main, FooterFragment.class).getView();
        final RecyclerView strip = page.findViewById(R.id.recycler_footer_blur);
        // Waiting also for vip "0" ensures the profile reply has arrived, so the layouts below
        // reflect a non-VIP.
        idleUntil(() -> strip.getChildCount() == 2 && "0".equals(Prefs.getString("vip")));
        assertEquals("有2人看过你哦！", ((TextView) page.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.vip_layout).getVisibility());

        page.findViewById(R.id.tv_go_vip).performClick();
        // The VIP screen is started for a result, so it is read from the activity's
        // started-for-result queue rather than with nextStarted.
        ShadowActivity.IntentForResult vip = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VipActivity.class.getName(), vip.intent.getComponent().getClassName());
        // The result is OK, but vip is still "0", so the locked layout stays up and the full list
        // stays hidden.
        shadowOf(main).receiveResult(vip.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.unvip_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.vip_layout).getVisibility());
    }

    @Test
    public void backFromTheVipScreenAVipSeesTheWholeListWhichEndsAtItsTotal() {
        // 阿杰 opens 小鹿's profile: he becomes her newest visitor
        loggedIn("13800000013", "abc12345", "1");
        Intent profile = new Intent(app, PersonActivity.class).putExtra("userid", "12");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
        // Waiting until the profile shows the name ensures the profile request was answered, and
        // with it the visit recorded, before switching to user 12.
        idleUntil(() -> "小鹿".equals(((TextView) person.findViewById(R.id.tv_name)).getText().toString()));
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(2);
        final View page = page(main, FooterFragment.class).getView();
        final RecyclerView strip = page.findViewById(R.id.recycler_footer_blur);
        // The strip still shows only two entries, the same count as without the extra visit.
        idleUntil(() -> strip.getChildCount() == 2);

        page.findViewById(R.id.tv_go_vip).performClick();
        state.byId("12").vip = "7";   // the test's own call: user 12 buys level 7
        Prefs.putString("vip", "7");  // as the VIP screen leaves it after the purchase (it reloads the profile)
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.unvip_layout).getVisibility());
        final RecyclerView list = page.findViewById(R.id.recycler_vip);
        idleUntil(() -> list.getChildCount() == 2);
        // Newest first: user 13's visit is the latest, so that user heads the full list.
        assertEquals("阿杰", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("新人", ((TextView) list.getChildAt(1).findViewById(R.id.tv_nickname)).getText().toString());

        ViewGroup refresh = page.findViewById(R.id.refresh);
        drag(refresh, -300);  // pulling past the end asks for no page after the last one
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View child = refresh.getChildAt(i);
            // Only direct children of the refresh layout are checked: any ProgressBar there must
            // be hidden, meaning no load-more is running.
            assertTrue(!(child instanceof ProgressBar) || child.getVisibility() != View.VISIBLE);
        }
        list.getChildAt(1).findViewById(R.id.rl_content).performClick();
        // The second row belongs to the other seeded visitor, so its chat target differs from the
        // first row's.
        assertEquals("youzu14", chatOpened());
    }
}
