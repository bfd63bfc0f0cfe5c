/*
 * Checks how IM events received while the main screen runs are acted on; started() opens
 * MainActivity and connects. A text from the hold6 account that carries an address switches the
 * stored host and rebuilds the Retrofit service. Received texts with a filter word are deleted. A
 * red pack status message updates the sender's stored red pack in place. Order messages open an
 * overlay popup, which is found through Robolectric's window manager shadow. Each test feeds its
 * event in through the backend state and waits for the effect.
 */
package com.syrevan.xianka.ui.news;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.wdiget.FastBillDialog.TakingBillView;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Job 7: IM events (ImManager), with the main screen running as after a login. */
public class ImEventsTest extends NewsTestCase {

    @Test
    public void aHostSwitchMessageChangesTheHostAndRebuildsTheService() {
        // A second backend on a free port plays the new host; its first gift title is changed so
        // the test can tell which server answered.
        BackendServer moved = BackendServer.start(0);
        try {
            moved.state().gifts.get(0).put("Title", "新主机的礼物");
            started();
            String host = moved.baseUrl();
            // The message holds the base URL with its last character cut off, and the pref is
            // expected to end up holding the full baseUrl.
            state.imDeliver(me, 1, "hold6", "hold6", "RC:TxtMsg", json("content", host.substring(0, host.length() - 1)));
            idleUntil(() -> host.equals(Prefs.getString("host")));
            // the service is built again for the new host
            idleUntil(() -> "新主机的礼物".equals(
                    RetrofitClient.getService().listGifts("").blockingFirst().getValues().getGiftlist().get(0).getTitle()));
        } finally {
            // Stopped in finally, so a failed wait does not leave the second server running.
            moved.stop();
        }
    }

    @Test
    public void aReceivedTextWithAFilteredKeywordIsDeleted() {
        DatabaseManager.getInstance().saveFilters(Collections.singletonList("刷单"));
        started();
        textFrom(xiaolu, "刷单赚钱，加我");
        textFrom(xiaolu, "晚上好");
        // The wait ends when a single text remains: the filtered text is removed from me's history
        // and the clean one is kept.
        idleUntil(() -> count(me, xiaolu.imId(), "RC:TxtMsg") == 1);
        assertEquals("晚上好", fields(newest(me, xiaolu.imId(), "RC:TxtMsg")).get("content"));
    }

    @Test
    public void aRedPackCallbackMarksTheSentRedPackClaimed() {
        started();
        // me sends an unclaimed red pack to xiaolu, and xiaolu then answers with the status-only
        // redpackback message.
        state.imSend(me, 1, xiaolu.imId(), "app:redpack", content(me, "redPacketId", "13:5", "type", "text",
                "price", "5", "content", "在干嘛？", "status", "0", "orderId", "1"), null);
        // 小鹿's app, having answered, sends the red pack's new status
        state.imSendStatus(xiaolu, 1, me.imId(), "app:redpackback", json("redPacketId", "13:5", "status", "1"), null);
        // The new status must be written into the existing red pack while the count stays at 1, so
        // the update replaces the message rather than adding one.
        idleUntil(() -> "1".equals(fields(newest(me, xiaolu.imId(), "app:redpack")).get("status"))
                && count(me, xiaolu.imId(), "app:redpack") == 1);
    }

    @Test
    public void anOrderGrabPopupShowsAndLaterMessagesStillArrive() {
        // Lets the app draw overlays, which the order popup is attached as.
        ShadowSettings.setCanDrawOverlays(true);
        // The order time is in seconds.
        long now = System.currentTimeMillis() / 1000;
        // an order that came while offline pops up after the connect
        state.imDeliver(me, 6, "dingdan2", "dingdan2", "app:takingbill", bill("小鹿", now));
        started();
        idleUntil(() -> popup() != null);
        TakingBillView popup = popup();
        assertEquals("小鹿给你下了订单", text(popup, R.id.tv_nickname));
        assertEquals("王国竞技", text(popup, R.id.tv_game));
        assertEquals("24.00元", text(popup, R.id.tv_income));
        // the receive thread goes on: the next order reaches the popup
        state.imDeliver(me, 6, "dingdan2", "dingdan2", "app:takingbill", bill("新人", now));
        // The second order rewrites the same popup instead of opening another window.
        idleUntil(() -> "新人给你下了订单".equals(text(popup, R.id.tv_nickname)));
        assertEquals(popup, popup());
        // Dismissed so the overlay does not outlast the test.
        popup.dismiss();
    }

    /** The main screen, which hands IM events to ImManager, connected. */
    private void started() {
        screen(MainActivity.class, null);
        connected();
    }

    /**
     * Builds an order payload; only the sender's name and the order time vary between calls.
     */
    private static String bill(String from, long ordertime) {
        return json("orderid", "88", "ordertime", ordertime, "fromusername", from, "gamename", "王国竞技",
                "gamenprice", "20元/局", "gamenamount", "2", "gamentime", "2030-01-01 20:00:00", "gamencontent", "");
    }

    private static TakingBillView popup() {
        WindowManager windows = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        // Walks the views held by the shadow window manager; returns null while no order popup is
        // attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof TakingBillView) {
                return (TakingBillView) v;
            }
        }
        return null;
    }
}
