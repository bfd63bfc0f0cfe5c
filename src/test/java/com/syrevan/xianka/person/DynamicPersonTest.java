/*
 * Drives DynamicPersonActivity under Robolectric, logged in as user 12, and checks the rendered
 * timeline and the backend state that its taps change. Each test opens a user's timeline through
 * open, reads rows through PersonTest.row, then asserts on views and on state.news, state.likes or
 * state.follows. Setup keeps only the posts whose Id begins with "100". The row positions and
 * dates asserted below therefore depend only on those posts and on any post a test adds itself.
 */
package com.syrevan.xianka.person;

import static com.syrevan.xianka.person.PersonTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.person.DynamicPersonActivity;
import com.syrevan.xianka.util.Dialog.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** The dynamics timeline (DynamicPersonActivity), as the Mine tab opens it with the own id. */
public class DynamicPersonTest extends AppTestCase {

    @Before
    public void login() {
        loggedIn("13800000012", "123456", "1");
        state.news.removeIf(n -> !String.valueOf(n.get("Id")).startsWith("100")); // the profile seed's dynamics only
    }

    /**
     * Passes the id as the "userid" extra and returns only once tv_name has text, so the profile
     * request has answered before a test reads the list.
     */
    private DynamicPersonActivity open(String uid) {
        Intent i = new Intent(app, DynamicPersonActivity.class).putExtra("userid", uid);
        DynamicPersonActivity a = Robolectric.buildActivity(DynamicPersonActivity.class, i).setup().get();
        idleUntil(() -> ((TextView) a.findViewById(R.id.tv_name)).getText().length() > 0);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void timelineGroupsByYearAndDayAndLikes() {
        DynamicPersonActivity a = open("12");
        RecyclerView list = a.findViewById(R.id.recycler);

        // Row 0 is the newest post, so it carries its own year, day and month headers.
        View newest = row(list, 0);
        assertEquals("2025年", text(newest, R.id.tv_year));
        assertEquals("02", text(newest, R.id.tv_day));
        assertEquals("01月", text(newest, R.id.tv_month));
        // Row 1 falls on the same day as row 0, so its year header is GONE and its date block
        // rl_data is INVISIBLE.
        View sameDay = row(list, 1);
        assertEquals(View.GONE, sameDay.findViewById(R.id.tv_year).getVisibility());
        assertEquals(View.INVISIBLE, sameDay.findViewById(R.id.rl_data).getVisibility());
        // Row 2 is in the previous year, so it shows a fresh year header.
        View lastYear = row(list, 2);
        assertEquals("2024年", text(lastYear, R.id.tv_year));
        assertEquals("30", text(lastYear, R.id.tv_day));

        // A like is stored in state.likes as viewer, ">" and post id, so viewer 12 liking post
        // 1003 gives "12>1003". The counter reads "1" once the backend replies.
        row(list, 0).findViewById(R.id.iv_fabulous).performClick();
        idleUntil(() -> "1".equals(text(row(list, 0), R.id.tv_fabulous)));
        assertTrue(state.likes.contains("12>1003"));
    }

    @Test
    public void deletingTheFirstPostHandsItsHeadersToTheNext() {
        DynamicPersonActivity a = open("12");
        RecyclerView list = a.findViewById(R.id.recycler);

        // Deleting row 0 (post 1003) leaves two rows. The post now first must take over the year
        // header and the visible date block that the deleted row held.
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(state.news.stream().anyMatch(n -> "1003".equals(n.get("Id"))));
        View first = row(list, 0);
        assertEquals("周末约起", text(first, R.id.expandable_text));
        assertEquals("2025年", text(first, R.id.tv_year));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_data).getVisibility());
    }

    @Test
    public void shareOpensTheDialogWithTheDynamicsLink() {
        DynamicPersonActivity a = open("12");

        // iv_more opens ShareDialog. ll_link then copies the timeline link, which is the backend
        // base URL plus share/news/?userid= and the user id.
        a.findViewById(R.id.iv_more).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_link).performClick();

        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.baseUrl() + "share/news/?userid=12", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anotherUsersTimelineHasNoDeleteAndFollows() {
        // Viewing user 13 as user 12 hides the row's delete icon, and following adds the key
        // "12>13".
        DynamicPersonActivity a = open("13");

        assertEquals(View.GONE, row(a.findViewById(R.id.recycler), 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_fans_num));
        a.findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> "已关注".equals(text(a.getWindow().getDecorView(), R.id.tv_follow)));
        assertTrue(state.follows.contains("12>13"));
    }

    @Test
    public void anUnknownPostTypeLeavesTheOtherPostsShown() {
        // A Type "3" post dated 2025-05-01 sorts ahead of the kept posts. The test only needs row
        // 0 to bind and row 1 to still show a seeded post's text.
        Map<String, Object> vote = new LinkedHashMap<>();
        vote.put("Id", "999");
        vote.put("Userid", "12");
        vote.put("Type", "3");
        vote.put("Title", "投票");
        vote.put("Datetime", "2025-05-01 12:00:00");
        state.news.add(vote);
        DynamicPersonActivity a = open("12");
        RecyclerView list = a.findViewById(R.id.recycler);

        row(list, 0);
        assertEquals("新年第一局", text(row(list, 1), R.id.expandable_text));
    }

    @Test
    public void noDynamicsShowsTheEmptyViewAndNoNetworkTheRetryView() {
        // User 14 owns none of the kept posts, so the empty view must appear.
        DynamicPersonActivity empty = open("14");
        idleUntil(() -> empty.findViewById(R.id.dynamic_empty).getVisibility() == View.VISIBLE);

        // With the backend stopped, the request fails and dynamic_net_error must show. The
        // activity is built directly rather than through open, because open waits on tv_name,
        // which only fills once the profile request answers.
        backend.stop();
        Intent i = new Intent(app, DynamicPersonActivity.class).putExtra("userid", "12");
        DynamicPersonActivity offline = Robolectric.buildActivity(DynamicPersonActivity.class, i).setup().get();
        idleUntil(() -> offline.findViewById(R.id.dynamic_net_error).getVisibility() == View.VISIBLE);
    }
}
