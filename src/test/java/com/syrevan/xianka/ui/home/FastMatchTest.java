/*
 * Tests the fast-match form as user 12: game tabs, area and level pickers opened from their rows,
 * the tv_go submit, and a marquee of taken orders. fastMatch logs in, starts the screen and waits
 * until the marquee has an adapter and the tabs include 荒野求生. choose opens a row's
 * ConditionSelectorDialog and confirms it. A submit checks the area first, then the level. It then
 * either posts the order or, when the game has no companion, sends the user to MainActivity's
 * discover page.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fast match (J6). */
public class FastMatchTest extends HomeTestCase {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fastMatchPostsTheOrderAndTheBannerRollsTheTakenOrders() {
        openSkill("101");
        FastMatchActivity match = fastMatch();
        // The first banner already shows the 王国竞技 微信区 taken order as (1); after this test's order
        // a fresh screen shows (2).
        assertTrue(texts(firstBanner(match)).contains("抢单成功王国竞技-微信区(1)"));
        // the endless banner keeps to its row: the form's last control lies inside a phone-sized window
        View go = match.findViewById(R.id.tv_go);
        int[] at = new int[2];
        go.getLocationInWindow(at);
        // The go button must have a height, and its bottom must lie inside the window's decor
        // view.
        assertTrue(go.getHeight() > 0 && at[1] + go.getHeight() <= match.getWindow().getDecorView().getHeight());

        // Each missing choice gives its own toast and posts nothing, the area before the level.
        match.findViewById(R.id.tv_go).performClick();
        assertEquals("请选择区服", ShadowToast.getTextOfLatestToast());
        assertEquals("可接单大区", choose(match, R.id.rl_area));
        assertEquals("微信区", ((TextView) match.findViewById(R.id.tv_area)).getText().toString());
        match.findViewById(R.id.tv_go).performClick();
        assertEquals("请选择段位", ShadowToast.getTextOfLatestToast());
        assertEquals("上分段位", choose(match, R.id.rl_level));
        match.findViewById(R.id.tv_go).performClick();
        // The order is posted asynchronously, so the test waits for the screen to finish before it
        // reads the toast.
        idleUntil(match::isFinishing);
        assertEquals("请关注大咖与你实时消息互动", ShadowToast.getTextOfLatestToast());

        assertTrue(texts(firstBanner(fastMatch())).contains("抢单成功王国竞技-微信区(2)"));
    }

    @Test
    public void anotherGameDropsTheChoicesAndNoCompanionSendsToDiscover() {
        FastMatchActivity match = fastMatch();
        choose(match, R.id.rl_area);
        // Switching to 荒野求生 clears the chosen area, so submit asks for an area again; that game's
        // first area is 亚服.
        withText(match.findViewById(R.id.tabLayout), "荒野求生").performClick();
        assertEquals("", ((TextView) match.findViewById(R.id.tv_area)).getText().toString());
        match.findViewById(R.id.tv_go).performClick();
        assertEquals("请选择区服", ShadowToast.getTextOfLatestToast());

        choose(match, R.id.rl_area);
        assertEquals("亚服", ((TextView) match.findViewById(R.id.tv_area)).getText().toString());
        choose(match, R.id.rl_level);
        match.findViewById(R.id.tv_go).performClick();
        // With no companion for this game, the screen starts MainActivity with runto 2, shows a
        // toast and finishes.
        Intent discover = nextStarted();
        assertEquals(MainActivity.class.getName(), discover.getComponent().getClassName());
        assertEquals(2, discover.getIntExtra("runto", 0));
        assertEquals("去发现中找自己喜欢的大咖下单吧", ShadowToast.getTextOfLatestToast());
        assertTrue(match.isFinishing());
    }

    private FastMatchActivity fastMatch() {
        loggedIn("13800000012", "123456", "1");
        FastMatchActivity match = start(FastMatchActivity.class, new Intent(app, FastMatchActivity.class));
        // The tabs are filled from the backend, so waiting for 荒野求生 means the game list has
        // loaded.
        idleUntil(() -> ((RecyclerView) match.findViewById(R.id.marquee)).getAdapter() != null
                && texts(match.findViewById(R.id.tabLayout)).contains("荒野求生"));
        return match;
    }

    private static android.view.View firstBanner(FastMatchActivity match) {
        return items((RecyclerView) match.findViewById(R.id.marquee)).get(0);
    }

    /** Opens the row's picker and takes its first entry; returns the picker's title. */
    private static String choose(FastMatchActivity match, int row) {
        // Checks the dialog type before reading its tv_title; tv_ok confirms the choice the picker
        // starts with.
        match.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ConditionSelectorDialog);
        String title = ((TextView) picker.findViewById(R.id.tv_title)).getText().toString();
        picker.findViewById(R.id.tv_ok).performClick();
        return title;
    }
}
