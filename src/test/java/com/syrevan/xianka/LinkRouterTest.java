package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.InviteActivity;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.FindFragment;
import com.syrevan.xianka.ui.mine.ExchangeActivity;
import com.syrevan.xianka.ui.mine.VipActivity;
import com.syrevan.xianka.ui.mine.WalletActivity;
import com.syrevan.xianka.ui.mine.bill.OrderActivity;
import com.syrevan.xianka.ui.mine.bill.OrderTakingActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** AppUtils.openLink: the youzu:// links and the web links it routes. */
public class LinkRouterTest extends AppTestCase {

    /** The screen the links are followed from. */
    private Activity from;

    /**
     * Follows the link with an empty third argument and returns the next screen that nextStarted
     * reports, so it works only for links that start a screen.
     */
    private Intent open(String link) {
        AppUtils.openLink(from, link, "");
        return nextStarted();
    }

    /**
     * Passes the link as the assertion message, so a failure names the link that went to the wrong
     * class.
     */
    private void opens(String link, Class<?> screen) {
        assertEquals(link, screen.getName(), open(link).getComponent().getClassName());
    }

    @Test
    public void youzuLinksOpenTheirScreensAndMainTabs() {
        // A real MainActivity is needed here, because the discover link is delivered back to it to
        // check the visible tab.
        loggedIn("13800000012", "123456", "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        from = main.get();

        Intent discover = open("youzu://ui_discover");
        assertEquals(MainActivity.class.getName(), discover.getComponent().getClassName());
        // The runto and childrunto extras carry the tab choice; the loop below shows that runto 2
        // leaves FindFragment as the one shown tab.
        assertEquals(2, discover.getIntExtra("runto", -1));
        assertEquals(0, discover.getIntExtra("childrunto", -1));
        // Delivers the intent to the MainActivity that is already running, as a fresh link tap
        // would, and only then reads which tab is hidden.
        main.newIntent(discover);
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            if (tab.getId() == R.id.main_container) { // the tabs (Glide keeps a fragment of its own beside them)
                assertEquals(tab.getClass().getSimpleName(), tab instanceof FindFragment, !tab.isHidden());
            }
        }

        opens("youzu://ui_invite", InviteActivity.class);
        opens("youzu://ui_wallet", WalletActivity.class);
        opens("youzu://ui_paynobility", VipActivity.class);
        opens("youzu://ui_bookorder", OrderActivity.class);
        opens("youzu://ui_takeorder", OrderTakingActivity.class);
        opens("youzu://ui_drawmoney", ExchangeActivity.class);
        // The id in the query string arrives as the string extra userid, not as a number.
        Intent person = open("youzu://ui_person?id=13");
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("13", person.getStringExtra("userid"));
        Intent help = open("youzu://ui_help");
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The help page URL is built from the backend base URL plus the saved token and an sid
        // parameter; only the prefix is checked because the sid value is not fixed.
        assertTrue(help.getStringExtra("tagerUrl").startsWith(backend.baseUrl() + "help/?token=" + Prefs.getString("token") + "&sid="));
    }

    @Test
    public void linksFollowTheBindingAuthAndHostRules() {
        loggedIn("13800000014", "pass6789", "1");
        // With isbind set to "0", the withdraw link opens BindPhoneActivity instead of
        // ExchangeActivity. The screen it is followed from is a WebActivity here.
        Prefs.putString("isbind", "0");
        from = Robolectric.buildActivity(WebActivity.class).setup().get();
        opens("youzu://ui_drawmoney", BindPhoneActivity.class);

        // With auth set to "2", the user-auth link only shows the waiting-for-review toast, so the
        // toast is read instead of a started screen.
        Prefs.putString("auth", "2");
        AppUtils.openLink(from, "youzu://ui_userauth", "");
        assertEquals("认证中，请耐心等待审核", ShadowToast.getTextOfLatestToast());

        // A web link on an outside host still opens in WebActivity, with the URL unchanged as
        // tagerUrl.
        Intent outside = open("https://example.org/news");
        assertEquals("https://example.org/news", outside.getStringExtra("tagerUrl"));
        // A "$title=" part on a backend link is percent-decoded into the title extra and cut from
        // the URL that is loaded.
        Intent titled = open(backend.baseUrl() + "dongtai/$title=%E5%8A%A8%E6%80%81");
        assertEquals("动态", titled.getStringExtra("title"));
        assertFalse(titled.getStringExtra("tagerUrl").contains("$"));
        // The "$new" marker sends the link to the system viewer with the marker stripped. That
        // intent names an action and data rather than a class, so it is read straight from the
        // application's shadow.
        AppUtils.openLink(from, "https://example.org/app$new", "");
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.org/app", external.getDataString());
    }
}
