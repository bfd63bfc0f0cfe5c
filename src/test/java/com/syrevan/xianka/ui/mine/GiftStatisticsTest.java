/*
 * Checks the my-gifts screen's received and sent lists and its empty state, then the companion
 * statistics screen, whose figures come from orders and profile views the test creates. Row and
 * text lookups come from WalletTest. page picks a fragment's view out of the gift screen by class
 * because both lists use the same recycler id. The statistics test acts first as the customer,
 * booking and viewing the companion, and then logs in as the companion (user 13) to read the
 * results.
 */
package com.syrevan.xianka.ui.mine;

import static com.syrevan.xianka.ui.mine.WalletTest.row;
import static com.syrevan.xianka.ui.mine.WalletTest.rows;
import static com.syrevan.xianka.ui.mine.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.Dialog.GiftDialog;
import com.syrevan.xianka.wdiget.StateView.StateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/** Jobs 7 and 8: my gifts and the companion statistics. */
public class GiftStatisticsTest extends AppTestCase {

    /** The gift screen's page of this fragment class. */
    public static View page(MyGiftActivity gifts, Class<? extends Fragment> type) {
        // The search goes by fragment class rather than view id because both gift fragments
        // contain an R.id.recycler.
        for (Fragment f : gifts.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Failing here names the missing fragment type, instead of letting a null view fail later
        // with no explanation.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void receivedAndSentGiftsAreListedAndAReceivedOneShowsItself() {
        loggedIn("13800000012", "123456", "1");
        MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        RecyclerView received = page(gifts, GiftGotFragment.class).findViewById(R.id.recycler);
        RecyclerView sent = page(gifts, GiftSendFragment.class).findViewById(R.id.recycler);
        // The two lists load on their own, so the wait covers both counts together: two received
        // gifts and one sent.
        idleUntil(() -> rows(received) == 2 && rows(sent) == 1);
        assertEquals("玫瑰", text(row(received, 0), R.id.tv_gift_name));
        assertEquals("X3", text(row(received, 0), R.id.tv_gift_price));
        assertEquals("蛋糕", text(row(received, 1), R.id.tv_gift_name));
        assertEquals("咖啡", text(row(sent, 0), R.id.tv_gift_name));
        assertEquals("X2", text(row(sent, 0), R.id.tv_gift_price));

        // Tapping a received row is expected to show a GiftDialog at once, with no wait.
        row(received, 0).findViewById(R.id.ll_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noGiftsShowTheEmptyState() {
        loggedIn("13800000014", "pass6789", "0");
        MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        ViewGroup received = (ViewGroup) page(gifts, GiftGotFragment.class);
        // Only the direct children of the fragment's root are searched, and if there is more than
        // one StateView the last one wins.
        View state = null;
        for (int i = 0; i < received.getChildCount(); i++) {
            if (received.getChildAt(i) instanceof StateView) {
                state = received.getChildAt(i);
            }
        }
        // The result is copied to a variable that is never reassigned so the lambda below can
        // capture it.
        View empty = state;
        // The empty state becomes visible only after the load returns no gifts, which is why the
        // test waits before checking the zero rows.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(received.findViewById(R.id.recycler)));
    }

    @Test
    public void statisticsShowTheCompanionsOrdersRatesAndCredit() {
        // 小鹿 books 阿杰 twice (one order is finished) and opens his profile twice; the seeded orders are older
        State.Order booked = state.newGameOrder("12", "101", 1, "2030-01-01 20:00:00", "");
        State.Order finished = state.newGameOrder("12", "101", 1, "2030-01-01 20:00:00", "");
        state.notifyGameOrderPaid(booked.orderid);
        state.notifyGameOrderPaid(finished.orderid);
        finished.supply = "B13";
        loggedIn("13800000012", "123456", "1");
        // Each PersonActivity built for user 13 counts as one profile view. The test waits for the
        // name to load so each visit is recorded before the next one starts.
        for (int i = 0; i < 2; i++) {
            Intent profile = new Intent(app, PersonActivity.class).putExtra("userid", "13");
            PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
            idleUntil(() -> text(person, R.id.tv_name).equals("阿杰"));
        }

        // From here the test reads the same data as the companion, who owns the statistics.
        loggedIn("13800000013", "abc12345", "1");
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Worked figures: two paid orders give 2 bookings, and the one with supply set gives 1
        // finished order. Two views with two bookings give 100%, and one finished out of two
        // booked gives 50%. With no video calls, the third rate is 0 and so is its progress bar.
        idleUntil(() -> text(stats, R.id.tv1).equals("预约单：2"));
        assertEquals("成交单：1", text(stats, R.id.tv2));
        assertEquals("订单收益：¥35", text(stats, R.id.tv3));
        assertEquals("过去30天您获得了2次浏览，产生了2次预约", text(stats, R.id.tv_t1));
        assertEquals("100%", text(stats, R.id.tv_p1));
        assertEquals("50%", text(stats, R.id.tv_p2));
        assertEquals("过去30天您接通了0个视频通话的0个", text(stats, R.id.tv_t3));
        assertEquals(0, ((android.widget.ProgressBar) stats.findViewById(R.id.pb3)).getProgress());
    }
}
