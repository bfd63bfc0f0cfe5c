/*
 * Robolectric tests cover the wish well, reading and liking or paying for a wish, and publishing a
 * new one. Choreographer frames are paused before each test, and the status bar is reset after
 * each one. wishWell and readWish reach the screens through MainActivity as a user would; other
 * tests build an activity directly from an intent. Payment checks compare the backend state's
 * balance, the cached "money" preference and the user's account records. statusBar reaches
 * Robolectric's package-private SystemUi through reflection.
 */
package com.syrevan.xianka.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.FindLetterActivity;
import com.syrevan.xianka.ui.find.FindRecommendFragment;
import com.syrevan.xianka.ui.find.ReadLetterActivity;
import com.syrevan.xianka.ui.find.SendLetterActivity;
import com.syrevan.xianka.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The wish well (FindLetterActivity), reading a wish (ReadLetterActivity) and publishing one (SendLetterActivity). */
public class WishTest extends FindTestCase {

    /** The wish well's floating wishes animate for ever: frames come only as the clock moves, not in every idle. */
    @Before
    public void framesFollowTheClock() {
        // The pause must be set before any activity is built, so the well's animations start under
        // it.
        ShadowChoreographer.setPaused(true);
    }

    /** The status bar some tests give the screen, gone again for the next test. */
    @After
    public void noStatusBar() throws ReflectiveOperationException {
        // This runs after every test, including those that never set a bar, so no test inherits
        // the standard bar whatever order JUnit runs them in.
        statusBar("NO_STATUS_BAR");
    }

    @Test
    public void wishWellShowsItsWishesAndAFreeOneIsLikedThenUnliked() {
        loggedIn("13800000012", "123456", "1");
        FindLetterActivity well = wishWell();
        // The tip shows the backend's count of wishes already fulfilled.
        assertEquals("平台已帮1人实现愿望！", ((TextView) well.findViewById(R.id.tv_tips)).getText().toString());
        ReadLetterActivity read = readWish(well, 2);  // newest first: wishes 3, 2, 1
        final TextView people = read.findViewById(R.id.tv_people_num);
        // The count comes from a request, so the test waits for it. The content and the hidden
        // price then mark wish 1 as a free wish.
        idleUntil(() -> "1人已帮TA实现愿望".equals(people.getText().toString()));
        assertEquals("想找个人陪我打到王者", ((TextView) read.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, read.findViewById(R.id.tv_price).getVisibility());

        // On a free wish the like toggles: the first tap raises the count to 2, and the second
        // brings it back to 1.
        read.findViewById(R.id.iv_like).performClick();
        idleUntil(() -> "2人已帮TA实现愿望".equals(people.getText().toString()));
        read.findViewById(R.id.iv_like).performClick();
        idleUntil(() -> "1人已帮TA实现愿望".equals(people.getText().toString()));
    }

    @Test
    public void aPaidWishIsRewardedFromTheWalletWhileAlipayAnswersUnpaid() throws ReflectiveOperationException {
        // The standard bar is set before any activity is built, so the read screen lays out under
        // a bar with a real height.
        statusBar("STANDARD_STATUS_BAR");
        loggedIn("13800000012", "123456", "1");
        // Position 0 is the newest wish, wish 3, which carries a 50 yuan price.
        ReadLetterActivity read = readWish(wishWell(), 0);
        final TextView people = read.findViewById(R.id.tv_people_num);
        idleUntil(() -> " 帮TA实现星愿需要50元".equals(((TextView) read.findViewById(R.id.tv_price)).getText().toString()));
        int[] title = new int[2];
        // The window y of the price line must be at least the status bar height, so the content
        // starts below the bar.
        read.findViewById(R.id.tv_price).getLocationInWindow(title);
        assertTrue("title at " + title[1], title[1] >= AppUtils.getStatusBarHeight());  // below the tinted bar
        assertEquals("快快帮TA实现愿望吧", people.getText().toString());

        // On a priced wish the like opens a payment dialog instead of toggling.
        read.findViewById(R.id.iv_like).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("钱包支付 (50.0元)", ((TextView) reward.findViewById(R.id.tv_money_sum)).getText().toString());
        // The Alipay answer is unpaid, so the failure toast shows and the balance stays at 50.
        reward.findViewById(R.id.rl_ali).performClick();
        idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals(50.0, state.byId("12").balance, 0);

        read.findViewById(R.id.iv_like).performClick();
        // Paying from the wallet goes through, and the helped count rises to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_wallet).performClick();
        idleUntil(() -> "1人已帮TA实现愿望".equals(people.getText().toString()));
        assertTrue(ShadowToast.showedToast("支付成功"));
        // The amount taken is the drop in balance. For example, a balance of 38.5 gives a paid
        // amount of 11.5, which must lie between 1 and 20. The app's cached balance must match the
        // backend, and the user's latest account record must be -11.5.
        double paid = 50 - state.byId("12").balance;
        assertTrue("paid " + paid, paid >= 1 && paid <= 20);
        assertEquals(state.byId("12").balance, Prefs.getFloat("money", -1f), 0.001);
        assertEquals(-paid, state.records(state.byId("12"), "account", null).get(0).amount, 0.001);  // its line
    }

    @Test
    public void ownWishCannotBeRewarded() {
        loggedIn("13800000013", "abc12345", "1");
        Intent wish = new Intent(app, ReadLetterActivity.class).putExtra("wishid", "1");  // as the wish well opens it
        ReadLetterActivity read = Robolectric.buildActivity(ReadLetterActivity.class, wish).setup().get();
        final TextView people = read.findViewById(R.id.tv_people_num);
        idleUntil(() -> "1人已帮TA实现愿望".equals(people.getText().toString()));
        // The toast is read without waiting, so the refusal comes before any request.
        read.findViewById(R.id.iv_like).performClick();
        assertEquals("不能给自己打赏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishedWishOpensFirstInTheWellAndAPricedOneMustBePublic() {
        state.byId("12").isauth = "1";  // the test's own call: user 12 is verified, so may set a price
        loggedIn("13800000012", "123456", "1");
        FindLetterActivity well = wishWell();
        // The wait lets the main screen's profile load store the verified flag, so the send screen
        // allows a price.
        idleUntil(() -> "1".equals(Prefs.getString("auth")));  // the profile the main screen loaded
        well.findViewById(R.id.tv_send_letter).performClick();
        // The well starts the send screen for a result with request code 1. The test builds that
        // screen itself from the recorded intent.
        ShadowActivity.IntentForResult send = shadowOf(well).getNextStartedActivityForResult();
        assertEquals(1, send.requestCode);
        final SendLetterActivity letter = Robolectric.buildActivity(SendLetterActivity.class, send.intent).setup().get();

        ((EditText) letter.findViewById(R.id.et_content)).setText("今晚有人一起吗");
        // Picking a topic puts its tag in front of the typed text, as the next assertion shows.
        pickTopic(letter, "#熬夜开黑#");
        assertEquals("#熬夜开黑#今晚有人一起吗", ((EditText) letter.findViewById(R.id.et_content)).getText().toString());
        letter.findViewById(R.id.rl_money).performClick();
        // Confirming the price dialog as it opens sets 50元.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("50元", ((TextView) letter.findViewById(R.id.tv_money)).getText().toString());
        // Anonymous posting combined with a price is refused when the wish is committed.
        letter.findViewById(R.id.ll_niming).performClick();
        letter.findViewById(R.id.tv_commit).performClick();
        assertEquals("您设置金额后不能匿名发布哦", ShadowToast.getTextOfLatestToast());

        // Switching to public lets the commit through. The screen then finishes with RESULT_OK.
        letter.findViewById(R.id.ll_gongkai).performClick();
        letter.findViewById(R.id.tv_commit).performClick();
        idleUntil(letter::isFinishing);
        assertTrue(ShadowToast.showedToast("许愿成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(letter).getResultCode());
        final RecyclerView wishes = well.findViewById(R.id.recycler);
        // The first bubble's layout params object is kept. A rebind gives the bubble new params,
        // so a different object shows the list was reloaded.
        final Object before = wishes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).getLayoutParams();
        // Robolectric does not return the result to the well by itself, so the test delivers it by
        // hand.
        shadowOf(well).receiveResult(send.intent, Activity.RESULT_OK, shadowOf(letter).getResultIntent());
        // the well loads its wishes again and binds each bubble anew (at a new random place)
        idleUntil(() -> {
            RecyclerView.ViewHolder first = wishes.findViewHolderForAdapterPosition(0);  // null while the list refills
            return first != null && first.itemView.findViewById(R.id.ll_item).getLayoutParams() != before;
        });

        // The newly published wish is the newest, so it sits at position 0.
        ReadLetterActivity read = readWish(well, 0);
        final TextView content = read.findViewById(R.id.tv_content);
        idleUntil(() -> "#熬夜开黑#今晚有人一起吗".equals(content.getText().toString()));
        assertEquals(" 帮TA实现星愿需要50元", ((TextView) read.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void publishingChecksItsInputAndOnlyAVerifiedAccountSetsAPrice() {
        loggedIn("13800000012", "123456", "1");
        SendLetterActivity letter = Robolectric.buildActivity(SendLetterActivity.class).setup().get();  // from the wish well
        // The checks run in order: empty content is reported first, then a missing topic.
        letter.findViewById(R.id.tv_commit).performClick();
        assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) letter.findViewById(R.id.et_content)).setText("一起看电影");
        // The counter shows 5/200 for the five typed characters.
        assertEquals("5/200", ((TextView) letter.findViewById(R.id.tv_num_limit)).getText().toString());
        letter.findViewById(R.id.tv_commit).performClick();
        assertEquals("您还没有选择话题", ShadowToast.getTextOfLatestToast());

        // For an unverified account the price tap opens the verification dialog. Cancelling it
        // leaves the price at 免费.
        letter.findViewById(R.id.rl_money).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals("该账户未进行实名认证，认证成功才能设置资费", ((TextView) auth.findViewById(R.id.tv_tips)).getText().toString());
        auth.findViewById(R.id.tv_cancel).performClick();
        assertEquals("免费", ((TextView) letter.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The wish well, reached from the Discover page's entry, once it shows its wishes. */
    private FindLetterActivity wishWell() {
        MainActivity main = openFind(0);
        // The -1 default marks a wallet not loaded yet; waiting until the value is non-negative
        // lets later balance checks read a loaded value.
        idleUntil(() -> Prefs.getFloat("money", -1f) >= 0);  // the wallet the main screen loads
        page(main, FindRecommendFragment.class).getView().findViewById(R.id.tv_wish).performClick();
        FindLetterActivity well = open(FindLetterActivity.class);
        final RecyclerView wishes = well.findViewById(R.id.recycler);
        // More than two children means positions 0 to 2 are bound, which readWish needs.
        idleUntil(() -> wishes.getChildCount() > 2);
        return well;
    }

    /** Taps the floating wish at this position of the well. */
    private ReadLetterActivity readWish(FindLetterActivity well, int position) {
        RecyclerView wishes = well.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for an unbound position, so the wish must
        // already be on screen.
        wishes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item).performClick();
        return open(ReadLetterActivity.class);
    }

    private void pickTopic(SendLetterActivity letter, final String topic) {
        // The topics load after the tap, so the test waits until a tag with exactly this text
        // appears.
        letter.findViewById(R.id.tv_topic_more).performClick();
        final View topics = letter.findViewById(R.id.tagflowlayout_topic);
        idleUntil(() -> withText(topics, topic) != null);
        ((View) withText(topics, topic).getParent()).performClick();
    }

    /** Robolectric 4.18 shows no status bar unless its SystemUi (package-private) is given the standard one. */
    private static void statusBar(String behavior) throws ReflectiveOperationException {
        // The behavior names are static fields of SystemUi. The setter's parameter type is read
        // from the field, so the hidden type is never named. A wrong name throws
        // ReflectiveOperationException.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Field bar = systemUi.getDeclaredField(behavior);
        Method display = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", bar.getType());
        bar.setAccessible(true);
        display.setAccessible(true);
        set.setAccessible(true);
        // The setter is applied to the instance for the default display, and the bar constant is
        // read statically.
        set.invoke(display.invoke(null), bar.get(null));
    }
}
