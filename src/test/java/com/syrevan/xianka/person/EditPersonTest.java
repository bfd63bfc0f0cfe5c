/*
 * Drives EditPersonActivity under Robolectric, logged in as user 12, together with the screens it
 * launches: job, school, real-name verification, video upload and the system picker. Each edit is
 * checked three ways: on screen, in Prefs, and in the backend's State.User record held in me.
 * Helpers find views by type inside dialogs, turn NumberPicker wheels by calling their registered
 * listener, scroll the custom WheelView, and send touches to the DraggableSquareView photo grid at
 * computed slot centres. A launched screen is captured as an intent and built separately, and its
 * result is fed back with receiveResult. The order is therefore: start the screen, run the child,
 * then deliver the result.
 */
package com.syrevan.xianka.person;

import static com.syrevan.xianka.person.PersonTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.mine.WiseManActivity;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.person.EditJobActivity;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.EditSchoolActivity;
import com.syrevan.xianka.wdiget.dragsquareimage.DraggableSquareView;
import com.syrevan.xianka.wdiget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State;

/** Editing the own profile (EditPersonActivity) as the Mine tab opens it, with the job and school pickers. */
public class EditPersonTest extends AppTestCase {

    /**
     * This is the backend record for user 12. Tests write to it before open to seed what the
     * screen loads, and read it afterwards to see what was saved.
     */
    private State.User me;

    @Before
    public void login() {
        loggedIn("13800000012", "123456", "1");
        Prefs.putBoolean("ischeck", false); // the login's Piccheck: no third-party moderation
        me = state.byId("12");
    }

    /**
     * Waits for both a nickname and at least one photo in the grid, so that grid taps land on
     * laid-out photos.
     */
    private EditPersonActivity open() {
        EditPersonActivity a = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        idleUntil(() -> text(a, R.id.tv_nickname).length() > 0 && ((DraggableSquareView) a.findViewById(R.id.drag_square)).getPhotoBeans().size() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All views of the type under root, depth first. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Compares the whole text of each TextView and returns the first match. A missing label throws
     * AssertionError, so the test fails naming that label.
     */
    private static TextView labelled(Dialog d, String label) {
        for (TextView t : find(d.getWindow().getDecorView(), TextView.class)) {
            if (label.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Turns a picker wheel as a finger would. */
    private static void turn(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the change listener. The listener the dialog
        // registered is therefore called directly with the old and new values, as a finger scroll
        // would.
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    /** Scrolls the rate wheel to the index and lets go. */
    private static void pick(Dialog d, int index) {
        // Takes the first WheelView in the dialog and idles the main looper first, so the wheel is
        // laid out before it scrolls.
        WheelView wheel = find(d.getWindow().getDecorView(), WheelView.class).get(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each item is taken as 40dp tall, so at density 2.0 index 4 scrolls to 320px. The
        // ACTION_UP lets the wheel settle on that item, and 300ms of idle lets the settle finish.
        wheel.scrollTo(0, index * (int) (40 * wheel.getResources().getDisplayMetrics().density));
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The centre of a photo place: 0 is the big one, 1 and 2 down the right, 3 to 5 along the bottom. */
    private static float[] centre(DraggableSquareView grid, int slot) {
        // With a 300px-wide grid, u is 100. Slot 0 is centred at (100,100) in the 2u square, slot
        // 1 at (250,50), slot 2 at (250,150), slot 3 at (50,250), slot 4 at (150,250) and slot 5
        // at (250,250).
        float u = grid.getWidth() / 3f;
        if (slot == 0) {
            return new float[]{u, u};
        }
        return slot < 3 ? new float[]{2.5f * u, (slot - 0.5f) * u} : new float[]{(slot - 2.5f) * u, 2.5f * u};
    }

    /**
     * Sends down and up at one point with no wait between, so the grid sees a tap and not the long
     * press that the drag test waits out.
     */
    private static void tap(DraggableSquareView grid, int slot) {
        float[] c = centre(grid, slot);
        touch(grid, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(grid, MotionEvent.ACTION_UP, c[0], c[1]);
    }

    /**
     * Lists uid's Pids ordered by numeric Order and separated by spaces. For example, Pid 2 at
     * Order 0 and Pid 1 at Order 1 give "2 1". Order must be a String holding an int, or the cast
     * or the parse throws.
     */
    private static String photoOrder(State st, String uid) {
        StringBuilder sb = new StringBuilder();
        // Reads the list under st's monitor, so the read does not overlap other code that locks
        // the same object.
        synchronized (st) {
            st.photos.stream().filter(p -> uid.equals(p.get("Userid")))
                    .sorted((x, y) -> Integer.parseInt((String) x.get("Order")) - Integer.parseInt((String) y.get("Order")))
                    .forEach(p -> sb.append(p.get("Pid")).append(' '));
        }
        return sb.toString().trim();
    }

    /**
     * Writes the bytes into the app's cache dir, so a picker result can return the file as a file
     * Uri.
     */
    private File file(String name, byte[] data) throws IOException {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void nicknameIsCheckedForTakenNamesThenSaved() {
        EditPersonActivity a = open();
        // The dialog opens holding the current nickname. A taken name is refused only after the
        // backend replies, hence the wait. A name of only spaces is refused locally, so its toast
        // is read at once.
        a.findViewById(R.id.rl_nickname).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edit);
        assertEquals("小鹿", edit.getText().toString());

        edit.setText("阿杰");
        d.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> "存在同名昵称，请更换试试".equals(ShadowToast.getTextOfLatestToast()));
        edit.setText("  ");
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // A free name updates the label, me.nickname and the "nickname" pref, and sets RESULT_OK
        // for the screen that started this one.
        edit.setText("小鹿酱");
        d.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> "小鹿酱".equals(text(a, R.id.tv_nickname)));
        assertEquals("小鹿酱", me.nickname);
        assertEquals("小鹿酱", Prefs.getString("nickname"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void birthdayFromThePickerSetsAgeAndSign() {
        EditPersonActivity a = open();
        a.findViewById(R.id.rl_birth).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's wheels are year, month and day in that order. The month wheel counts from
        // 0, so 2000, 0, 15 saves "2000-01-15", and its sign is checked both on screen and in the
        // "horoscope" pref.
        List<NumberPicker> wheels = find(d.getWindow().getDecorView(), NumberPicker.class);
        turn(wheels.get(0), 2000);
        turn(wheels.get(1), 0);
        turn(wheels.get(2), 15);
        labelled(d, "确定").performClick();

        idleUntil(() -> "2000-01-15".equals(text(a, R.id.tv_birth)));
        assertEquals("2000-01-15", me.birthday);
        assertEquals("摩羯座", text(a, R.id.tv_constellation));
        assertEquals("摩羯座", Prefs.getString("horoscope"));
    }

    @Test
    public void jobFromTheJobScreenAndCityFromThePickerAreSaved() {
        // An empty city makes tv_hometown start in the text_h2 colour. The end of the test detects
        // the save by the switch to text_h1.
        me.city = "";
        EditPersonActivity a = open();
        int unset = app.getResources().getColor(R.color.text_h2);
        assertEquals(unset, ((TextView) a.findViewById(R.id.tv_hometown)).getCurrentTextColor());
        a.findViewById(R.id.rl_worker).performClick();
        // rl_worker starts EditJobActivity, which is built from the captured intent. Tapping rb4
        // finishes it, and its code and intent are delivered back to a by hand.
        Intent pick = nextStarted();
        assertEquals(EditJobActivity.class.getName(), pick.getComponent().getClassName());
        EditJobActivity job = Robolectric.buildActivity(EditJobActivity.class, pick).setup().get();
        job.findViewById(R.id.rb4).performClick();
        assertTrue(job.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
        idleUntil(() -> "金融/银行/投资/保险".equals(text(a, R.id.tv_worker)));
        assertEquals("金融/银行/投资/保险", me.job);

        // Each pass clicks again, so the loop ends on the first click that leaves a showing dialog
        // containing a NumberPicker.
        idleUntil(() -> {
            a.findViewById(R.id.rl_hometown).performClick(); // answers once the city list has loaded
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && !find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).isEmpty();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Index 1 on the first wheel is the entry that the asserts below expect to read 上海.
        turn(find(d.getWindow().getDecorView(), NumberPicker.class).get(0), 1);
        labelled(d, "确定").performClick();
        int set = app.getResources().getColor(R.color.text_h1);
        idleUntil(() -> ((TextView) a.findViewById(R.id.tv_hometown)).getCurrentTextColor() == set); // the saved city's reply
        assertEquals("上海", text(a, R.id.tv_hometown));
        assertEquals("上海", me.city);
    }

    @Test
    public void ratePickersSaveTheFourRates() {
        // Seeds the voice and video rates on the backend, and open copies them into the vorates
        // and virates prefs.
        me.vorates = "10";
        me.virates = "30";
        EditPersonActivity a = open();
        assertEquals("10", Prefs.getString("vorates"));
        assertEquals("30", Prefs.getString("virates"));

        a.findViewById(R.id.rl_audio).performClick();
        Dialog voice = ShadowDialog.getLatestDialog();
        // In these asserts every rate wheel moves in steps of 5 from 0: index 4 gives 20, index 10
        // gives 50, index 0 gives "0" and index 2 gives "10".
        pick(voice, 4);
        voice.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> "20".equals(Prefs.getString("vorates")));
        assertEquals("20", text(a, R.id.tv_audio));
        assertEquals("20", me.vorates);

        a.findViewById(R.id.rl_video).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        pick(video, 10);
        video.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> "50".equals(Prefs.getString("virates")));
        assertEquals("50", me.virates);

        a.findViewById(R.id.rl_sephoto).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        pick(photo, 0);
        photo.findViewById(R.id.tv_ok).performClick();
        // The photo and clip rates are saved behind the set_sephoto and set_sevideo flags, so the
        // waits poll those booleans before reading me.
        idleUntil(() -> Prefs.getBoolean("set_sephoto", false));
        assertEquals("0", me.sephoto);

        a.findViewById(R.id.rl_sevideo).performClick();
        Dialog clip = ShadowDialog.getLatestDialog();
        pick(clip, 2);
        clip.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> Prefs.getBoolean("set_sevideo", false));
        assertEquals("10", me.sevideo);
    }

    @Test
    public void realNameEntryOpensVerificationOrSaysItIsUnderReview() {
        EditPersonActivity a = open();
        // With the seeded isauth, rl_auth starts SFZActivity. A second screen is opened after
        // isauth becomes "2", so that it loads the new status and only shows a toast.
        a.findViewById(R.id.rl_auth).performClick();
        assertEquals(SFZActivity.class.getName(), nextStarted().getComponent().getClassName());

        me.isauth = "2";
        EditPersonActivity b = open();
        b.findViewById(R.id.rl_auth).performClick();
        assertEquals("认证中，请耐心等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPickedFromTheAlbumIsUploadedIntoTheGrid() throws IOException {
        EditPersonActivity a = open();
        DraggableSquareView grid = a.findViewById(R.id.drag_square);
        // With two photos loaded, slot 2 is empty, so tapping it opens the source menu. The album
        // choice starts an ACTION_GET_CONTENT picker.
        tap(grid, 2);
        labelled(ShadowDialog.getLatestDialog(), "从相册选择").performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File png = file("new.png", PersonTest.png());
        // Returning a file Uri uploads the image. The backend then lists Pids "1 2 5", and the
        // replaceAll keeps the text after the last "/" of the new large URL as the stored file's
        // name.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idleUntil(() -> grid.getPhotoBeans().size() == 3);
        assertEquals("1 2 5", photoOrder(state, "12"));
        assertNotNull(state.file(grid.getPhotoBeans().get(2).getLarge().replaceAll(".*/", "")));
    }

    @Test
    public void deletingAPhotoAndDraggingAnotherFirstReachTheBackend() {
        EditPersonActivity a = open();
        DraggableSquareView grid = a.findViewById(R.id.drag_square);
        // A drag needs a long press first. The test sends DOWN on slot 1, idles past the
        // long-press timeout plus 50ms, MOVEs to slot 0, sends UP, then idles 500ms so the grid
        // settles.
        float[] from = centre(grid, 1);
        float[] to = centre(grid, 0);
        touch(grid, MotionEvent.ACTION_DOWN, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(grid, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(grid, MotionEvent.ACTION_UP, to[0], to[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // tv_upload sends the new order. The backend then lists "2 1", and Pid 2's small URL
        // becomes both the "aevter" pref and me.avatar.
        a.findViewById(R.id.tv_upload).performClick();
        idleUntil(() -> "2 1".equals(photoOrder(state, "12")));
        idleUntil(() -> "https://img.example/photo/12-2s.png".equals(Prefs.getString("aevter")));
        assertEquals("https://img.example/photo/12-2s.png", me.avatar);

        // Deleting through the slot 1 menu leaves only Pid 2. The menu for that sole photo still
        // contains the delete entry, but hidden.
        tap(grid, 1);
        labelled(ShadowDialog.getLatestDialog(), "删除").performClick();
        idleUntil(() -> "2".equals(photoOrder(state, "12")));
        assertEquals(1, grid.getPhotoBeans().size());
        tap(grid, 0);
        assertEquals(View.GONE, labelled(ShadowDialog.getLatestDialog(), "删除").getVisibility()); // the last photo stays
    }

    @Test
    public void videoUploadedFromTheVideoScreenShowsAsTheCover() throws IOException {
        EditPersonActivity a = open();
        // The upload icon shows before any upload. fl_video starts WiseManActivity for a result,
        // with category "0".
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_video_upload).getVisibility());
        a.findViewById(R.id.fl_video).performClick();
        Intent start = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(WiseManActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("0", start.getStringExtra("category"));

        WiseManActivity wise = Robolectric.buildActivity(WiseManActivity.class, start).setup().get();
        // In WiseManActivity, ll_no_video starts a picker. A small file named clip.mp4 comes back,
        // and tv_ok uploads it and finishes the screen.
        wise.findViewById(R.id.ll_no_video).performClick();
        Intent picker = shadowOf(wise).getNextStartedActivityForResult().intent;
        shadowOf(wise).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))));
        wise.findViewById(R.id.tv_ok).performClick();
        idleUntil(wise::isFinishing);
        // The result is delivered with a null intent. The edit screen then shows the cover, and
        // user 12's backend video has the same Large URL as the info_video_url pref.
        shadowOf(a).receiveResult(start, shadowOf(wise).getResultCode(), null);

        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_video_cover).getVisibility());
        Map<String, Object> video = state.videos.stream().filter(v -> "12".equals(v.get("Userid"))).findFirst().get();
        assertEquals(Prefs.getString("info_video_url"), video.get("Large"));
    }

    @Test
    public void schoolPickerReturnsTheTappedSchool() {
        // EditSchoolActivity is built on its own. Tapping the first TextView of row 0 finishes it
        // with RESULT_OK and the name in the "school" extra.
        EditSchoolActivity school = Robolectric.buildActivity(EditSchoolActivity.class).setup().get();
        RecyclerView list = school.findViewById(R.id.cp_city_recyclerview);

        View first = row(list, 0);
        find(first, TextView.class).get(0).performClick();
        assertTrue(school.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
        assertEquals("北京大学", shadowOf(school).getResultIntent().getStringExtra("school"));
    }
}
