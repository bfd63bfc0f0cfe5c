/*
 * Drives the profile-completion screen through its real views against the backend replacement from
 * AppTestCase. Before each test, seeded user 14 logs in, and the screen is built from the intent
 * that login started. Helpers pick an avatar file, fill in the nickname and gender, and tap the
 * first tag of a list. One test walks the whole flow and checks the user record and the saved
 * prefs. The other submits each step with something missing and checks the toast, and that the
 * profile stays incomplete.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.CompleteActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.Dialog.UploadHeaderDialog;

import backend.State;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Completing the profile after the first login: avatar through the picker, nickname, gender, game and hobby tags. */
public class CompleteProfileTest extends AppTestCase {

    private CompleteActivity complete;

    /** User 14 (profile incomplete) logs in and reaches the profile screen. */
    @Before
    public void logInIncompleteUser() {
        // Granted up front so the avatar and camera paths do not depend on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000014");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pass6789");
        login.findViewById(R.id.bt_login).performClick();
        // Login is expected to open CompleteActivity for this user, and its intent is what the
        // screen is built from.
        Intent next = nextStarted();
        assertEquals(CompleteActivity.class.getName(), next.getComponent().getClassName());
        complete = Robolectric.buildActivity(CompleteActivity.class, next).setup().get();
    }

    /** Taps the avatar, "choose local", and answers the system picker with a small PNG the test writes. */
    private void pickAvatar() throws IOException {
        complete.findViewById(R.id.iv_header).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UploadHeaderDialog);
        dialog.findViewById(R.id.tv_choose_local).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(complete).getNextStartedActivityForResult();
        // The test expects the picker to be started with request code 188, and receiveResult below
        // answers that same request.
        assertEquals(188, picker.requestCode);
        File png = new File(app.getCacheDir(), "face.png");
        // A real 40 by 30 PNG is written so the screen has an actual image file to read and
        // upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(complete).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Answering the picker is expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    private void nameAndGender(String nickname) {
        ((EditText) complete.findViewById(R.id.et_name)).setText(nickname);
        complete.findViewById(R.id.rb_man).performClick();
        complete.findViewById(R.id.tv_commit).performClick();
    }

    private void tapFirstTag(int recyclerId) {
        RecyclerView recycler = complete.findViewById(recyclerId);
        // Tags come from the backend, so the first row exists only once the reply has arrived and
        // the list has laid out.
        idleUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv).performClick();
    }

    @Test
    public void avatarNameGenderAndTagsAreUploadedAndMainOpens() throws IOException {
        pickAvatar();
        nameAndGender("夜行者");
        ViewPager pager = complete.findViewById(R.id.viewpager);
        // Committing the first page moves the pager to the tags page only after the backend
        // accepts the nickname.
        idleUntil(() -> pager.getCurrentItem() == 1);
        tapFirstTag(R.id.recycler_game);
        tapFirstTag(R.id.recycler_hobby);
        complete.findViewById(R.id.tv_commit).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        State.User user = state.byId("14");
        assertEquals("1", user.isfull);
        assertEquals("夜行者", user.nickname);
        assertEquals("2", user.sex);
        // Only the first game and the first hobby were tapped, so each list holds just that one
        // tag.
        assertEquals(Collections.singletonList(String.valueOf(state.games.get(0).get("Gameid"))), user.gametags);
        String firstHobby = state.plables.values().iterator().next().get(0);
        assertEquals(Collections.singletonList(firstHobby), user.tags);
        // The saved avatar URL must match the user record, and its last path segment must name a
        // file the backend stored.
        assertEquals(user.avatar, Prefs.getString("aevter"));
        assertNotNull(state.file(user.avatar.substring(user.avatar.lastIndexOf('/') + 1)));
        assertEquals("1", Prefs.getString("isfull"));
        assertEquals(firstHobby, Prefs.getString("tag"));
    }

    @Test
    public void eachStepRefusesWhatIsMissingAndATakenNickname() throws IOException {
        // Committing with nothing filled in stops at the missing photo.
        complete.findViewById(R.id.tv_commit).performClick();
        assertEquals("你还没有上传照片哟", ShadowToast.getTextOfLatestToast());

        pickAvatar();
        ((EditText) complete.findViewById(R.id.et_name)).setText("夜行者");
        complete.findViewById(R.id.tv_commit).performClick();
        assertEquals("你还没有选择性别哟", ShadowToast.getTextOfLatestToast());

        // User 12's nickname is already taken, so the backend refuses it and the pager stays on
        // the first page.
        nameAndGender(state.byId("12").nickname);
        idleUntil(() -> "存在同名昵称，请更换试试".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager pager = complete.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        nameAndGender("夜行者");
        idleUntil(() -> pager.getCurrentItem() == 1);
        complete.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择游戏爱好", ShadowToast.getTextOfLatestToast());
        tapFirstTag(R.id.recycler_game);
        complete.findViewById(R.id.tv_commit).performClick();
        assertEquals("请选择兴趣爱好", ShadowToast.getTextOfLatestToast());
        // No step completed, so the backend still holds the profile as incomplete.
        assertEquals("0", state.byId("14").isfull);
    }
}
