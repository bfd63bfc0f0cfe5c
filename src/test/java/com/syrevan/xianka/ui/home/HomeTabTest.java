/*
 * Drives the Home tab and its recommend page as user 12. It checks which screen each button, menu
 * item and shortcut starts, the banner's URL and link handling, and the recommend feed's sex
 * filter, likes, refresh and next page. recommendPage waits for the menu and the feed's first ten
 * items before a test reads them. sexPopup taps the filter and runs the main looper past the
 * popup's delay before taking the latest popup window. Preferences such as isbind and master are
 * set between taps to choose which screen a button starts.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;
import com.syrevan.xianka.util.AppUtils;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The Home tab (J1) and its recommend page (J2). */
public class HomeTabTest extends HomeTestCase {

    @Test
    public void homeTabHasTwoPagesSearchAndPublishAfterABoundPhone() {
        MainActivity main = main();
        HomeFragment home = fragment(main, HomeFragment.class);
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        // The home pager holds two pages, and the recommend page is attached from the start.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(fragment(main, HomeRecommendFragment.class));

        home.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With isbind set to 0, publish leads to phone binding; set to 1, the same button opens
        // the dynamic publisher.
        Prefs.putString("isbind", "0");
        home.getView().findViewById(R.id.iv_publish).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        Prefs.putString("isbind", "1");
        home.getView().findViewById(R.id.iv_publish).performClick();
        assertEquals(DynamicPublishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recommendPageOpensTheMenuAndShortcuts() {
        View root = recommendPage(main());
        // the banner is the host's web page "homeview/" for this login (the WebView shows nothing on the JVM)
        WebView banner = root.findViewById(R.id.banner);
        // The URL carries the login token and a hex sid. Only the sid is matched by pattern; the
        // rest is quoted so that its characters match literally.
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(backend.baseUrl() + "homeview/?token="
                + Prefs.getString("token") + "&sid=") + "[0-9A-Fa-f]+"));
        assertEquals(AppUtils.getUserAgent(), shadowOf(banner).getLastAdditionalHttpHeaders().get("User-Agent"));
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "youzu://ui_focus"));
        Intent focus = nextStarted();
        assertEquals(MainActivity.class.getName(), focus.getComponent().getClassName());
        assertEquals(1, focus.getIntExtra("childrunto", -1));
        RecyclerView menu = root.findViewById(R.id.recycler_menu);
        // The menu lists four games followed by the More entry.
        assertEquals(Arrays.asList("王国竞技", "荒野求生", "星际棋局", "狼人夜话", "更多"), textsOf(menu));

        item(menu, "荒野求生").performClick();
        Intent detail = nextStarted();
        assertEquals(ClassifyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A game entry passes its GameCategoryResponse as the game extra; this entry carries game
        // id 2.
        assertEquals("2", ((GameCategoryResponse) detail.getSerializableExtra("game")).getGameid());
        item(menu, "更多").performClick();
        Intent more = nextStarted();
        assertEquals(ClassifyMenuActivity.class.getName(), more.getComponent().getClassName());
        // More opens the full category menu, told through the enter extra that it came from home.
        assertEquals("home", more.getStringExtra("enter"));

        // The person-match shortcut stays hidden for this user.
        assertEquals(View.GONE, root.findViewById(R.id.ll_person_match).getVisibility());
        // Apply-god opens MySkillActivity while master keeps its logged-in value, and
        // GodBaseInfoActivity once master is set to 0.
        root.findViewById(R.id.ll_apply_god).performClick();
        assertEquals(MySkillActivity.class.getName(), nextStarted().getComponent().getClassName());
        Prefs.putString("master", "0");
        root.findViewById(R.id.ll_apply_god).performClick();
        assertEquals(GodBaseInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.ll_fast_match).performClick();
        assertEquals(FastMatchActivity.class.getName(), nextStarted().getComponent().getClassName());
        root.findViewById(R.id.ll_rank).performClick();
        assertEquals(RankingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recommendFeedFiltersBySexKeepsTheAllChoiceAndLikes() {
        View root = recommendPage(main());
        RecyclerView feed = root.findViewById(R.id.recycler);
        assertTrue(textsOf(feed).containsAll(Arrays.asList("小鹿", "阿杰")));

        // Choosing girls refilters the feed so that user 13's posts leave it while the sunset post
        // stays.
        sexPopup(root).getContentView().findViewById(R.id.rb_girl).performClick();
        idleUntil(() -> !textsOf(feed).contains("阿杰"));
        assertTrue(textsOf(feed).contains("今天的晚霞"));

        PopupWindow popup = sexPopup(root);
        // The popup reopens with the current choice checked, and the all choice is checked again
        // after returning to it.
        assertTrue(((RadioButton) popup.getContentView().findViewById(R.id.rb_girl)).isChecked());
        popup.getContentView().findViewById(R.id.rb_sex_all).performClick();
        idleUntil(() -> textsOf(feed).contains("阿杰"));
        // "all" is one code: the popup opens on it again
        assertTrue(((RadioButton) sexPopup(root).getContentView().findViewById(R.id.rb_sex_all)).isChecked());

        // The like count is the item's last visible text. One tap raises it from 1 to 2, and a
        // second tap takes it back to 1.
        View sunset = item(feed, "今天的晚霞");
        assertEquals("1", texts(sunset).get(texts(sunset).size() - 1));
        sunset.findViewById(R.id.iv_fabulous).performClick();
        idleUntil(() -> lastText(item(feed, "今天的晚霞")).equals("2"));
        item(feed, "今天的晚霞").findViewById(R.id.iv_fabulous).performClick();
        idleUntil(() -> lastText(item(feed, "今天的晚霞")).equals("1"));
    }

    @Test
    public void recommendFeedRefreshesAndLoadsTheNextPage() throws Exception {
        View root = recommendPage(main());
        View refresh = root.findViewById(R.id.refreshLayout);
        RecyclerView feed = root.findViewById(R.id.recycler);
        // That post is not among the first ten items and shows up only after paging.
        assertFalse(textsOf(feed).contains("周末开黑来人"));

        // Another user publishes through the backend. The pull reloads page one, which shows the
        // new post while still holding ten items.
        publishAs("13800000013", "abc12345", "新人报到", null);
        pullToRefresh(refresh);
        idleUntil(() -> textsOf(feed).contains("新人报到"));
        assertEquals(10, feed.getAdapter().getItemCount());

        ((android.support.design.widget.AppBarLayout) root.findViewById(R.id.appbar)).setExpanded(false, false);
        // The app bar is collapsed without animation and the looper is idled before dragging up
        // from near the bottom of the refresh layout.
        shadowOf(Looper.getMainLooper()).idle();
        dragUp(refresh);
        // The next page adds seven items, taking the count from 10 to 17, and brings in the post
        // that was absent before.
        idleUntil(() -> feed.getAdapter().getItemCount() == 17);
        assertTrue(textsOf(feed).contains("周末开黑来人"));
    }

    /** The recommend page once its menu and first feed page are shown. */
    private View recommendPage(MainActivity main) {
        // Waits until the menu adapter is set and the feed holds its first page of ten items.
        View root = fragment(main, HomeRecommendFragment.class).getView();
        RecyclerView menu = root.findViewById(R.id.recycler_menu);
        RecyclerView feed = root.findViewById(R.id.recycler);
        idleUntil(() -> menu.getAdapter() != null && feed.getAdapter().getItemCount() == 10);
        return root;
    }

    /** Taps the filter; the popup opens half a second later, once the app bar has collapsed. */
    private PopupWindow sexPopup(View root) {
        // Idles for 600 ms, past the half-second delay, before reading the latest popup window;
        // the assertion fails if that popup is not showing.
        root.findViewById(R.id.ll_sift).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Returns the item's last visible text; an item with no visible text throws
     * IndexOutOfBoundsException.
     */
    private static String lastText(View v) {
        List<String> t = texts(v);
        return t.get(t.size() - 1);
    }
}
