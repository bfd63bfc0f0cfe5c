package com.syrevan.xianka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.config.RetrofitClient;

import backend.BackendServer;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;

/**
 * Runs the app (MyApplication from the manifest) against the backend replacement, started on a free loopback
 * port and named in Prefs "host". The app's start-up loads reach the ObjectBox store (the login screen saves the
 * keyword filters, the main screen the user info), so every such test takes the one shared assumption.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;
    protected State state;
    protected Application app;

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        state = backend.state();
        Prefs.putString("host", backend.baseUrl());
        RetrofitClient.resetService();
        Stores.assumeObjectBox();
    }

    @After
    public void stopBackend() {
        RongIM.getInstance().logout();
        // the chat views of this test's screens, which are gone with it
        RongIM.OPEN_VIEWS.clear();
        backend.stop();
    }

    /** Runs the main looper, its clock moving on, until done holds (replies come from other threads). */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next of the app's own screens that it started, waiting for it (system screens are passed over). */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(app).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The saved login of a seeded user, as the login screen leaves it. */
    protected void loggedIn(String phone, String password, String isfull) {
        State.User user = state.byPhone(phone);
        Prefs.putString("token", state.login(phone, password));
        Prefs.putString("userid", user.id);
        Prefs.putString("httpid", user.id);
        Prefs.putString("im_token", user.imtoken);
        Prefs.putString("im_id", user.imId());
        Prefs.putString("login_phone", phone);
        Prefs.putString("isfull", isfull);
        Prefs.putString("isbind", "1");
        Prefs.putBoolean("islogin", true);
        Prefs.putBoolean("first_install", false);
    }
}
