package com.syrevan.xianka.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.wdiget.StateView.StateView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers for the home and publish tests: the main screen of a logged-in user and ways to read its views. The
 * screen is tall, so a page of a feed is laid out at once.
 */
@Config(qualifiers = "w360dp-h4000dp")
public abstract class HomeTestCase extends AppTestCase {

    protected static final String[] PUBLISH_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The main screen of seeded user 12 on its Home tab, once the wallet, the gifts and the products have arrived. */
    protected MainActivity main() {
        loggedIn("13800000012", "123456", "1");
        shadowOf(app).grantPermissions(PUBLISH_PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CacheManager cache = CacheManager.getInstance(app);
        idleUntil(() -> Prefs.getFloat("rent_money", 0f) > 0 && cache.get("cache_giftlist") != null
                && cache.get("cache_productlist") != null);
        return main;
    }

    /** Switches a seeded skill on (Skillstatus "0", taking orders), a test's own change to the backend's data. */
    protected void openSkill(String skillId) {
        synchronized (state) {
            state.skills.stream().filter(k -> skillId.equals(k.get("Skillid"))).forEach(k -> k.put("Skillstatus", "0"));
        }
    }

    /** The first attached fragment of this type, searched through child fragment managers too. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** The laid-out item views of a list, in adapter order (the tests' screen is tall enough to show them). */
    protected static List<View> items(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        java.util.TreeMap<Integer, View> byPosition = new java.util.TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position != RecyclerView.NO_POSITION) {
                byPosition.put(position, list.getChildAt(i));
            }
        }
        return new ArrayList<>(byPosition.values());
    }

    /** The item whose text views hold this text. */
    protected static View item(RecyclerView list, String text) {
        for (View v : items(list)) {
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no item with " + text + " in " + textsOf(list));
    }

    protected static List<String> textsOf(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View v : items(list)) {
            out.addAll(texts(v));
        }
        return out;
    }

    /** The texts of the shown text views under v, depth first. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, x -> x instanceof TextView && x.getVisibility() == View.VISIBLE, found -> out.add(((TextView) found).getText().toString()));
        return out;
    }

    /** The shown text view under v with this text. */
    protected static View withText(View v, String text) {
        List<View> out = new ArrayList<>();
        collect(v, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text), out::add);
        if (out.isEmpty()) {
            throw new AssertionError("no " + text + " in " + texts(v));
        }
        return out.get(0);
    }

    /** The shown state view (empty, retry) under v, or null. */
    protected static StateView stateView(View v) {
        List<StateView> out = new ArrayList<>();
        collect(v, x -> x instanceof StateView && x.getVisibility() == View.VISIBLE, found -> out.add((StateView) found));
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collect(View v, Predicate<View> p, java.util.function.Consumer<View> sink) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (p.test(v)) {
            sink.accept(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), p, sink);
            }
        }
    }

    /** A finger drag from (x, y0) to (x, y1) over v, in v's coordinates. */
    protected static void drag(View v, float x, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Pulls the refresh layout down from its top and lets go. */
    protected static void pullToRefresh(View refreshLayout) {
        drag(refreshLayout, refreshLayout.getWidth() / 2f, 5, 400);
    }

    /** Drags the content up from near the bottom, past the end of a list that shows its last item. */
    protected static void dragUp(View refreshLayout) {
        drag(refreshLayout, refreshLayout.getWidth() / 2f, refreshLayout.getHeight() - 20, refreshLayout.getHeight() - 400);
    }

    /** Another user publishes a photo dynamic (a test's own call to the backend, as that user's app would). */
    protected void publishAs(String phone, String password, String title, String topicId) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title).addFormDataPart("type", "1")
                .addFormDataPart("upfile[]", "p.png", RequestBody.create(MediaType.parse("image/png"), png(4, 3)));
        if (topicId != null) {
            body.addFormDataPart("topicid", topicId);
        }
        Request request = new Request.Builder().url(backend.baseUrl() + "news/send/info/")
                .header("YOUZU-TOKEN", state.login(phone, password)).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String reply = response.body().string();
            if (!reply.contains("\"200\"")) {
                throw new AssertionError(reply);
            }
        }
    }

    /** A w x h PNG picture. */
    protected static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Lets the screen draw its frames for ms milliseconds (views that animate while drawn, like a drawer, move on). */
    protected static void frames(Activity activity, int ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** The IM peer of the next chat screen the app opened (RongIM opens it by a rong:// link). */
    protected String nextChatTarget() {
        android.content.Intent[] found = new android.content.Intent[1];
        idleUntil(() -> {
            for (android.content.Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getData() != null && "rong".equals(i.getData().getScheme())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0].getData().getQueryParameter("targetId");
    }

    /** Starts the screen an intent names, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
