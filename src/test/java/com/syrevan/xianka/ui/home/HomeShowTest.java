/*
 * Drives the Home tab's show page under Robolectric as seeded user 12, using the HomeTestCase
 * helpers. main() opens the main screen once the wallet, gifts and products have arrived, and
 * item, textsOf and feed find views by the texts they show. Each test waits with idleUntil for the
 * backend's asynchronous replies before asserting. It then taps views and reads the next started
 * intent, the latest dialog or toast, or the backend state the tap changed. A label's list is
 * reached through the child fragment whose HomePage argument carries that label's name, so the
 * label's page must be laid out before it can be read.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;

/** The Home tab's show page (J3): topics, one tab per home label, and each label's feed. */
public class HomeShowTest extends HomeTestCase {

    @Test
    public void showPageHasTopicsOneTabPerLabelAndTheFocusPageRecommends() {
        MainActivity main = main();
        View root = fragment(main, HomeShowFragment.class).getView();
        RecyclerView topics = root.findViewById(R.id.recycler_topic);
        ViewPager pager = root.findViewById(R.id.view_pager);
        // Both adapters are set only after the backend's replies arrive, so reading titles or
        // texts before this would hit a null adapter.
        idleUntil(() -> topics.getAdapter() != null && pager.getAdapter() != null);
        // textsOf joins the visible texts of every laid-out item in adapter order, so equality
        // here checks the topic order and that each topic item shows a single text.
        assertEquals(Arrays.asList("今日开黑", "晒战绩", "找队友", "新手求带"), textsOf(topics));
        List<String> tabs = new ArrayList<>();
        // Titles come from the pager adapter rather than from tab views, so the order checked is
        // the page order.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("关注", "最新", "视频"), tabs);

        // Tapping a topic starts TopicActivity with the topic id and its join count as string
        // extras; nextStarted returns that intent.
        item(topics, "今日开黑").performClick();
        Intent topic = nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("topicid"));
        assertEquals("129", topic.getStringExtra("join"));

        // nobody followed yet: the focus page offers the companions, and following one fills it
        RecyclerView focus = feed(main, "关注");
        // The recommend block with its refresh chip appears once the focus feed has loaded while
        // user 12 follows nobody.
        idleUntil(() -> textsOf(focus).contains("换一批"));
        // The companion cards live in a nested list inside that block's item, which is found by
        // the chip text.
        View cards = item(focus, "换一批").findViewById(R.id.recyclerview_recommend);
        assertTrue(textsOf((RecyclerView) cards).containsAll(Arrays.asList("阿杰", "王国竞技", "关注")));
        // Following user 13 from the card must both remove the block and send a broadcast with
        // action follow; the test waits for both before pulling.
        item((RecyclerView) cards, "阿杰").findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> !textsOf(focus).contains("换一批"));
        idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "follow".equals(i.getAction())));
        // The pull reloads the focus feed, which must now hold the followed user's post and still
        // leave out user 12's own post, the one the gift test shows cannot receive gifts.
        pullToRefresh(root.findViewById(R.id.refreshLayout));
        idleUntil(() -> textsOf(focus).contains("夜跑打卡"));
        assertFalse(textsOf(focus).contains("#晒战绩#今天的晚霞"));
    }

    @Test
    public void pullWhileNoLabelPageIsShownJustSpringsBack() {
        // state is changed only while holding its monitor, as openSkill also does, because the
        // backend reads it while serving requests.
        synchronized (state) {
            state.labels.clear();
        }
        // With no labels the pager never receives an adapter, and only the topic list is shown.
        View root = fragment(main(), HomeShowFragment.class).getView();
        RecyclerView topics = root.findViewById(R.id.recycler_topic);
        idleUntil(() -> topics.getAdapter() != null);
        pullToRefresh(root.findViewById(R.id.refreshLayout));
        // The pull moves the topics' parent down; with no label page to refresh, it must return to
        // zero by itself.
        View content = (View) topics.getParent();
        assertTrue(content.getTranslationY() > 0);
        idleUntil(() -> content.getTranslationY() == 0);
        assertNull(((ViewPager) root.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void recommendCardDeleteTappedTwiceRemovesItOnce() {
        MainActivity main = main();
        RecyclerView focus = feed(main, "关注");
        idleUntil(() -> textsOf(focus).contains("换一批"));
        View card = item((RecyclerView) item(focus, "换一批").findViewById(R.id.recyclerview_recommend), "阿杰");
        card.findViewById(R.id.iv_delete).performClick();
        card.findViewById(R.id.iv_delete).performClick();
        idleUntil(() -> !textsOf(focus).contains("阿杰"));
    }

    @Test
    public void labelFeedFollowsSharesAndLikes() {
        MainActivity main = main();
        RecyclerView feed = feed(main, "最新");
        // The latest label's first page holds ten dynamics, and the tall test screen lays all of
        // them out so that item can find any of them by text.
        idleUntil(() -> feed.getAdapter().getItemCount() == 10);
        View run = item(feed, "夜跑打卡");
        // Another user's post shows the follow button; after following, the share area takes its
        // place and the follow area is gone.
        assertEquals(View.VISIBLE, run.findViewById(R.id.fl_follow).getVisibility());
        run.findViewById(R.id.tv_follow).performClick();
        idleUntil(() -> item(feed, "夜跑打卡").findViewById(R.id.fl_share).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item(feed, "夜跑打卡").findViewById(R.id.fl_follow).getVisibility());

        // Share opens a ShareDialog, and its copy-link entry puts the share URL for the post's
        // author, user 13, on the clipboard.
        item(feed, "夜跑打卡").findViewById(R.id.tv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_link).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(backend.baseUrl() + "share/news/?userid=13", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // No WeChat app is installed on the test device, so the WeChat entry only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // A like raises the post's count from 0 to 1, read back from the item as it is laid out
        // again.
        item(feed, "夜跑打卡").findViewById(R.id.iv_fabulous).performClick();
        idleUntil(() -> ((TextView) item(feed, "夜跑打卡").findViewById(R.id.tv_fabulous)).getText().toString().equals("1"));
        // the video label shows the video dynamics only, as a grid
        RecyclerView videos = feed(main, "视频");
        // The video label's feed holds exactly three items, and the highlight reel is among them.
        idleUntil(() -> videos.getAdapter().getItemCount() == 3);
        assertTrue(textsOf(videos).contains("五杀集锦"));
    }

    @Test
    public void giftIsPaidFromCoinsAndTooFewCoinsOpenTheTopUp() {
        MainActivity main = main();
        RecyclerView feed = feed(main, "最新");
        idleUntil(() -> feed.getAdapter().getItemCount() == 10);
        // The refusal to gift one's own post is asserted right after the tap, with no idling, so
        // no backend reply is involved.
        item(feed, "#晒战绩#今天的晚霞").findViewById(R.id.tv_gift).performClick();
        assertEquals("不能给自己送礼", ShadowToast.getTextOfLatestToast());

        // giftDialog taps the item's gift button and waits until a GiftDialog is both the latest
        // dialog and showing.
        GiftDialog gifts = giftDialog(feed, "夜跑打卡");
        item((RecyclerView) gifts.findViewById(R.id.recycler), "咖啡").performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        // The sender's coins are read from the backend's record of user 12. The gift is checked as
        // one IM message to youzu13, user 13's IM id.
        State.User me = state.byId("12");
        idleUntil(() -> state.imHistory(me, 1, "youzu13", -1, 0).size() == 1);
        // After the coffee, 115 coins remain, both on the backend and in the rent_money preference
        // the app keeps.
        assertEquals(115.0, me.cafecoin, 0.001);
        assertEquals(115f, Prefs.getFloat("rent_money", 0f), 0.001f);
        assertEquals("app:gift", state.imHistory(me, 1, "youzu13", -1, 0).get(0).objectname);

        gifts = giftDialog(feed, "夜跑打卡");
        // With too few coins for the castle, sending opens a PayDialog instead of charging. The
        // dialog offers top-ups of 340 and 1180 coins.
        item((RecyclerView) gifts.findViewById(R.id.recycler), "城堡").performClick();
        gifts.findViewById(R.id.tv_send).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("咖币不足哦，无法送礼", ((TextView) pay.findViewById(R.id.do_title)).getText().toString());
        assertEquals("340咖币", ((TextView) pay.findViewById(R.id.tv_pay_one1)).getText().toString());
        assertEquals("1180咖币", ((TextView) pay.findViewById(R.id.tv_pay_two1)).getText().toString());
        // neither payment app is installed: Alipay is not offered and WeChat says so; nothing is charged
        assertEquals(View.GONE, pay.findViewById(R.id.rl_alipay).getVisibility());
        // Tapping WeChat only toasts, and the balance stays at 115 because nothing was charged.
        pay.findViewById(R.id.rl_wechat).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(115.0, me.cafecoin, 0.001);
    }

    /**
     * Opens the gift dialog of the item showing this title and returns the dialog once it is
     * shown.
     */
    private GiftDialog giftDialog(RecyclerView feed, String title) {
        item(feed, title).findViewById(R.id.tv_gift).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog && ShadowDialog.getLatestDialog().isShowing());
        return (GiftDialog) ShadowDialog.getLatestDialog();
    }

    /** The list of the show page's tab for this label, once its first page is shown. */
    private RecyclerView feed(MainActivity main, String label) {
        // The label's child fragment exists only after the pager has created its page, so the test
        // waits for it before taking its view.
        idleUntil(() -> child(main, label) != null);
        return child(main, label).getView().findViewById(R.id.recyclerview);
    }

    /**
     * Scans the show page's child fragments that have a view and matches the label against the
     * Name of the HomePage stored under key_homepage. It returns null when no shown page has that
     * label.
     */
    private static HomeChildFragment child(MainActivity main, String label) {
        for (android.support.v4.app.Fragment f : fragment(main, HomeShowFragment.class).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && label.equals(((HomePage) f.getArguments().getSerializable("key_homepage")).Name)) {
                return (HomeChildFragment) f;
            }
        }
        return null;
    }
}
