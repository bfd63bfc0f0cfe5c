/*
 * Tests the Find tab's pager and its buttons, the Discover page's banner WebView, and its
 * companions list. Each test opens the main screen on a chosen Find page through openFind, then
 * finds views through findTab and page. The page count depends on the kucool pref: three pages by
 * default, two without the visitors page. The banner's links are fetched over HTTP and handed to
 * its WebViewClient to see which screen each starts. The list fills only once its reply arrives,
 * so the list tests poll with idleUntil rather than asserting at once.
 */
package com.syrevan.xianka.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.FindRecommendFragment;
import com.syrevan.xianka.ui.home.SearchActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;

import com.cmcm.cmgame.activity.GameCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Find tab (FindFragment) and its Discover page (FindRecommendFragment). */
public class FindTabTest extends FindTestCase {

    /**
     * Asking for child 2 must land on the third page, whose title is the visitors page.
     */
    @Test
    public void findTabShowsItsThreePagesOpensTheAskedOneAndItsButtons() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(2);
        ViewPager pager = findTab(main).findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("谁看过我", pager.getAdapter().getPageTitle(2));
        assertEquals(2, pager.getCurrentItem());

        findTab(main).findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        Prefs.putString("isbind", "0");  // no phone bound yet: publishing asks for one first
        findTab(main).findViewById(R.id.iv_publish).performClick();
        assertEquals(BindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        Prefs.putString("isbind", "1");
        // The camera and storage permissions are granted up front, so with a phone bound the
        // publish click goes straight to the publish screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        findTab(main).findViewById(R.id.iv_publish).performClick();
        assertEquals(DynamicPublishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void kucoolLeavesTheVisitorsPageOut() {
        loggedIn("13800000012", "123456", "1");
        Prefs.putString("kucool", "1");  // as the start's update check leaves it when Goodluck is "1"
        // openFind asks for child 2, but with only two pages the pager is left on page 0, as the
        // assertion below checks.
        MainActivity main = openFind(2);
        ViewPager pager = findTab(main).findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("关注", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void bannerShowsTheDiscoverPageWhoseGameLinksOpenTheGameCenter() throws Exception {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(0);
        WebView banner = page(main, FindRecommendFragment.class).getView().findViewById(R.id.banner);
        String url = shadowOf(banner).getLastLoadedUrl();
        // The banner URL carries the token first and then the sid, both on the backend host under
        // discview/.
        assertTrue(url, url.startsWith(backend.baseUrl() + "discview/?token=" + Prefs.getString("token") + "&sid="));

        WebViewClient client = shadowOf(banner).getWebViewClient();
        // The page must hold exactly five links: four game links, then one to the visitors page.
        List<String> links = links(url);
        assertEquals(5, links.size());
        // subList(0, 4) covers indices 0 to 3; each game link must be consumed by the client,
        // returning true, and start the game center.
        for (String link : links.subList(0, 4)) {
            assertTrue(link, link.startsWith("youzu://gameform"));
            assertTrue(client.shouldOverrideUrlLoading(banner, link));
            assertEquals(GameCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        assertTrue(client.shouldOverrideUrlLoading(banner, links.get(4)));
        Intent visitors = nextStarted();
        // The last link reopens the main screen with runto 2 and childrunto 2, the same extras
        // openFind uses, which lands on the visitors page.
        assertEquals(MainActivity.class.getName(), visitors.getComponent().getClassName());
        assertEquals(2, visitors.getIntExtra("runto", -1));
        assertEquals(2, visitors.getIntExtra("childrunto", -1));
    }

    @Test
    public void companionsListShowsAMasterWhoseRowOpensTheChatAndTheSortPopupReloadsIt() {
        // Logged in as user 13, so the listed master is someone else and a row click opens a chat
        // rather than the own-row toast.
        loggedIn("13800000013", "abc12345", "1");
        MainActivity main = openFind(0);
        final View page = page(main, FindRecommendFragment.class).getView();
        final RecyclerView list = page.findViewById(R.id.recycler);
        idleUntil(() -> list.getChildCount() == 1);
        List<String> row = texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains("小鹿"));
        // The row shows price, order count, rating and review count, and skill, each as a separate
        // TextView text.
        assertTrue(row.toString(), row.contains("￥15起"));
        assertTrue(row.toString(), row.contains("接单:6  评分:4.8  评价:5条"));
        assertTrue(row.toString(), row.contains("荒野求生"));

        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals("youzu12", chatOpened());

        // After a choice, the popup must close, the cover must hide again, and the sift label must
        // show the chosen order.
        PopupWindow popup = sort(page, R.id.rb_shangfen);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.cover).getVisibility());
        assertEquals("包上分", ((TextView) page.findViewById(R.id.tv_sift)).getText().toString());
        idleUntil(() -> list.getChildCount() == 0);  // 小鹿's skill is not a rank-boosting one

        // Switching to the other order reloads the list and brings the row back.
        sort(page, R.id.rb_haopin);
        idleUntil(() -> list.getChildCount() == 1);
    }

    @Test
    public void ownRowSaysSoAndAReloadThatFailsEmptiesTheList() {
        // Logged in as user 12, who is the one listed master, so the row is the user's own.
        loggedIn("13800000012", "123456", "1");
        MainActivity main = openFind(0);
        View page = page(main, FindRecommendFragment.class).getView();
        final RecyclerView list = page.findViewById(R.id.recycler);
        idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals("不能咨询自己哟~", ShadowToast.getTextOfLatestToast());

        Prefs.putString("token", "ended");  // the session is gone: the list answers "300"
        // A downward drag of 300 pixels pulls the refresh layout; with the failing reply, both the
        // shown rows and the adapter's item count must drop to zero.
        drag(page.findViewById(R.id.refreshLayout), 300);
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Opens the sort popup from its bar and picks an order; the popup. */
    private PopupWindow sort(View page, int choice) {
        page.findViewById(R.id.ll_sift).performClick();
        // The popup shows only after the click is handled, so the test polls until the latest
        // popup is both present and showing.
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The dim cover must be visible while the popup is open.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cover).getVisibility());
        popup.getContentView().findViewById(choice).performClick();
        return popup;
    }

    /** The links of the page at url, fetched as the banner's WebView would. */
    private static List<String> links(String url) throws Exception {
        String html;
        // Read with URL.openStream, which checks no status code; an error page simply yields fewer
        // links and fails the count assertion.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> out = new ArrayList<>();
        // Takes each double-quoted href value in document order, so links.get(4) is the fifth link
        // on the page.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            out.add(m.group(1).replace("&amp;", "&"));
        }
        return out;
    }
}
