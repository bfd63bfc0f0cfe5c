/*
 * Launches SplashActivity and checks each path it takes. A first launch shows FirstInstallDialog;
 * confirming it leads to PermissionDialog and then to login, while cancelling it closes the app.
 * Returning users whose permissions were granted up front are routed to the main or completion
 * screen, with the update check's result passed on. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each check reads the dialog shown most recently.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.SplashActivity;
import com.syrevan.xianka.ui.enter.login.CompleteActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.Dialog.FirstInstallDialog;
import com.syrevan.xianka.util.Dialog.PermissionDialog;
import com.syrevan.xianka.util.Dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

    /**
     * Granted up front in the returning-user tests, where no PermissionDialog is answered.
     */
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    @Test
    public void firstLaunchCancelClosesTheAppAndKeepsFirstInstall() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstInstallDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_cancel).performClick();

        assertTrue(splash.isFinishing());
        // The default passed is false, so true here means cancelling left first_install stored as
        // true.
        assertTrue(Prefs.getBoolean("first_install", false));
    }

    @Test
    public void firstLaunchLeftWithoutAnAnswerAsksAgainNextTime() {
        // The splash is taken through its whole lifecycle without an answer; the next launch must
        // show FirstInstallDialog again.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FirstInstallDialog);
    }

    @Test
    public void firstLaunchConfirmGoesOnToPermissionsUpdateAndLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The default passed is true, so false here shows that confirming wrote the key.
        assertFalse(Prefs.getBoolean("first_install", true));

        Dialog permissionDialog = ShadowDialog.getLatestDialog();
        assertTrue(permissionDialog instanceof PermissionDialog);
        permissionDialog.findViewById(R.id.tv_ok).performClick();

        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", Prefs.getString("kucool"));
    }

    @Test
    public void returningCompleteUserReachesMainWithTheUpdateAndFourTabs() {
        loggedIn("13800000012", "123456", "1");
        // With a newer version on the backend, the main-screen intent carries the update result as
        // the serializable extra "update". MainActivity shows an UpdateDialog for it.
        state.setVersion("2.0");
        shadowOf(app).grantPermissions(permissions);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UpdateResponse update = (UpdateResponse) next.getSerializableExtra("update");
        assertEquals("2.0", update.getVersion());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertNotNull(main.get().findViewById(R.id.tab_home));
        int[] tabs = {R.id.tab_home, R.id.tab_news, R.id.tab_find, R.id.tab_mine};
        // Tapping each tab creates its fragment. Only fragments in main_container are counted, so
        // the four tabs give exactly four.
        for (int tab : tabs) {
            main.get().findViewById(tab).performClick();
        }
        // the four tabs in the tab container (Glide keeps a fragment of its own beside them)
        assertEquals(4, main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.main_container).count());
    }

    @Test
    public void returningIncompleteProfileReachesComplete() {
        // With the last login argument "0" instead of "1", the same start-up goes to
        // CompleteActivity instead of MainActivity.
        loggedIn("13800000014", "pass6789", "0");
        shadowOf(app).grantPermissions(permissions);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(CompleteActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedUpdateCheckShowsItsMessageAndStillRoutes() {
        loggedIn("13800000012", "123456", "1");
        shadowOf(app).grantPermissions(permissions);
        // Stopping the backend makes the update check fail. The splash still routes to
        // MainActivity, and the failure shows up as a toast, whose text is not checked.
        backend.stop();

        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
