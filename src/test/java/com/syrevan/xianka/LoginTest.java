/*
 * Drives LoginActivity through its fields and buttons against the test backend. It checks where
 * each attempt leads, what is saved to Prefs, what is logged, and whether the IM client is
 * connected. Replies that arrive after a request are awaited with idleUntil. Checks made before
 * any request, such as empty fields, are asserted at once. The last tests start MainActivity with
 * a token the backend has expired, to cover the silent re-login done with the saved Base64
 * password.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.CryptoUtils;

import backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/** Logging in: phone and password, third-party icons, "logged in elsewhere", and the silent re-login on HTTP 888. */
public class LoginTest extends AppTestCase {

    /**
     * Builds a fresh LoginActivity through setup and submits the form. The screen is returned so
     * callers can check isFinishing or type again on it.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, phone, password);
        return login;
    }

    /**
     * Static and separate from typeAndLogin, so that an already shown screen can be reused, such
     * as one restored after a failed attempt or the kicked-out notice. The click runs
     * synchronously, but any reply from the backend may still need idling.
     */
    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** The app's own screen started so far, or null (system screens such as the permission request are passed over). */
    private Intent nextScreenNow() {
        // Skips started intents that carry no component, such as the permission request, until a
        // named screen or null is left.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Waits for an exact toast text, because toasts that depend on a backend reply appear only
     * after idling.
     */
    private static void toastIs(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void knownUserReachesMainWithTheLoginSaved() {
        LoginActivity login = typeAndLogin("13800000012", "123456");

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        State.User user = state.byPhone("13800000012");
        assertEquals(user.token, Prefs.getString("token"));
        assertEquals("12", Prefs.getString("userid"));
        assertEquals(user.imtoken, Prefs.getString("im_token"));
        assertEquals("youzu12", Prefs.getString("im_id"));
        // The saved password is the Base64 form of what was typed; decoding it gives back
        // "123456".
        assertEquals("123456", new String(CryptoUtils.base64Decode(Prefs.getString("login_password"))));
        assertTrue(Prefs.getBoolean("islogin", false));
        // The defaults passed here, 0 and true, differ from the expected values, so both checks
        // pass only if the login wrote these keys.
        assertEquals(50, Prefs.getInt("moneyrate", 0));
        assertFalse(Prefs.getBoolean("ischeck", true));
        // Every filter keyword of the backend is stored in DatabaseManager; the IM test below
        // relies on them.
        assertTrue(DatabaseManager.getInstance().getFilterKeywords().containsAll(state.keywords));
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        // the login request is logged with its password masked, and its reply with its tokens masked
        String log = ShadowLog.getLogsForTag("xianka").stream().map(l -> l.msg).reduce("", String::concat);
        assertTrue(log.contains("\"upwd\":\"***\""));
        // The encoded password is trimmed, so the search looks only for its Base64 characters and
        // not for a trailing line break.
        assertFalse(log.contains(CryptoUtils.base64Encode("123456".getBytes()).trim()));
        assertFalse(log.contains(user.token));
        assertFalse(log.contains(user.imtoken));
    }

    @Test
    public void afterLoginTheImDropsMessagesHoldingAFilterKeyword() {
        typeAndLogin("13800000012", "123456");
        // MainActivity is built from the intent the login started, so the IM session the login
        // opened is the one receiving the messages.
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();

        State.User me = state.byId("12");
        State.User other = state.byId("13");
        // User 13 sends two text messages to user 12's IM id; the second one contains the first
        // filter keyword.
        state.imSend(other, 1, me.imId(), "RC:TxtMsg", "{\"content\":\"周末开黑吗\"}", null);
        state.imSend(other, 1, me.imId(), "RC:TxtMsg", "{\"content\":\"" + state.keywords.get(0) + "聊\"}", null);

        // Waits until user 12's history holds exactly one message, then checks it is the one
        // without the keyword, which shows the other was dropped.
        idleUntil(() -> state.imHistory(me, 1, other.imId(), 0, 0).size() == 1);
        assertEquals("{\"content\":\"周末开黑吗\"}", state.imHistory(me, 1, other.imId(), 0, 0).get(0).content);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessagesAndStay() {
        // An empty phone is refused before any request, so the toast is read without waiting; the
        // password field is checked next, the same way.
        LoginActivity login = typeAndLogin("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, "13800000012", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // A wrong password "1234567" reaches the backend, so its error toast is awaited.
        type(login, "13800000012", "1234567");
        toastIs("账号或密码错误");

        assertFalse(login.isFinishing());
        assertFalse(Prefs.getBoolean("islogin", false));
        assertNull(nextScreenNow());
    }

    @Test
    public void loginFinishesOnlyWhenTheImAcceptsItsToken() {
        // With no IM token for this user, the HTTP login can succeed while the IM connection is
        // refused.
        state.byPhone("13800000013").imtoken = null;

        LoginActivity login = typeAndLogin("13800000013", "abc12345");
        // The IM refusal surfaces as a toast, and the screen stays open without saving the login.
        toastIs("onTokenIncorrect");

        assertFalse(login.isFinishing());
        assertFalse(Prefs.getBoolean("islogin", false));
        assertNull(nextScreenNow());
    }

    @Test
    public void thirdPartyIconsReportTheMissingAppAndTheScreenStaysUsable() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No QQ package is installed under Robolectric, so tapping the icon only toasts that QQ is
        // missing.
        login.findViewById(R.id.iv_login_qq).performClick();
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm gets the WeChat icon past the install check.
        // The attempt that follows fails with a toast whose text starts with the failure prefix.
        // String.valueOf turns a missing toast into "null", which keeps the wait from throwing.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        login.findViewById(R.id.iv_login_wechat).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败："));
        assertFalse(login.isFinishing());

        // After the failed third-party attempt, the same screen must still log in with a phone and
        // password.
        type(login, "13800000012", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void connectingElsewhereSendsTheUserToLoginWithTheNotice() {
        AppSingletons.renew(app);
        typeAndLogin("13800000012", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second connection to the IM with the same account makes the app lose its session. The
        // app then clears islogin and opens LoginActivity with kickedByOtherClient set.
        state.imConnect(state.byPhone("13800000012"));

        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("kickedByOtherClient", false));
        assertFalse(Prefs.getBoolean("islogin", false));

        // Building the login screen from that intent shows the notice dialog, which is closed
        // through its ok view before logging in again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getWindow().findViewById(R.id.ok).performClick();
        assertFalse(notice.isShowing());

        // logging in again here, with every setting cleared ("host" too)
        type(login, "13800000012", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void anExpiredTokenLogsInAgainWithTheSavedLoginAndTheRequestSucceeds() {
        // The saved Base64 password gives the re-login its credentials; expiring user 12's token
        // makes the next request with the old token fail.
        loggedIn("13800000012", "123456", "1");
        Prefs.putString("login_password", CryptoUtils.base64Encode("123456".getBytes()));
        String old = Prefs.getString("token");
        state.expireToken("12");

        Robolectric.buildActivity(MainActivity.class).setup();

        // The money load that MainActivity starts ends with the value 50 only after the re-login
        // has run and the request has been repeated. The saved token must then be the backend's
        // new one.
        idleUntil(() -> Prefs.getFloat("money", 0) == 50f);
        assertNotEquals(old, Prefs.getString("token"));
        assertEquals(state.byPhone("13800000012").token, Prefs.getString("token"));
    }

    @Test
    public void anExpiredTokenWhoseSavedLoginFailsOpensLogin() {
        loggedIn("13800000012", "123456", "1");
        Prefs.putString("login_password", CryptoUtils.base64Encode("123456".getBytes()));
        // With the backend password changed to "changed1", the saved login fails and the app falls
        // back to LoginActivity.
        state.byPhone("13800000012").password = "changed1";
        state.expireToken("12");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
