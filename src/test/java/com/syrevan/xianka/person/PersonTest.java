/*
 * Drives PersonActivity for users 12 and 13 under Robolectric, mostly logged in as 12, along with
 * ShowPhotoActivity, SkillActivity, EvaluateListActivity and MyGiftActivity reached from it. Each
 * test asserts both the rendered views and the backend State its taps changed. open builds the
 * profile and waits for the name. tab returns a fragment's view by index; the tests use 0 for
 * info, 1 for dynamics, 2 for skills and 3 for reviews. row, png and swipeUp are package-level
 * helpers that the other person tests reuse. Setup keeps only the posts whose Id begins with
 * "100".
 */
package com.syrevan.xianka.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.home.PicGalleryActivity;
import com.syrevan.xianka.ui.home.PlaceShowActivity;
import com.syrevan.xianka.ui.home.VideoPlayerActivity;
import com.syrevan.xianka.ui.mine.GiftSendFragment;
import com.syrevan.xianka.ui.mine.GiftStatisticsTest;
import com.syrevan.xianka.ui.mine.MyGiftActivity;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.EvaluateListActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.ui.person.ShowPhotoActivity;
import com.syrevan.xianka.ui.person.SkillActivity;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import backend.State;

/** A user's profile (PersonActivity) with its four tabs, the full-screen photo, a skill's page and the review list. */
public class PersonTest extends AppTestCase {

    @Before
    public void login() {
        loggedIn("13800000012", "123456", "1");
        state.news.removeIf(n -> !String.valueOf(n.get("Id")).startsWith("100")); // the profile seed's dynamics only
    }

    /** Opens the profile as PersonActivity.start does; the backend answers after the first frame, as a network does. */
    private PersonActivity open(String uid) {
        PersonActivity a;
        synchronized (state) {
            a = Robolectric.buildActivity(PersonActivity.class,
                    new Intent(app, PersonActivity.class).putExtra("userid", uid)).setup().get();
        }
        idleUntil(() -> text(a, R.id.tv_name).length() > 0);
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Indexes getFragments in the manager's order, so indexes 0 to 3 rely on all four tab
     * fragments having been added. The result is null for a fragment with no view yet.
     */
    private static View tab(PersonActivity a, int index) {
        Fragment f = a.getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    /** The laid-out row at position (scrolled to), once the list has it. */
    static View row(RecyclerView list, int position) {
        // First waits until the adapter holds more than position items, because scrolling to a
        // position that does not exist yet would not bring it on screen. Then scrolls, and waits
        // for the holder, which exists only once the row is laid out.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // A one-element array lets the lambda pass the found view out.
        View[] row = new View[1];
        idleUntil(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            row[0] = h == null ? null : h.itemView;
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void profileShowsTheUserAndFollowsThenUnfollows() {
        // Viewing user 13 as user 12 hides tv_edit. The banner must hold 3 items before its view
        // types are read.
        PersonActivity a = open("13");

        assertEquals("阿杰", text(a, R.id.tv_name));
        assertEquals("粉丝:1", text(a, R.id.tv_fans_num));
        assertEquals("离线", text(a, R.id.tv_online_time));
        assertEquals(View.GONE, a.findViewById(R.id.tv_edit).getVisibility());
        RecyclerView banner = a.findViewById(R.id.top_banner);
        idleUntil(() -> banner.getAdapter().getItemCount() == 3);
        assertEquals(2, banner.getAdapter().getItemViewType(0)); // the video comes first, then the photos
        assertEquals(1, banner.getAdapter().getItemViewType(1));

        // Following through tv_follow and unfollowing through tv_bar_follow both change the same
        // label and the same "12>13" key, each with its own toast.
        a.findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> "已关注".equals(text(a, R.id.tv_follow)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(state.follows.contains("12>13"));

        a.findViewById(R.id.tv_bar_follow).performClick();
        idleUntil(() -> "+关注".equals(text(a, R.id.tv_follow)));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(state.follows.contains("12>13"));
    }

    @Test
    public void shareOpensTheDialogAndCopiesTheProfileLink() {
        PersonActivity a = open("13");

        // ll_link copies the backend base URL plus share/person/?userid=13 and toasts.
        a.findViewById(R.id.iv_more).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ll_link).performClick();

        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.baseUrl() + "share/person/?userid=13", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatOpensThePrivateConversationAndOwnProfileOpensEditing() {
        PersonActivity other = open("13");
        // Chat starts an intent whose data carries targetId "youzu13" and the nickname as title,
        // and finishes the profile.
        other.findViewById(R.id.tv_chat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("youzu13", chat.getData().getQueryParameter("targetId"));
        assertEquals("阿杰", chat.getData().getQueryParameter("title"));
        assertTrue(other.isFinishing());

        // On the own profile the follow button is GONE. tv_edit starts EditPersonActivity and also
        // finishes the profile.
        PersonActivity mine = open("12");
        assertEquals(View.GONE, mine.findViewById(R.id.tv_follow).getVisibility());
        mine.findViewById(R.id.tv_edit).performClick();
        assertEquals(EditPersonActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void giftFromTheDynamicsTabIsPaidInCoinsAndSentAsAMessage() {
        // The gift goes out as an IM message, so the client is connected before the profile opens.
        RongIM.connect(Prefs.getString("im_token"), null);
        idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        PersonActivity a = open("13");
        View post = row(tab(a, 1).findViewById(R.id.recycler), 0);

        post.findViewById(R.id.tv_gift).performClick(); // the first tap fetches the gift list
        idleUntil(() -> CacheManager.getInstance(app).get("cache_giftlist") != null);
        // With the list now cached, the second tap opens GiftDialog.
        post.findViewById(R.id.tv_gift).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof GiftDialog);
        RecyclerView gifts = picker.findViewById(R.id.recycler);
        // Picks the gift by its name label, not by position, and scrolls each cell into view
        // through row.
        for (int i = 0; i < gifts.getAdapter().getItemCount(); i++) {
            View cell = row(gifts, i);
            if ("咖啡".equals(text(cell, R.id.tv_gift_name))) {
                cell.findViewById(R.id.ll_item).performClick();
                break;
            }
        }
        picker.findViewById(R.id.tv_send).performClick();

        State.User me = state.byId("12");
        // User 12's coins fall to 115.0 after paying. The message appears in user 13's private
        // history for target youzu12.
        idleUntil(() -> me.cafecoin == 115.0);
        int type = Conversation.ConversationType.PRIVATE.getValue();
        idleUntil(() -> !state.imHistory(state.byId("13"), type, "youzu12", 0, 0).isEmpty());
        State.Msg gift = state.imHistory(state.byId("13"), type, "youzu12", 0, 0).get(0);
        assertEquals("app:gift", gift.objectname);
        assertTrue(gift.content.contains("咖啡"));

        // My gifts counts it with the seeded two, and the coin history has its line
        MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        RecyclerView sent = GiftStatisticsTest.page(mine, GiftSendFragment.class).findViewById(R.id.recycler);
        // Waits for exactly one row on the sent page, then reads its count label.
        idleUntil(() -> sent.getAdapter() != null && sent.getAdapter().getItemCount() == 1);
        assertEquals("X3", text(row(sent, 0), R.id.tv_gift_price));
        assertEquals("送出礼物", state.records(me, "virtual", null).get(0).title);
    }

    @Test
    public void giftWithTooFewCoinsOpensTheQuickTopUp() {
        // Logs in again as user 14, whose coins stay 0. Sending the first gift opens PayDialog
        // with the shortfall title, and no coins are taken.
        loggedIn("13800000014", "pass6789", "0");
        PersonActivity a = open("13");
        View post = row(tab(a, 1).findViewById(R.id.recycler), 0);
        post.findViewById(R.id.tv_gift).performClick();
        idleUntil(() -> CacheManager.getInstance(app).get("cache_giftlist") != null);
        post.findViewById(R.id.tv_gift).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        row(picker.findViewById(R.id.recycler), 0).findViewById(R.id.ll_item).performClick();
        picker.findViewById(R.id.tv_send).performClick();

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.do_title) != null);
        assertEquals("咖币不足哦，无法送礼", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.do_title));
        assertEquals(0.0, state.byId("14").cafecoin, 0);
    }

    @Test
    public void ownDynamicsRefuseFollowingGiftingAndConsultingOneself() {
        // On the own dynamics each action toasts at once and sends nothing, so the toasts are read
        // with no wait. The last check covers any follow key beginning "12>12".
        PersonActivity a = open("12");
        View post = row(tab(a, 1).findViewById(R.id.recycler), 0);
        assertEquals("荒野求生", text(post, R.id.tv_game)); // the skill the post names

        post.findViewById(R.id.ll_skill).performClick();
        assertEquals("不能咨询自己", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.tv_follow).performClick();
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.tv_gift).performClick();
        assertEquals("不能给自己送礼", ShadowToast.getTextOfLatestToast());
        assertTrue(state.follows.stream().noneMatch(f -> f.startsWith("12>12")));
    }

    @Test
    public void infoTabDescribesTheUserAndCopiesTheId() {
        PersonActivity a = open("13");
        View info = tab(a, 0);

        // Labels use full-width colons. Only the start and end of tv_describe are fixed, and the
        // middle is left unchecked.
        assertEquals("昵称：阿杰", text(info, R.id.tv_nickname));
        assertEquals("ID：13", text(info, R.id.tv_id));
        assertEquals("位置：上海", text(info, R.id.tv_location));
        assertTrue(text(info, R.id.tv_describe).startsWith("来自上海,"));
        assertTrue(text(info, R.id.tv_describe).endsWith("男生,"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_vip).getVisibility());
        // ll_vip shows for user 13, and tv_copy_id puts the bare id on the clipboard.
        info.findViewById(R.id.tv_copy_id).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dynamicsTabLikesFollowsAndOpensPicturesVideoAndPlace() {
        PersonActivity a = open("13");
        RecyclerView list = tab(a, 1).findViewById(R.id.recycler);
        // Likes post 1001, stored under the key "12>1001".
        row(list, 0).findViewById(R.id.iv_fabulous).performClick();
        idleUntil(() -> "1".equals(text(row(list, 0), R.id.tv_fabulous)));
        assertTrue(state.likes.contains("12>1001"));

        // Following from a post row also flips the header's tv_follow. The wait ends when row 1's
        // fl_share shows, and then both effects are checked.
        row(list, 0).findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> row(list, 1).findViewById(R.id.fl_share).getVisibility() == View.VISIBLE);
        assertTrue(state.follows.contains("12>13"));
        assertEquals("已关注", text(a, R.id.tv_follow));

        // The first nine-grid picture starts PicGalleryActivity. Row 1's video starts
        // VideoPlayerActivity with the post's mp4 path. Row 0's location starts PlaceShowActivity
        // with the value in lnglat.
        ViewGroup grid = row(list, 0).findViewById(R.id.nineGrid);
        grid.getChildAt(0).performClick();
        assertEquals(PicGalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(list, 1).findViewById(R.id.video).performClick();
        Intent video = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://img.example/news/1002.mp4", video.getStringExtra("path"));
        row(list, 0).findViewById(R.id.tv_location).performClick();
        Intent place = nextStarted();
        assertEquals(PlaceShowActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("121.47,31.23", place.getStringExtra("lnglat"));
    }

    @Test
    public void dynamicsTabLoadsTheNextPageAndStopsAtTheLast() {
        // Adds ten posts for user 13 with ids 900 to 909. They are added after setup's trim, so
        // they stay. Dates run 2025-04-01 to 09, and i=9 wraps back to day 1.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("Id", "90" + i);
            n.put("Userid", "13");
            n.put("Type", "1");
            n.put("Title", "第" + i + "条");
            n.put("Datetime", "2025-04-0" + (i % 9 + 1) + " 12:00:00");
            n.put("Contentinfo", new ArrayList<>());
            state.news.add(n);
        }
        PersonActivity a = open("13");
        View tab = tab(a, 1);
        RecyclerView list = tab.findViewById(R.id.recycler);
        // Row 9 must load before the pull. The pull then brings the list to 12, its seeded posts
        // plus the ten.
        row(list, 9);

        swipeUp(tab.findViewById(R.id.refreshlayout));
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        // Child 2 of the refresh layout is taken as the load-more footer, which stays GONE once
        // the last page has arrived.
        View footer = ((ViewGroup) tab.findViewById(R.id.refreshlayout)).getChildAt(2);
        assertEquals(View.GONE, footer.getVisibility());
        swipeUp(tab.findViewById(R.id.refreshlayout));
        assertEquals(View.GONE, footer.getVisibility()); // no third page is asked for
    }

    /** A finger pulling the list up past its end. */
    static void swipeUp(View v) {
        // Starts at the centre, moves up 40px every 10ms five times, then lifts 200px above the
        // start at t+60. On an 800px-tall view the finger goes from y=400 to y=200.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void dynamicsTabOfAnUnknownPostTypeShowsTheOthers() {
        // A Type "3" post dated 2025-05-01 takes row 0. The check is that row 1 still shows the
        // next seeded post's text.
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("Id", "999");
        n.put("Userid", "13");
        n.put("Type", "3");
        n.put("Title", "投票");
        n.put("Datetime", "2025-05-01 12:00:00");
        state.news.add(n);
        PersonActivity a = open("13");
        RecyclerView list = tab(a, 1).findViewById(R.id.recycler);

        row(list, 0);
        assertEquals("#今日开黑#今晚开黑，来两个", text(row(list, 1), R.id.expandable_text));
    }

    @Test
    public void skillsTabShowsTheSkillsThenRecommendedCompanions() {
        PersonActivity a = open("13");
        RecyclerView list = tab(a, 2).findViewById(R.id.recycler);
        row(list, 3); // both the skills and the recommended companions have arrived

        // Rows 0 and 1 are user 13's skills. tv_info puts a space after each field, hence the
        // trailing space.
        View first = row(list, 0);
        assertEquals("王国竞技", text(first, R.id.tv_title));
        assertEquals("微信区 射手 辅助 游戏辅助 ", text(first, R.id.tv_info));
        assertEquals("狼人夜话", text(row(list, 1), R.id.tv_title));
        View card = row(list, 3); // after the title row: companions taking orders
        assertEquals("小鹿", text(card, R.id.tv_name));
        assertEquals("评分：0  接单量0", text(card, R.id.tv_score));
        // The recommended companion is user 12, the viewer, so consulting is refused and no
        // activity starts. Hire on row 0 opens the chat with youzu13.
        card.findViewById(R.id.fl_skill).performClick();
        assertEquals("不能咨询自己", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        row(list, 0).findViewById(R.id.tv_hire).performClick();
        assertEquals("youzu13", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void skillsTabOnTheOwnPageHidesHireAndConsultsACompanion() {
        // As user 13 on the own page, hire is GONE, and the recommended card at row 3 opens the
        // chat with youzu12.
        loggedIn("13800000013", "abc12345", "1");
        PersonActivity a = open("13");
        RecyclerView list = tab(a, 2).findViewById(R.id.recycler);

        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_hire).getVisibility());
        row(list, 3).findViewById(R.id.fl_skill).performClick();
        assertEquals("youzu12", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void reviewsTabBlursAnonymousReviewers() {
        PersonActivity a = open("13");
        RecyclerView list = tab(a, 3).findViewById(R.id.recycler);

        // Row 0 is a named five-star review. Row 1's reviewer shows 匿名 in place of a name.
        View named = row(list, 0);
        assertEquals("小鹿", text(named, R.id.iv_evaluate_name));
        assertEquals("技术好，很耐心", text(named, R.id.tv_evaluate_content));
        assertEquals(5f, ((android.widget.RatingBar) named.findViewById(R.id.evaluate_rating)).getRating(), 0);
        assertEquals("匿名", text(row(list, 1), R.id.iv_evaluate_name));
    }

    @Test
    public void bannerPhotoOpensFullScreen() {
        PersonActivity a = open("13");
        RecyclerView banner = a.findViewById(R.id.top_banner);

        // Banner row 1 is the first photo, after the video. It starts ShowPhotoActivity with that
        // photo's URL.
        row(banner, 1).findViewById(R.id.iv_pic).performClick();
        Intent show = nextStarted();
        assertEquals(ShowPhotoActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("https://img.example/photo/13-1.png", show.getStringExtra("path"));

        // The seeded URL is on img.example, not the test backend. A real PNG is therefore saved on
        // the backend and put in the path extra, so the load succeeds: the spinner hides and no
        // toast appears.
        String url = backend.fileUrl(state.saveFile(png(), ".png"));
        ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show.putExtra("path", url)).setup().get();
        idleUntil(() -> photo.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenPhotoThatFailsToLoadSaysSo() {
        // A missing.png path under the backend's files/ fails to load. The spinner still hides,
        // and 加载失败 is toasted.
        Intent show = new Intent(app, ShowPhotoActivity.class).putExtra("path", backend.baseUrl() + "files/missing.png");
        ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();

        idleUntil(() -> photo.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skillPageOffersTheOrderFollowsAndLeadsToTheReviewList() {
        // SkillActivity for user 13's skill 101 is built directly. Its reviews row's more link
        // starts EvaluateListActivity, whose list is empty right after setup.
        Intent i = new Intent(app, SkillActivity.class).putExtra("userid", "13").putExtra("skillid", "101");
        SkillActivity skill = Robolectric.buildActivity(SkillActivity.class, i).setup().get();
        assertEquals("立即下单", text(skill, R.id.tv_hire));

        skill.findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> "已关注".equals(text(skill, R.id.tv_follow)));
        assertTrue(state.follows.contains("12>13"));

        row(skill.findViewById(R.id.recycler), 0).findViewById(R.id.tv_evaluate_more).performClick();
        Intent more = nextStarted();
        assertEquals(EvaluateListActivity.class.getName(), more.getComponent().getClassName());
        EvaluateListActivity reviews = Robolectric.buildActivity(EvaluateListActivity.class, more).setup().get();
        assertEquals(0, ((RecyclerView) reviews.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** A small real PNG (a 2x2 red square). */
    static byte[] png() {
        // Compresses the bitmap to PNG in memory, so uploads and image loads get real image bytes.
        // The quality argument of 100 has no effect on lossless PNG.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFF0000);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
