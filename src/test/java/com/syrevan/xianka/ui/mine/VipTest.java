/*
 * Tests the VIP screen, which shows one page per level in a tab strip, and the detail screen where
 * a level is bought or renewed by wallet or Alipay. tapTab finds a tab by its title, and
 * rangerPage brings the screen to level 5, checking on the way that the first level was selected
 * before the tap. Purchases are checked in four places: the detail screen's toast and result, the
 * vip pref, the backend user's balance and expiry, and the Mine tab badge after the VIP screen
 * sends the user back to the main screen.
 */
package com.syrevan.xianka.ui.mine;

import static com.syrevan.xianka.ui.mine.MineTabTest.mine;
import static com.syrevan.xianka.ui.mine.WalletTest.open;
import static com.syrevan.xianka.ui.mine.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.State;

/** Job 6: the seven VIP levels and buying or renewing one. */
public class VipTest extends AppTestCase {

    /** Taps the tab whose title is this text. */
    private static boolean tapTab(View view, String title) {
        // This is a depth-first search over the view tree. It clicks the first TextView whose text
        // equals the title and returns its performClick result, and returns false if no view
        // matches.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapTab(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The VIP screen with its products loaded, on the 游侠 page (level 5). */
    private VipActivity rangerPage() {
        // The screen opens on the top level, and its title changes only after the products load,
        // which is why the test waits for it.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        idleUntil(() -> text(vip, R.id.tv_title).equals("帝皇贵族"));
        assertEquals("开通帝皇贵族", text(vip, R.id.tv_go));
        assertTrue(tapTab(vip.findViewById(R.id.tabLayout), "游侠"));
        idleUntil(() -> text(vip, R.id.tv_title).equals("游侠贵族"));
        // Pager position 6 is the page expected to show level 5.
        View page = ((FragmentStatePagerAdapter) ((ViewPager) vip.findViewById(R.id.viewpager)).getAdapter()).getItem(6).getView();
        assertEquals("贵族~游侠", text(page, R.id.tv_level));
        assertEquals("5", text(page, R.id.tv_num));
        return vip;
    }

    @Test
    public void browseToALevelAndOpenItFromTheWallet() {
        loggedIn("13800000012", "123456", "1");
        VipActivity vip = rangerPage();
        assertEquals("开通游侠贵族", text(vip, R.id.tv_go));
        // After loading, the VIP list is cached in prefs while the product list pref stays empty.
        assertTrue(!Prefs.getString("lm_viplist").isEmpty());
        assertEquals("", Prefs.getString("lm_productlist"));
        // the Mine tab behind it shows no badge before the purchase
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !Prefs.getString("nickname").isEmpty());
        mainScreen.get().findViewById(R.id.tab_mine).performClick();
        View badge = mine(mainScreen.get()).findViewById(R.id.iv_vip);
        assertFalse(badge.isShown());

        vip.findViewById(R.id.tv_go).performClick();
        Intent detailIntent = nextStarted();
        // The button passes the chosen level's product to the detail screen as a serializable
        // extra.
        assertEquals("513", ((VipResponse.ProductlistBean) detailIntent.getSerializableExtra("vipbean")).getPorid());
        VipDetailActivity detail = open(detailIntent);
        assertEquals("30", text(detail, R.id.tv_price));
        assertEquals("贵族~游侠", text(detail, R.id.tv_level));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_wallet).getVisibility());

        detail.findViewById(R.id.rl_wallet).performClick();
        // A wallet payment finishes the detail screen on success, so waiting for finish covers the
        // whole payment round trip.
        idleUntil(detail::isFinishing);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("5", Prefs.getString("vip"));
        // The price of 30 comes out of user 12's wallet, and the test expects 20 to be left.
        assertEquals(20, state.byId("12").balance, 0);

        // When the VIP screen gets RESULT_OK, it finishes and starts MainActivity with runto set
        // to 1.
        shadowOf(vip).receiveResult(detailIntent, Activity.RESULT_OK, null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("runto", 0));
        assertTrue(vip.isFinishing());
        // back on the main screen (singleTask), the Mine tab shows the bought level's badge
        mainScreen.pause().newIntent(main).resume();
        mainScreen.get().findViewById(R.id.tab_mine).performClick();
        assertTrue(badge.isShown());
    }

    @Test
    public void currentLevelOffersTheRenewalWhichAlipayLeavesUnpaidUntilNotified() {
        loggedIn("13800000013", "abc12345", "1");
        State.User user = state.byId("13");
        // User 13 already holds level 5 with 3 days left, and Viprecord says the same on the
        // device, so the level-5 page offers renewal.
        user.vip = "5";
        user.vipexpired = LocalDate.now().plusDays(3).toString();
        Prefs.putString("Viprecord", "5");
        VipActivity vip = rangerPage();
        assertEquals("续 费", text(vip, R.id.tv_go));

        vip.findViewById(R.id.tv_go).performClick();
        VipDetailActivity detail = open(nextStarted());
        // The renewal price is 25, compared with 30 for a new purchase.
        assertEquals("25", text(detail, R.id.tv_price));
        detail.findViewById(R.id.rl_ali).performClick();
        // The Alipay attempt ends in the failure toast with the screen still open. The backend
        // keeps one unpaid pay order, and the wallet balance stays at 200.
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals(1, state.payOrders.size());
        assertFalse(state.payOrders.get(0).paid);
        assertEquals(200, user.balance, 0);

        // Marking the order paid adds 30 days to the expiry that was still running, so 3 days left
        // becomes 33 days from today, not 30.
        state.notifyPaid(state.payOrders.get(0).id);
        assertEquals(LocalDate.now().plusDays(33).toString(), user.vipexpired);
    }

    @Test
    public void openTappedWhileNoProductsCouldLoadStaysOnTheScreen() {
        loggedIn("13800000012", "123456", "1");
        // With the backend stopped no products load, the button keeps its initial label, and a tap
        // starts nothing.
        backend.stop();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("开通帝皇贵族", text(vip, R.id.tv_go));
        vip.findViewById(R.id.tv_go).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void walletPayShortOfTheLevelsPriceIsRefused() {
        // User 14's wallet cannot cover the price. The payment is refused with a toast, the screen
        // stays open, and the backend level stays "0".
        loggedIn("13800000014", "pass6789", "0");
        VipActivity vip = rangerPage();
        vip.findViewById(R.id.tv_go).performClick();
        VipDetailActivity detail = open(nextStarted());
        detail.findViewById(R.id.rl_wallet).performClick();
        idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals("0", state.byId("14").vip);
    }
}
