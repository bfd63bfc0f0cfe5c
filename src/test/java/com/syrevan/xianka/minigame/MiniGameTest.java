/*
 * Robolectric tests cover the mini-game SDK as reached through links in the Find tab's banner
 * WebView. Before each test the SDK is pointed at the test backend and its account singleton is
 * cleared. findBanner logs in and locates the banner. follow hands a link to the banner's
 * WebViewClient and builds the GameCenterActivity it starts. play taps a game with storage already
 * granted and builds the H5GameActivity. The tests check list sizes per link, the permission step
 * and JavaScript bridge, the recent-play row, ads with no fill, guest login and token refresh,
 * account restore and the game's more menu.
 */
package com.syrevan.xianka.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.activity.BaseGameJs;
import com.cmcm.cmgame.activity.GameCenterActivity;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.cmcm.cmgame.activity.RecentPlayActivity;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.DebugUtils;
import com.cmcm.cmgame.view.CmGameRecentPlayView;
import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.FindFragment;
import com.syrevan.xianka.ui.find.FindRecommendFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The mini-game SDK as the Find banner reaches it, against the backend's /xyx_sdk/ paths. */
public class MiniGameTest extends AppTestCase {

    @Before
    public void pointTheSdkAtTheBackend() throws Exception {
        // The base URL is set before any SDK screen loads, so game lists and logins go to the
        // backend.
        AppUtils.setBaseUrl(backend.baseUrl());
        // The SDK account is a process-wide singleton: each test starts without an SDK login.
        Field userInfo = AccountManager.class.getDeclaredField("userInfo");
        userInfo.setAccessible(true);
        // Nulling userInfo makes isLogin false. Without this, a login left over from an earlier
        // test would satisfy the isLogin waits at once. The restore test calls this method again
        // to mimic a fresh install.
        userInfo.set(AccountManager.getInstance(), null);
    }

    /** The Find tab's banner, as a logged-in user sees it. */
    private WebView findBanner() {
        loggedIn("13800000012", "123456", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tab and idling the main looper lets the Find fragments attach before the
        // search below.
        main.findViewById(R.id.tab_find).performClick();
        ShadowLooper.idleMainLooper();
        // The banner sits in FindRecommendFragment, a child fragment of FindFragment, so both
        // fragment managers are walked.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof FindRecommendFragment) {
                        return child.getView().findViewById(R.id.banner);
                    }
                }
            }
        }
        // Reached only when neither fragment is attached.
        throw new AssertionError("no Find banner");
    }

    /** Follows a banner link and opens the screen it starts, its games loaded. */
    private GameCenterActivity follow(WebView banner, String link) {
        // A true return means the youzu link is handled by the app instead of being loaded. The
        // screen it starts is then read from the next started intent.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link));
        Intent next = nextStarted();
        assertEquals(GameCenterActivity.class.getName(), next.getComponent().getClassName());
        GameCenterActivity center = Robolectric.buildActivity(GameCenterActivity.class, next).setup().get();
        // The list loads from the backend, so the screen is returned only once it has items.
        idleUntil(() -> games(center).getAdapter().getItemCount() > 0);
        return center;
    }

    private static RecyclerView games(Activity screen) {
        return screen.findViewById(R.id.cmgame_sdk_game_list);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.cmgame_sdk_title)).getText().toString();
    }

    private static View item(RecyclerView list, int position) {
        // A fixed 1080 by 1920 measure and layout pass makes the list create its view holders.
        // Without it, findViewHolderForAdapterPosition can give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a game of the list with storage granted (no permission step) and opens the game screen. */
    private H5GameActivity play(GameCenterActivity center, int position) {
        // Granting storage before the tap makes the SDK start the game directly instead of the
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        item(games(center), position).performClick();
        Intent next = nextStarted();
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
    }

    private static BaseGameJs bridge(H5GameActivity game) {
        WebView web = game.findViewById(R.id.cmgame_sdk_web_view);
        // Pages reach the bridge under the name GameJs, so this is the object a game page calls.
        return (BaseGameJs) shadowOf(web).getJavascriptInterface("GameJs");
    }

    @Test
    public void eachFindBannerGameLinkOpensItsPage() {
        WebView banner = findBanner();

        // Each link opens its own titled list: 2 games for challenge, 1 for welfare, 1 for lottery
        // and 4 for the full list.
        GameCenterActivity challenge = follow(banner, "youzu://gameform?type=tiaozhan");
        assertEquals("挑战", title(challenge));
        assertEquals(2, games(challenge).getAdapter().getItemCount());
        GameCenterActivity welfare = follow(banner, "youzu://gameform?type=fuli");
        assertEquals("福利", title(welfare));
        assertEquals(1, games(welfare).getAdapter().getItemCount());
        GameCenterActivity lottery = follow(banner, "youzu://gameform?type=choujiang");
        assertEquals("抽奖", title(lottery));
        assertEquals(1, games(lottery).getAdapter().getItemCount());
        GameCenterActivity more = follow(banner, "youzu://gameform?type=gengduo");
        assertEquals("全部游戏", title(more));
        assertEquals(4, games(more).getAdapter().getItemCount());
    }

    @Test
    public void launchingAGameAsksPermissionOnceThenLoadsItsPageWithTheBridge() {
        GameCenterActivity center = follow(findBanner(), "youzu://gameform?type=tiaozhan");
        // The wait lets the SDK login finish, so the bridge's user info below has a uid.
        idleUntil(() -> AccountManager.getInstance().isLogin());

        // Storage is not granted here, so tapping the game at position 1 first starts the
        // permission screen.
        item(games(center), 1).performClick();
        Intent ask = nextStarted();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        PermissionRequestActivity permission = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Even a denied request with code 1 closes the permission screen, and the game screen is
        // started next.
        permission.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());

        Intent next = nextStarted();
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
        WebView web = game.findViewById(R.id.cmgame_sdk_web_view);
        // Position 1 of the challenge list is g103, whose page URL is the one loaded.
        assertEquals("https://h5.example/minigame/g103/index.html", shadowOf(web).getLastLoadedUrl());
        BaseGameJs js = bridge(game);
        // The game list is a JSON array of all four ids. An unknown id yields an empty name.
        assertEquals("[\"g101\",\"g102\",\"g103\",\"g104\"]", js.getGameList());
        assertEquals("消消乐", js.getGameNameByID("g102"));
        assertEquals("", js.getGameNameByID("g999"));
        assertEquals("xianka", js.getAppId());
        assertTrue(js.isShowReward());
        assertFalse(js.isShowVip());
        // The user info must carry the same uid the SDK account holds.
        assertTrue(js.getUserInfo().contains("\"uid\":" + AccountManager.getInstance().getUid()));
        assertTrue(js.getDeviceInfo().contains("\"app_id\":\"xianka\""));

        // The page opens another game: the permission was answered, so the game starts at once.
        js.openGameById("g101");
        Intent other = nextStarted();
        assertEquals(H5GameActivity.class.getName(), other.getComponent().getClassName());
        // Recent games are newest first: g101 just opened, then g103.
        assertEquals("g101", GameManager.getRecentPlayGames().get(0).getGameId());
        assertEquals("g103", GameManager.getRecentPlayGames().get(1).getGameId());
    }

    @Test
    public void recentPlayRowShowsPlayedGamesAndItsMoreButtonListsThem() {
        WebView banner = findBanner();
        GameCenterActivity welfare = follow(banner, "youzu://gameform?type=fuli");
        // With nothing played yet, the recent row on the welfare page is hidden.
        CmGameRecentPlayView row = findRecentRow(welfare);
        assertEquals(View.GONE, row.getVisibility());

        play(welfare, 0);
        // Playing a game makes the row show, with 消消乐 as its first item.
        idleUntil(() -> row.getVisibility() == View.VISIBLE);
        RecyclerView recent = row.findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
        assertEquals(5, recent.getAdapter().getItemCount());
        assertEquals("消消乐", ((TextView) item(recent, 0).findViewById(R.id.game_name_tv)).getText().toString());

        // The row's more button opens the full recent list, which holds the one game played.
        row.findViewById(R.id.cmgame_sdk_recent_play_more_btn).performClick();
        Intent next = nextStarted();
        assertEquals(RecentPlayActivity.class.getName(), next.getComponent().getClassName());
        RecentPlayActivity all = Robolectric.buildActivity(RecentPlayActivity.class, next).setup().get();
        assertEquals(1, games(all).getAdapter().getItemCount());

        GameCenterActivity lottery = follow(banner, "youzu://gameform?type=choujiang");
        // The lottery page's header has no recent row at all.
        assertNull(findRecentRow(lottery));
    }

    private static CmGameRecentPlayView findRecentRow(Activity screen) {
        android.view.ViewGroup header = screen.findViewById(R.id.cmgame_sdk_header);
        // Only the header's direct children are searched.
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof CmGameRecentPlayView) {
                return (CmGameRecentPlayView) header.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void adsWithNoFillFallBackToTheCodesOwnAnswers() {
        GameCenterActivity center = follow(findBanner(), "youzu://gameform?type=gengduo");
        H5GameActivity game = play(center, 0);
        // Idling lets the ad requests answer before any ad state is checked.
        ShadowLooper.idleMainLooper();
        // The game list's feed ad: none, so its space stays hidden.
        assertEquals(View.GONE, center.findViewById(R.id.cmgame_sdk_list_ad_container).getVisibility());

        // GDT answered "no ad": its banner and interstitial say so rather than claim an ad pending.
        assertFalse(GameManager.getGameAd().showBannerAd());
        assertFalse(GameManager.getGameAd().showInteractionAd());

        // The cast to H5GameActivity.GameJs reaches the ad methods the page can call.
        H5GameActivity.GameJs js = (H5GameActivity.GameJs) bridge(game);
        // With no fill, the reward ad shows a toast, and the banner and interstitial containers
        // stay hidden.
        js.showRewardAd();
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
        js.showBannerAd();
        assertEquals(View.GONE, game.findViewById(R.id.cmgame_sdk_banner_container).getVisibility());
        js.showInteractionAd();
        assertEquals(View.GONE, game.findViewById(R.id.cmgame_sdk_interaction_container).getVisibility());

        // Leaving: no exit ad to show, so back closes the game.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(View.GONE, game.findViewById(R.id.cmgame_sdk_exit_ad_container).getVisibility());
    }

    @Test
    public void sdkAccountLogsInAsGuestThenRefreshesItsTokenOncePerDay() {
        GameCenterActivity center = follow(findBanner(), "youzu://gameform?type=tiaozhan");
        // Opening the game center logs the SDK in as a guest. The uid is checked only against its
        // lower bound.
        idleUntil(() -> AccountManager.getInstance().isLogin());
        long uid = AccountManager.getInstance().getUid();
        String guestToken = AccountManager.getInstance().getToken();
        assertTrue(uid >= 100001);

        // The first game launched refreshes the token while keeping the uid.
        play(center, 0);
        idleUntil(() -> !guestToken.equals(AccountManager.getInstance().getToken()));
        String refreshed = AccountManager.getInstance().getToken();
        assertEquals(uid, AccountManager.getInstance().getUid());

        // A second game the same day keeps the token.
        play(center, 1);
        // Waiting 500 ms gives any second refresh time to happen before the token is compared.
        idleFor(500);
        assertEquals(refreshed, AccountManager.getInstance().getToken());
    }

    @Test
    public void anotherInstallRestoresTheSameAccountByItsPayload() throws Exception {
        follow(findBanner(), "youzu://gameform?type=fuli");
        idleUntil(() -> AccountManager.getInstance().isLogin());
        long uid = AccountManager.getInstance().getUid();
        String token = AccountManager.getInstance().getToken();

        // A new install on another device keeps only the restore payload.
        pointTheSdkAtTheBackend();
        DebugUtils.putString("key_biz_token_cache", "");
        DebugUtils.putString("key_device_id", "");
        AccountManager.getInstance().autoLogin();
        idleUntil(() -> AccountManager.getInstance().isLogin());
        assertEquals(uid, AccountManager.getInstance().getUid());
        assertNotEquals(token, AccountManager.getInstance().getToken());
    }

    @Test
    public void moreMenuRefreshesTheGameOrTakesFeedback() {
        H5GameActivity game = play(follow(findBanner(), "youzu://gameform?type=fuli"), 0);
        WebView web = game.findViewById(R.id.cmgame_sdk_web_view);

        game.findViewById(R.id.cmgame_sdk_more_btn).performClick();
        // The more button shows a popup, read back as the latest popup window.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.cmgame_sdk_item_refresh).performClick();
        assertFalse(menu.isShowing());
        // Refresh closes the menu and reloads the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        game.findViewById(R.id.cmgame_sdk_more_btn).performClick();
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        // Feedback also closes the menu and thanks the user with a toast.
        again.getContentView().findViewById(R.id.cmgame_sdk_item_feedback).performClick();
        assertFalse(again.isShowing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    private static void idleFor(long ms) {
        // The wait follows wall-clock time, not the looper clock. For example, ms 500 keeps idling
        // until 500 ms of real time have passed.
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
