package com.syrevan.xianka.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.find.FindFragment;
import com.syrevan.xianka.ui.news.ConversationActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Find tab's screens as a user reaches them: the main screen's tab 2 and the screens it starts. */
abstract class FindTestCase extends AppTestCase {

    protected ActivityController<MainActivity> mainScreen;

    /**
     * The main screen turned to the Find tab's page child by the app's own link (AppUtils.openLink starts the
     * singleTask main screen with runto 2 and childrunto).
     */
    protected MainActivity openFind(int child) {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreen.newIntent(new Intent(app, MainActivity.class).putExtra("runto", 2).putExtra("childrunto", child));
        idleUntil(() -> findTab(mainScreen.get()).getWidth() > 0);  // laid out: the pager has made its pages
        return mainScreen.get();
    }

    /** The Find tab's view. */
    protected static View findTab(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FindFragment) {
                return tab.getView();
            }
        }
        throw new AssertionError("no Find tab");
    }

    /** The Find tab's page fragment of this type. */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The next screen the app started, which must be of this type, built and shown. */
    protected <T extends Activity> T open(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The user the chat the app opened is with (RongIM's conversation link, routed to ConversationActivity). */
    protected String chatOpened() {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ResolveInfo target = app.getPackageManager().resolveActivity(next[0], 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        return next[0].getData().getQueryParameter("targetId");
    }

    /** A slow finger drag over the view from a point a quarter (down) or three quarters (up) of its height. */
    protected static void drag(View v, float dy) {
        float x = v.getWidth() / 2f;
        float y = dy > 0 ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The texts of every shown TextView under the view, in drawing order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first shown TextView under the view with this text. */
    protected static TextView withText(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
