package com.syrevan.xianka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.syrevan.xianka.ui.enter.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start, as a person sees it: the backend replacement, then the app from the manifest's launcher, following
 * the start chain (privacy consent, permissions, update check, log in as a seeded user, the main screen). Prints
 * each screen it reaches and writes a PNG of it to target/tour/, on a phone-sized screen, once it is laid out and
 * its drawing has settled (its data arrived). Not part of the test run; see the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTour extends AppTestCase {

    private int shots;

    @Test
    public void tour() throws IOException {
        System.out.println("backend: " + backend.baseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        Dialog consent = ShadowDialog.getLatestDialog();
        show(screen, consent);
        consent.findViewById(R.id.tv_ok).performClick();
        Dialog permissions = ShadowDialog.getLatestDialog();
        show(screen, permissions);
        permissions.findViewById(R.id.tv_ok).performClick();

        screen = start(nextStarted());
        show(screen);
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText("13800000012");
        ((EditText) screen.findViewById(R.id.et_login_password)).setText("123456");
        screen.findViewById(R.id.bt_login).performClick();

        screen = start(nextStarted());
        show(screen);
        for (int tab : new int[]{R.id.tab_news, R.id.tab_find, R.id.tab_mine}) {
            screen.findViewById(tab).performClick();
            show(screen);
        }
    }

    private Activity start(Intent intent) throws IOException {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private void show(Activity activity) throws IOException {
        write(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(Activity activity, Dialog dialog) throws IOException {
        write(activity.getClass().getSimpleName() + "-" + dialog.getClass().getSimpleName(),
                dialog.getWindow().getDecorView());
    }

    private void write(String name, View view) throws IOException {
        Bitmap bitmap = settled(view);
        File dir = new File("target/tour");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shots + ": " + name + " -> " + file);
    }

    /** The view as drawn once its drawing has stayed the same for a second (replies come from other threads). */
    private static Bitmap settled(View view) {
        Bitmap last = null;
        long end = System.currentTimeMillis() + 15_000;
        for (int same = 0; same < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            same = last != null && bitmap.sameAs(last) ? same + 1 : 0;
            last = bitmap;
        }
        return last;
    }
}
