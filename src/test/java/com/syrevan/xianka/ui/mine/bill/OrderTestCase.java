package com.syrevan.xianka.ui.mine.bill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Screens of the orders and companion jobs, driven like a user: the Mine tab, rows, dialogs, pickers. */
public abstract class OrderTestCase extends AppTestCase {

    /** The buyer of the seeded orders and their companion. */
    protected static final String BUYER = "13800000012", BUYER_PW = "123456";
    protected static final String MASTER = "13800000013", MASTER_PW = "abc12345";

    /** MainActivity's Mine tab, logged in as the seeded user. */
    protected MainActivity mineTab(String phone, String password) {
        loggedIn(phone, password, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        idleUntil(() -> main.findViewById(R.id.tv_order) != null);
        return main;
    }

    /** Starts the next screen the app started, as the system would. */
    protected <T extends Activity> T open(Class<T> expected) {
        return openIntent(expected, nextStarted());
    }

    protected <T extends Activity> T openIntent(Class<T> expected, Intent intent) {
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Row pos of the list once bound. */
    protected View row(Activity a, int listId, int pos) {
        RecyclerView list = a.findViewById(listId);
        idleUntil(() -> {
            if (list.getAdapter().getItemCount() > pos) {
                list.scrollToPosition(pos);
            }
            return list.findViewHolderForAdapterPosition(pos) != null;
        });
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Row pos once its text in view id reads text (the list reloads from the backend). */
    protected View rowWith(Activity a, int listId, int pos, int id, String text) {
        idleUntil(() -> text.equals(text(row(a, listId, pos), id)));
        return row(a, listId, pos);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits for a toast with this text. */
    protected static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next dialog shown after the given one (null: any showing dialog). */
    protected static Dialog dialogAfter(Dialog before) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the screen closes with this result code. */
    protected static void finishedWith(Activity a, int resultCode) {
        idleUntil(a::isFinishing);
        if (shadowOf(a).getResultCode() != resultCode) {
            throw new AssertionError("result " + shadowOf(a).getResultCode());
        }
    }

    /** Hands a screen's result back to the screen that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Answers the picker the screen opened (Android's own) with these files. */
    protected void pick(Activity a, File... files) {
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** A small PNG in the app's files. */
    protected File png(String name) throws IOException {
        File f = new File(app.getFilesDir(), name + ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A file of this many bytes. */
    protected File file(String name, long size) throws IOException {
        File f = new File(app.getFilesDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    protected static void balance(float money) {
        Prefs.putFloat("money", money);
    }
}
