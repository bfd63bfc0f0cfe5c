/*
 * Drives ConversationActivity for a chat with xiaolu under Robolectric: the plugin bar's gift and
 * private media pickers, the bubbles drawn for ten message types, and paid unlocking of locked
 * photos and videos. Each test seeds state first (a coin balance in Prefs and on me, plugin prices
 * in Prefs, or stored messages through receive), then opens the chat so the activity reads that
 * state when it starts. Results are checked in three places: the newest message of a type found
 * for xiaolu, the balance in both me.cafecoin and Prefs, and the dialogs, toasts and started
 * activities the shadows record. Asynchronous steps are awaited with idleUntil rather than
 * asserted at once.
 */
package com.syrevan.xianka.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.message.HelpMessage;
import com.syrevan.xianka.message.NoticeMessage;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.message.SelfIntroductionMessage;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.message.DTImageMessage;
import com.syrevan.xianka.message.TipsMessage;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.home.VideoPlayerActivity;
import com.syrevan.xianka.ui.person.ShowPhotoActivity;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

/** Jobs 3 and 4: the chat's input plugins, and the message bubbles with their locked private media. */
public class PluginsAndBubblesTest extends NewsTestCase {

    /**
     * Sends a gift from an 860-coin balance, then tries again with none. The price is read from
     * the first row's label, so if it reads 20 both balances must drop to 840. The second attempt
     * must end in PayDialog and leave the gift count at one.
     */
    @Test
    public void giftPickerChecksTheBalanceAndSendsTheGift() {
        // The balance is seeded in Prefs before the chat opens, and it must fall by the gift price
        // along with me.cafecoin.
        Prefs.putFloat("rent_money", 860f);
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        // With no "kucool" pref set, the bar includes the video call plugin; the private media
        // test sets it and expects the opposite.
        assertTrue(texts(pluginBar(chat)).contains("视频通话"));
        // the first tap fills the gift cache, the next one shows the picker
        View gift = pluginBar(chat).getChildAt(2);
        // Index 2 is the gift tile, and the same view is tapped again later.
        gift.performClick();
        // The cache key and list type must match what the picker stores, or get returns null and
        // the wait cannot succeed.
        idleUntil(() -> CacheManager.getInstance(app).get("cache_giftlist", new TypeToken<List<Object>>() {
        }.getType()) != null);
        gift.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof GiftDialog);
        // The name and price are read back from row 0's views rather than fixed, so the assertions
        // follow whatever gift list the backend serves.
        View first = row(picker.findViewById(R.id.recycler), 0);
        String title = text(first, R.id.tv_gift_name);
        // The label is a number followed by the coin unit, which is removed before parsing.
        double price = Double.parseDouble(text(first, R.id.tv_gift_price).replace("咖币", ""));
        // ll_item selects the gift, and tv_send then sends the selected one.
        first.findViewById(R.id.ll_item).performClick();
        picker.findViewById(R.id.tv_send).performClick();

        // Sending is asynchronous, so the test waits for a gift message from me to appear for
        // xiaolu before reading its fields.
        idleUntil(() -> newest(xiaolu, me.imId(), "app:gift") != null);
        assertEquals(title, fields(newest(xiaolu, me.imId(), "app:gift")).get("giftName"));
        // The in-memory balance and the Prefs copy are both checked, with a 0.001 tolerance for
        // float rounding.
        assertEquals(860 - price, me.cafecoin, 0.001);
        assertEquals(860 - price, Prefs.getFloat("rent_money", 0f), 0.001);

        // too few coins: the pay dialog instead of a gift
        me.cafecoin = 0;
        // The gift cache is already filled, so a single tap now opens the picker.
        gift.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        row(again.findViewById(R.id.recycler), 0).findViewById(R.id.ll_item).performClick();
        again.findViewById(R.id.tv_send).performClick();
        // Both conditions are polled because the title view is read right after the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.do_title) != null);
        assertEquals("咖币不足哦，无法送礼", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.do_title));
        // The count is still one because the refused attempt sent nothing.
        assertEquals(1, count(xiaolu, me.imId(), "app:gift"));
    }

    /**
     * Sets private prices of 5 for photos and 8 for short videos, then sends one of each. Each
     * outgoing message must carry its price as a string in extra.
     */
    @Test
    public void privatePhotoAndShortVideoGoOutWithTheirPrice() throws IOException {
        // With kucool "1", the plugin bar changes in the way the assertions below expect.
        Prefs.putString("kucool", "1");
        // Each price is paired with its set_ flag turned on.
        Prefs.putString("sephoto", "5");
        Prefs.putBoolean("set_sephoto", true);
        Prefs.putString("sevideo", "8");
        Prefs.putBoolean("set_sevideo", true);
        // The permissions are granted up front so the pickers open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        // in review mode: photo, video, gift, voice call, location
        assertTrue(texts(pluginBar(chat)).contains("位置"));
        assertFalse(texts(pluginBar(chat)).contains("视频通话"));

        // A four-byte file; its content is never decoded here.
        File photo = file("photo.jpg");
        // Index 0 is the photo plugin, and it opens a picker for a result.
        pluginBar(chat).getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The picker's answer goes in EXTRA_RETURN_RESULT as JSON built from the file URI and 1.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, json(Uri.fromFile(photo).toString(), 1)));
        idleUntil(() -> newest(xiaolu, me.imId(), "RC:ImgMsg") != null);
        // extra carries the photo price "5" taken from sephoto.
        assertEquals("5", fields(newest(xiaolu, me.imId(), "RC:ImgMsg")).get("extra"));

        File clip = file("clip.mp4");
        // Index 1 is the video plugin; it first shows a source dialog, where rb_album chooses the
        // gallery over recording.
        pluginBar(chat).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        // The album answers with the clip's URI as the intent data, not as an extra.
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        idleUntil(() -> newest(xiaolu, me.imId(), "RC:SightMsg") != null);
        // "8" comes from sevideo.
        assertEquals("8", fields(newest(xiaolu, me.imId(), "RC:SightMsg")).get("extra"));
    }

    /**
     * Stores one incoming message for each of ten object names before the chat opens. It then
     * checks the text or lock each bubble shows, and that the help bubble's link opens
     * WebActivity.
     */
    @Test
    public void theTenBubblesShowTheirFields() {
        // giftName and giftNum render together as the name, a line break and X3.
        receive("app:gift", json("giftId", "2", "giftName", "咖啡", "price", "5", "giftNum", "3", "giftUrl", "", "time", "1"));
        // The type "video" gives the red pack the video wording that is checked below.
        receive("app:redpack", json("redPacketId", "12:1", "type", "video", "price", "9", "content", "你最喜欢的英雄？",
                "status", "0", "orderId", "1"));
        receive("app:tips", json("txt", "送TA一份礼物，更容易聊起来哦", "name", "我的礼物", "target", "youzu://ui_gift"));
        receive("app:takingbill", json("orderid", "7", "ordertime", 0, "fromusername", "小鹿", "gamename", "王国竞技",
                "gamenprice", "20元/局", "gamenamount", "1", "gamentime", "2030-01-01 10:00:00", "gamencontent", ""));
        receive("app:intro", json("intro", "周末一起开黑"));
        receive("app:notice", json("type", "txt", "data", json("name", "查看", "msg", "订单通知：您的订单已完成，查看")));
        // The help message needs no fields, because its bubble's link is built from the backend
        // URL and the saved token.
        receive("app:help", "{}");
        receive("app:dtimage", json("type", "png", "content", "[微笑]"));
        // nanoTime gives the file URI a value not used by another run.
        receive("RC:ImgMsg", json("imageUri", "file:///sdcard/p" + System.nanoTime() + ".jpg", "extra", "5"));
        receive("RC:SightMsg", json("sightUrl", "file:///sdcard/v" + System.nanoTime() + ".mp4", "duration", 75, "extra", "8"));
        // The chat is opened after the inserts so that its history load brings in all ten
        // messages.
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        ListView list = list(chat);
        // Each class is looked up once with bubble below, so all ten rows must be present first.
        idleUntil(() -> list.getAdapter().getCount() == 10);

        assertTrue(texts(bubble(list, GiftMessage.class)).contains("咖啡\nX3"));
        String redPack = texts(bubble(list, RedPackMessage.class));
        assertTrue(redPack.contains("你最喜欢的英雄？") && redPack.contains("回复视频领取") && redPack.contains("视频红包问答"));
        assertTrue(texts(bubble(list, TipsMessage.class)).contains("送TA一份礼物，更容易聊起来哦"));
        assertTrue(texts(bubble(list, TakingBillMessage.class))
                .contains("小鹿给你下了一个订单，服务时间为2030-01-01 10:00:00，赶紧去处理吧！去处理"));
        assertTrue(texts(bubble(list, SelfIntroductionMessage.class)).contains("周末一起开黑"));
        String notice = texts(bubble(list, NoticeMessage.class));
        // The notice's msg is expected to show the part before the full-width colon on a line of
        // its own.
        assertTrue(notice.contains("订单通知\n") && notice.contains("您的订单已完成"));
        assertTrue(texts(bubble(list, DTImageMessage.class)).contains("[微笑]"));
        // Incoming photos and videos with a price in extra start locked.
        assertEquals(View.VISIBLE, bubble(list, ImageMessage.class).findViewById(R.id.iv_lock).getVisibility());
        View video = bubble(list, SightMessage.class);
        // A duration of 75 seconds is shown as minutes and seconds: 75 = 1×60 + 15, giving 01:15.
        assertEquals("01:15", text(video, R.id.rc_sight_duration));
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_lock).getVisibility());

        bubble(list, HelpMessage.class).findViewById(R.id.tv_link1).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("tagerUrl").startsWith(backend.baseUrl() + "help/?token=" + Prefs.getString("token")));
        assertTrue(page.getStringExtra("tagerUrl").endsWith("#xindong"));
    }

    /**
     * Unlocks a 5-coin photo and an 8-coin video after a refused try with 3 coins. The photo takes
     * 860 to 855, the video takes 855 to 847, and a paid item then opens again for free.
     */
    @Test
    public void lockedPhotoAndVideoOpenOncePaid() {
        Prefs.putFloat("rent_money", 860f);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The unique paths let the path extras be compared exactly.
        String photo = "file:///sdcard/p" + System.nanoTime() + ".jpg";
        String clip = "file:///sdcard/v" + System.nanoTime() + ".mp4";
        receive("app:tips", json("txt", "聊天请文明用语", "name", "", "target", ""));
        receive("RC:ImgMsg", json("imageUri", photo, "extra", "5"));
        receive("RC:SightMsg", json("sightUrl", clip, "duration", 9, "extra", "8"));
        ConversationActivity chat = openChat(xiaolu.imId(), xiaolu.nickname);
        ListView list = list(chat);
        // Three rows: the tips message plus the two locked items.
        idleUntil(() -> list.getAdapter().getCount() == 3);

        // not a noble (vip "0"), a man: pay the sender's price in coins to see it; too few coins open nothing
        int lines = state.records(me, "virtual", null).size();
        // 3 coins is less than the photo's price of 5.
        me.cafecoin = 3;
        bubble(list, ImageMessage.class).performClick();
        // In this dialog tv_cancel is the pay button; with too few coins, tapping it ends in a
        // toast and no viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        idleUntil(() -> ShadowToast.showedToast("咖币不足"));
        // Nothing is started, because the viewer must not open while the item is unpaid.
        assertNull(shadowOf(app).getNextStartedActivity());
        me.cafecoin = 860;
        bubble(list, ImageMessage.class).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The prompt states the sender's price of 5 coins.
        assertTrue(text(ask.getWindow().getDecorView(), R.id.tv_tips).contains("收取5咖币"));
        ask.findViewById(R.id.tv_cancel).performClick();
        Intent shown = nextStarted();
        assertEquals(ShowPhotoActivity.class.getName(), shown.getComponent().getClassName());
        // The viewer gets the message's own imageUri as path.
        assertEquals(photo, shown.getStringExtra("path"));
        assertEquals(855, me.cafecoin, 0.001);
        assertEquals(lines + 1, state.records(me, "virtual", null).size());  // its line only, none for the refusal
        // The test expects the unlock to be the record at index 0, a debit of -5.
        assertEquals("解锁私密内容", state.records(me, "virtual", null).get(0).title);
        assertEquals(-5, state.records(me, "virtual", null).get(0).amount, 0.001);
        // The Prefs copy drops along with me.cafecoin: 860 - 5 = 855.
        assertEquals(855f, Prefs.getFloat("rent_money", 0f), 0.001);
        // The photo's lock becomes GONE once paid, while the video's lock below becomes INVISIBLE.
        assertEquals(View.GONE, bubble(list, ImageMessage.class).findViewById(R.id.iv_lock).getVisibility());

        bubble(list, SightMessage.class).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        Intent played = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(clip, played.getStringExtra("path"));
        // 855 - 8 = 847.
        assertEquals(847, me.cafecoin, 0.001);
        assertEquals(View.INVISIBLE, bubble(list, SightMessage.class).findViewById(R.id.iv_lock).getVisibility());

        // paid once: a second tap opens it without asking
        bubble(list, ImageMessage.class).performClick();
        // No dialog this time: the viewer starts at once and the balance stays at 847.
        assertEquals(ShowPhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(847, me.cafecoin, 0.001);
    }

    /** A message from 小鹿 as the backend keeps it in this user's view of their chat. */
    private void receive(String objectname, String content) {
        // Every seeded message gets the current time and the direction "receive"; callers pass
        // only the object name and the JSON content the bubble parses.
        state.imInsert(me, 1, xiaolu.imId(), xiaolu.imId(), "receive", objectname, content,
                System.currentTimeMillis(), true, null);
    }

    /**
     * Writes a four-byte file into the cache dir, with a nanoTime prefix so that repeated names
     * get distinct files.
     */
    private File file(String name) throws IOException {
        File f = new File(app.getCacheDir(), System.nanoTime() + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return f;
    }
}
