/*
 * Starts MainActivity for a logged-in user and waits until its start-up loads have filled Prefs
 * and the CacheManager caches. It then changes the backend data and sends the update_money and
 * person broadcasts to show that each one triggers a reload. The second test logs out from
 * SettingActivity and checks that the login, the caches, the IM connection and the started screens
 * are all reset. It then logs in again from the resulting login screen.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.ui.mine.setting.SettingActivity;

import backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/** The main screen's start-up loads and their broadcasts, and logging out from the settings. */
public class SessionTest extends AppTestCase {

    /**
     * Reads a cached list through CacheManager with a Gson type. The result stays null until the
     * cache has been written, which is the condition the waits below poll on.
     */
    private List<?> cached(String key, Type type) {
        return CacheManager.getInstance(app).get(key, type);
    }

    @Test
    public void mainLoadsUserWalletGiftsAndProductsAndReloadsOnBroadcasts() {
        loggedIn("13800000012", "123456", "1");
        Robolectric.buildActivity(MainActivity.class).setup();

        // The anonymous TypeToken subclasses keep the generic element type of each list, so the
        // caches can be read back as GiftBean and ProductlistBean lists.
        Type gifts = new TypeToken<List<GiftBean>>() {
        }.getType();
        Type products = new TypeToken<List<RechargeListResponse.ProductlistBean>>() {
        }.getType();
        // the stamps are written before their caches, on the request's thread
        idleUntil(() -> "小鹿".equals(Prefs.getString("nickname")) && Prefs.getFloat("money", 0) == 50f
                && !Prefs.getString("lm_gift").isEmpty() && !Prefs.getString("lm_productlist").isEmpty()
                && cached("cache_giftlist", gifts) != null && cached("cache_productlist", products) != null);
        assertEquals(120f, Prefs.getFloat("rent_money", 0), 0f);
        assertEquals(state.gifts.size(), cached("cache_giftlist", gifts).size());
        // Counts the backend products whose Category is "pay". For example, with three "pay"
        // products out of five, the cached product list must hold exactly three.
        int pay = 0;
        for (Map<String, Object> p : state.products) {
            pay += "pay".equals(p.get("Category")) ? 1 : 0;
        }
        assertEquals(pay, cached("cache_productlist", products).size());
        assertEquals(state.paymark, Prefs.getString("Paymark"));

        // Changing the balance on the backend alone changes nothing in the app; the update_money
        // broadcast makes it fetch the wallet again, until money reads 80.
        State.User user = state.byId("12");
        user.balance = 80;
        BroadcastManager.getInstance(app).sendAction("update_money");
        idleUntil(() -> Prefs.getFloat("money", 0) == 80f);

        // A person broadcast naming this user's IM id, youzu12, reloads the profile, so the new
        // nickname reaches Prefs.
        user.nickname = "小鹿鹿";
        BroadcastManager.getInstance(app).sendBroadcast("person", "youzu12");
        idleUntil(() -> "小鹿鹿".equals(Prefs.getString("nickname")));
    }

    @Test
    public void logoutClearsTheLoginAndCachesAndShowsLogin() {
        AppSingletons.renew(app);
        loggedIn("13800000012", "123456", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Logout starts only after the gift stamp is saved and the IM is connected, so it has a
        // loaded session and a live connection to tear down.
        idleUntil(() -> !Prefs.getString("lm_gift").isEmpty()
                && RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_logout).performClick();

        // A logout opens LoginActivity without the kickedByOtherClient flag, unlike being kicked
        // out by another client, and finishes the settings screen.
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("kickedByOtherClient", false));
        assertTrue(settings.isFinishing());
        // The gift stamp is awaited rather than read at once, because it is cleared only after
        // idling; the keys below are checked right after that wait.
        idleUntil(() -> Prefs.getString("lm_gift").isEmpty());
        assertFalse(Prefs.getBoolean("islogin", false));
        assertEquals("", Prefs.getString("token"));
        assertTrue(Prefs.getBoolean("exit", false));
        assertNotEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());

        // logging in again, with every setting cleared ("host" too); the exit broadcast started login screens too
        shadowOf(app).clearNextStartedActivities();
        // The started-screens queue was cleared first, so nextStarted now returns the screen this
        // new login starts, not one of the earlier login screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000012");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }
}
