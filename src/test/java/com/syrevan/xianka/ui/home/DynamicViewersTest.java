/*
 * Opens a topic's list as user 12 and checks what a dynamic's row starts: the picture gallery from
 * its picture grid, the video player from its video, and the place screen from its place label.
 * row logs in, puts the wallet value in Prefs and connects IM with the saved token, then waits for
 * the connection and the list's rows. Each test then starts the reported intent itself. Gift
 * sending is checked against the shared backend State: the coin balance of user 12 and its IM
 * history with youzu13.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.news.AskActivity;
import com.syrevan.xianka.util.Dialog.MapSelectDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.State;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** A dynamic's picture gallery and video player (J7) and its place (J8), opened from a topic's list. */
public class DynamicViewersTest extends HomeTestCase {

    /** The gallery zooms its pictures forever: frames come only as the test's clock moves, not at once. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void galleryOfTwoPicturesTurnsItsPagesFollowsAndGifts() {
        // The first picture of this row belongs to user 13, carried as the "touserid" extra.
        View row = row("1", "#今日开黑#周末开黑来人");
        ((ViewGroup) row.findViewById(R.id.nineGrid)).getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals("13", intent.getStringExtra("touserid"));
        PicGalleryActivity gallery = start(PicGalleryActivity.class, intent);
        assertEquals("#今日开黑#周末开黑来人", ((TextView) gallery.findViewById(R.id.tv_content)).getText().toString());
        ViewPager pages = gallery.findViewById(R.id.gallery);
        // Advances at most 20 one-second steps and stops as soon as the pager passes index 1, so
        // the test does not hang on the exact moment of a page turn.
        for (int s = 0; s < 20 && pages.getCurrentItem() < 2; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // a page every 5 s, round the two pictures
        }
        assertEquals(2, pages.getCurrentItem());
        assertEquals(3, pages.getChildCount());  // pages 1, 2 and 3 are in place

        // Follow is a toggle: each tap waits for the icon to switch between the focused and
        // unfocused drawables.
        gallery.findViewById(R.id.iv_follow).performClick();
        idleUntil(() -> icon(gallery, R.id.iv_follow) == R.drawable.find_ic_focused);
        gallery.findViewById(R.id.iv_follow).performClick();
        idleUntil(() -> icon(gallery, R.id.iv_follow) == R.drawable.find_ic_focus);

        // After the 玫瑰 gift, the backend's record of user 12 holds 119 coins and one IM message to
        // youzu13 appears in its history.
        gift(gallery, "玫瑰");
        idleUntil(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
        State.User me = state.byId("12");
        assertEquals(119.0, me.cafecoin, 0.001);
        idleUntil(() -> state.imHistory(me, 1, "youzu13", -1, 0).size() == 1);
        // 城堡 is not sent: a PayDialog opens instead and the balance stays at 119.
        gift(gallery, "城堡");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(119.0, me.cafecoin, 0.001);

        // Asking starts AskActivity for user 13 and finishes the gallery.
        gallery.findViewById(R.id.iv_question).performClick();
        Intent ask = nextStarted();
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("13", ask.getStringExtra("userid"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void ownSinglePictureHidesTheSocialButtons() {
        // Topic 2's row is user 12's own dynamic with a single picture: the five social buttons
        // are hidden, and 6 s of clock leave the pager on page 0.
        View row = row("2", "#晒战绩#今天的晚霞");
        ((ViewGroup) row.findViewById(R.id.nineGrid)).getChildAt(0).performClick();
        PicGalleryActivity gallery = start(PicGalleryActivity.class, nextStarted());
        for (int id : new int[]{R.id.iv_header, R.id.iv_follow, R.id.iv_question, R.id.iv_gift, R.id.iv_chat}) {
            assertEquals(View.GONE, gallery.findViewById(id).getVisibility());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.gallery)).getCurrentItem());
    }

    @Test
    public void videoPlayerShowsThePosterAndOpensTheChat() {
        // The video row passes its file as the "path" extra; follow works as in the gallery, and
        // chat finishes the player.
        View row = row("2", "#晒战绩#五杀集锦");
        row.findViewById(R.id.video).performClick();
        Intent intent = nextStarted();
        assertEquals("https://img.example/news/3.mp4", intent.getStringExtra("path"));
        VideoPlayerActivity player = start(VideoPlayerActivity.class, intent);
        assertEquals("#晒战绩#五杀集锦", ((TextView) player.findViewById(R.id.tv_content)).getText().toString());
        player.findViewById(R.id.iv_follow).performClick();
        idleUntil(() -> icon(player, R.id.iv_follow) == R.drawable.find_ic_focused);
        player.findViewById(R.id.iv_chat).performClick();
        assertEquals("youzu13", nextChatTarget());
        assertTrue(player.isFinishing());
    }

    @Test
    public void placeScreenOffersTheInstalledNavigationApp() {
        View row = row("1", "#今日开黑#周末开黑来人");
        withText(row, "上海市静安寺").performClick();
        Intent intent = nextStarted();
        assertEquals("121.445,31.223", intent.getStringExtra("lnglat"));
        // AMap's map needs its Android native library: on the JVM the map stays empty (no tiles, no "TA" marker,
        // no route; locating reports nothing), while the screen and its buttons work
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // setup() runs the activity through create, start and resume before the dialog is checked.
        PlaceShowActivity place = Robolectric.buildActivity(PlaceShowActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);  // wifi is off: the prompt to turn it on
        ShadowDialog.getLatestDialog().dismiss();

        MapSelectDialog chooser = chooser(place);
        // Without the app installed, an entry only shows a not-installed toast and closes the
        // chooser, so chooser opens it again before each tap.
        chooser.findViewById(R.id.baidumap).performClick();
        assertEquals("您还没有安装百度地图", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isShowing());
        chooser(place).findViewById(R.id.tencentmap).performClick();
        assertEquals("您还没有安装腾讯地图", ShadowToast.getTextOfLatestToast());

        // Once this package is installed in the shadow package manager, the third entry starts a
        // route intent aimed at it; the destination swaps the lnglat extra, so "121.445,31.223"
        // becomes dlat=31.223 and dlon=121.445.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        chooser(place).findViewById(R.id.alimap).performClick();
        Intent route = shadowOf(place).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("amapuri://route/plan?"));
        assertTrue(route.getDataString(), route.getDataString().contains("&dlat=31.223&dlon=121.445&dname=上海市静安寺"));
    }

    /** A row of a topic's list, as user 12 sees it. */
    private View row(String topicId, String text) {
        loggedIn("13800000012", "123456", "1");
        Prefs.putFloat("rent_money", 120f);  // the wallet and the IM connection, as the main screen keeps them
        // Connects with the token saved in Prefs and waits for CONNECTED, so gifts and chats have
        // a live IM session.
        RongIM.connect(Prefs.getString("im_token"), null);
        idleUntil(() -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        TopicActivity topic = start(TopicActivity.class, new Intent(app, TopicActivity.class).putExtra("topicid", topicId));
        // The recycler may not be inflated yet, so the wait checks it for null before it counts
        // the rows.
        idleUntil(() -> topic.findViewById(R.id.recycler) != null
                && ((RecyclerView) topic.findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        return item((RecyclerView) topic.findViewById(R.id.recycler), text);
    }

    private static int icon(android.app.Activity a, int id) {
        // Compares icons by the resource id their drawable was created from, as recorded by
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the gift picker (a first tap without cached gifts loads them) and sends the named gift. */
    private void gift(PicGalleryActivity gallery, String name) {
        // The click sits inside the wait so it repeats until the picker shows; a single click that
        // only loaded the gifts would leave the test waiting forever.
        idleUntil(() -> {
            gallery.findViewById(R.id.iv_gift).performClick();
            return ShadowDialog.getLatestDialog() instanceof GiftDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        GiftDialog picker = (GiftDialog) ShadowDialog.getLatestDialog();
        // Selects the named gift, then sends it with tv_send.
        item((RecyclerView) picker.findViewById(R.id.recycler), name).performClick();
        picker.findViewById(R.id.tv_send).performClick();
    }

    private static MapSelectDialog chooser(PlaceShowActivity place) {
        // Each tv_open_map click shows a new chooser, returned as the latest dialog.
        place.findViewById(R.id.tv_open_map).performClick();
        return (MapSelectDialog) ShadowDialog.getLatestDialog();
    }
}
