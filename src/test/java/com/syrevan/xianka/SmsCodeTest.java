/*
 * Runs the register, reset-password and bind-phone screens against the test backend. Each success
 * path taps "get code" first, then reads the code that the backend issued for that phone from
 * state.smsCode and types it in. Refusals are checked either by toasts awaited after a request or
 * by toasts asserted at once when the screen rejects input before sending. The bind tests log in
 * as user 14 and check where its new phone is recorded.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.enter.login.CompleteActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.ui.enter.login.RegisterActivity;
import com.syrevan.xianka.ui.enter.login.ResetPasswordActivity;
import com.syrevan.xianka.ui.mine.WalletActivity;

import backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The SMS-code screens: register, reset the password, bind a phone. The backend's code is read by the test's own call. */
public class SmsCodeTest extends AppTestCase {

    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void text(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast has exactly this text, for results that arrive only after a
     * backend reply.
     */
    private static void toastIs(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps "get code" and waits for the countdown that replaces it. */
    private static void getCode(Activity screen) {
        // Getting a code needs a phone already typed in, and state.smsCode has a value only after
        // this call succeeds.
        screen.findViewById(R.id.tv_get_code).performClick();
        toastIs("获取成功");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.countdown).getVisibility());
    }

    /**
     * Returns a four-digit code sure to differ from the real one: "0000" gives "1111", and any
     * other code, for example "4821", gives "0000".
     */
    private static String otherCode(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void registeringANewPhoneWithItsCodeReachesComplete() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button on the login screen starts RegisterActivity, which is then built
        // from that intent.
        login.findViewById(R.id.bt_rigster).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();

        text(register, R.id.et_rigster_phone, "13900000021");
        getCode(register);
        text(register, R.id.et_rigster_code, state.smsCode("13900000021"));
        text(register, R.id.et_rigster_password, "newpass1");
        register.findViewById(R.id.bt_rigster).performClick();

        // A successful registration goes to CompleteActivity and is already logged in, with the
        // new user's token saved.
        assertEquals(CompleteActivity.class.getName(), nextStarted().getComponent().getClassName());
        State.User user = state.byPhone("13900000021");
        assertEquals("newpass1", user.password);
        assertEquals(user.token, Prefs.getString("token"));
        assertTrue(Prefs.getBoolean("islogin", false));
    }

    @Test
    public void registerRefusesAWrongCodeAKnownPhoneAndAMissingConsent() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A phone the backend already knows is refused at the get-code step, so no code is issued
        // for it.
        text(register, R.id.et_rigster_phone, "13800000012");
        register.findViewById(R.id.tv_get_code).performClick();
        toastIs("该手机号已注册");

        text(register, R.id.et_rigster_phone, "13900000022");
        getCode(register);
        text(register, R.id.et_rigster_code, otherCode(state.smsCode("13900000022")));
        text(register, R.id.et_rigster_password, "newpass1");
        register.findViewById(R.id.bt_rigster).performClick();
        toastIs("验证码错误");
        // A wrong code leaves the backend with no user for the new phone.
        assertNull(state.byPhone("13900000022"));

        // The earlier submit reached the backend, so consent was given when the screen opened; one
        // tap on the agree icon withdraws it. The refusal comes before any request and is asserted
        // without waiting.
        register.findViewById(R.id.iv_agree).performClick();
        register.findViewById(R.id.bt_rigster).performClick();
        assertEquals("您还没有同意注册协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void resettingThePasswordByCodeLetsTheNewOneLogIn() {
        // The saved login phone is carried into the reset screen opened from login.
        Prefs.putString("login_phone", "13800000013");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_findpassword).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, nextStarted()).setup().get();
        assertEquals("13800000013", ((EditText) reset.findViewById(R.id.et_find_phone)).getText().toString());

        getCode(reset);
        text(reset, R.id.et_find_code, state.smsCode("13800000013"));
        text(reset, R.id.et_find_password, "fresh4321");
        reset.findViewById(R.id.bt_find).performClick();
        toastIs("重置密码成功，请牢记新密码");
        // The reset screen finishes, and the backend now holds the new password.
        assertTrue(reset.isFinishing());
        assertEquals("fresh4321", state.byPhone("13800000013").password);

        // the login screen comes back with the new password filled in
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("fresh4321", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        // The login is submitted with the filled-in fields, without typing.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetRefusesAShortCodeAndAnUnknownPhone() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        text(reset, R.id.et_find_phone, "13900000023");
        // The three-digit code is refused on the screen itself, so the toast is read at once.
        text(reset, R.id.et_find_code, "123");
        text(reset, R.id.et_find_password, "fresh4321");
        reset.findViewById(R.id.bt_find).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());

        reset.findViewById(R.id.tv_get_code).performClick();
        toastIs("该手机号未注册");
        // An unknown phone gets no code from the backend at all.
        assertNull(state.smsCode("13900000023"));
    }

    @Test
    public void anUnboundUserBindsAPhoneWhereTheWalletAsksForIt() {
        loggedIn("13800000014", "pass6789", "1");
        // The unbound state is copied from the backend user into Prefs, which is what the wallet's
        // exchange tap reads before sending the user to BindPhoneActivity.
        Prefs.putString("isbind", state.byPhone("13800000014").isbind);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.tv_exchange).performClick();
        Intent next = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();

        text(bind, R.id.et_bind_phone, "13900000024");
        getCode(bind);
        text(bind, R.id.et_bind_code, state.smsCode("13900000024"));
        bind.findViewById(R.id.bt_bind).performClick();
        toastIs("绑定成功");

        assertTrue(bind.isFinishing());
        // After binding, Prefs mark the user as bound and hold the new phone. The backend finds
        // user 14 under that phone, with its bound flag set.
        assertEquals("1", Prefs.getString("isbind"));
        assertEquals("13900000024", Prefs.getString("openid_phone"));
        State.User user = state.byPhone("13900000024");
        assertEquals("14", user.id);
        assertEquals("1", user.isbind);
    }

    @Test
    public void bindRefusesAPhoneOfAnotherUserAndAShortCode() {
        loggedIn("13800000014", "pass6789", "1");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // A phone bound to user 12 is refused at the get-code step; the two-digit code after it is
        // refused locally, so the screen stays open.
        text(bind, R.id.et_bind_phone, "13800000012");
        bind.findViewById(R.id.tv_get_code).performClick();
        toastIs("该手机号已被绑定");

        text(bind, R.id.et_bind_code, "12");
        bind.findViewById(R.id.bt_bind).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }
}
