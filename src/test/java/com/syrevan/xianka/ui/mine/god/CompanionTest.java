/*
 * Robolectric tests that drive the companion screens the way a user would, through the
 * OrderTestCase helpers for tabs, rows, dialogs, toasts and pickers. Each test checks the outcome
 * in three places: on screen, in Prefs, and in the fake backend's records (state.byPhone,
 * state.skills, state.file). Tests that start from the Mine tab write the master, auth or
 * ordernumber flags after the tab loads and before tapping a row; the flags set which screen
 * open() must find next. Two private helpers support the skill tests: newSkill opens the skill
 * form directly for a given game, and skill finds a stored skill by its id.
 */
package com.syrevan.xianka.ui.mine.god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.home.ClassifyMenuActivity;
import com.syrevan.xianka.ui.mine.PostageActivity;
import com.syrevan.xianka.ui.mine.WiseManActivity;
import com.syrevan.xianka.ui.mine.bill.OrderTestCase;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.SkillEditActivity;
import com.syrevan.xianka.util.Dialog.IdentitySampleDialog;
import com.syrevan.xianka.wdiget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.State;

/** Companion jobs: base info, identity, my skills and the skill form, rates, the profile video. */
public class CompanionTest extends OrderTestCase {

    /**
     * A third account, used only by the base-info and identity tests, which set its master and
     * auth flags to "0".
     */
    private static final String NEWBIE = "13800000014", NEWBIE_PW = "pass6789";

    @Test
    public void baseInfoNeedsTheAgreementNameAndIntroThenGoesOnToIdentity() {
        MainActivity main = mineTab(NEWBIE, NEWBIE_PW);
        // With master and auth both "0", tapping ll_god has to start GodBaseInfoActivity, which
        // open() asserts.
        Prefs.putString("master", "0");
        Prefs.putString("auth", "0");
        main.findViewById(R.id.ll_god).performClick();
        GodBaseInfoActivity base = open(GodBaseInfoActivity.class);
        View form = base.getWindow().getDecorView();
        // The form checks its rules in a fixed order: agreement, then nickname, then intro. Each
        // tap reports only the first unmet rule, so the fields are filled in that same order.
        click(form, R.id.tv_next);
        toast("您还没有同意服务协议");
        click(form, R.id.ll_readme);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("");
        click(form, R.id.tv_next);
        toast("您还没有填写昵称");
        ((EditText) form.findViewById(R.id.et_nickname)).setText("小新");
        click(form, R.id.tv_next);
        toast("您还没有填写简介");
        ((EditText) form.findViewById(R.id.et_intro)).setText("擅长辅助");
        click(form, R.id.rl_sex);
        // Accepting the sex dialog without scrolling keeps its default. The screen shows that
        // default as 男, and the backend stores it as sex "2".
        click(dialogAfter(null).getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("男", text(form, R.id.tv_sex));
        click(form, R.id.tv_next);

        // A successful submit starts SFZActivity with enter "god" and finishes the base-info
        // screen.
        Intent next = nextStarted();
        assertEquals(SFZActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("god", next.getStringExtra("enter"));
        assertTrue(base.isFinishing());
        // These values are read from the fake backend's user record, so they check what was
        // actually sent, not only what the form displays.
        State.User me = state.byPhone(NEWBIE);
        assertEquals("小新", me.nickname);
        assertEquals("2", me.sex);
        assertEquals("擅长辅助", me.intro);
    }

    @Test
    public void identityNeedsNameNumberAndThreePicturesThenWaitsForReview() throws Exception {
        loggedIn(NEWBIE, NEWBIE_PW, "1");
        // SFZActivity is started directly with the extra the base-info screen passes, so this test
        // does not rely on the previous one.
        SFZActivity sfz = openIntent(SFZActivity.class, new Intent(app, SFZActivity.class).putExtra("enter", "god"));
        View form = sfz.getWindow().getDecorView();
        // tv_sample3 opens the sample dialog for the hand-held photo; the test checks its caption
        // and then closes it before filling the form.
        click(form, R.id.tv_sample3);
        Dialog sample = dialogAfter(null);
        assertTrue(sample instanceof IdentitySampleDialog);
        assertEquals("请上传本人清晰的彩色手持身份证半身照", text(sample.getWindow().getDecorView(), R.id.tv));
        sample.dismiss();

        click(form, R.id.tv_next);
        toast("您还没有填写姓名");
        ((EditText) form.findViewById(R.id.et_username)).setText("张新");
        click(form, R.id.tv_next);
        toast("您还没有填写身份证号码");
        ((EditText) form.findViewById(R.id.et_number)).setText("330100200001010011");
        click(form, R.id.tv_next);
        // With name and number filled, the next missing item is the front-side picture.
        toast("您还没有提交人像面");
        int[] adds = {R.id.iv_add_positive, R.id.iv_add_reverse, R.id.iv_add_hand_hold};
        // Each add button starts its own picker. Each picker is answered with a PNG named after
        // that button's id, so the three files get distinct names.
        for (int add : adds) {
            click(form, add);
            pick(sfz, png("id" + add));
        }
        click(form, R.id.tv_next);

        // After submitting, the flow moves on to ClassifyMenuActivity, still carrying enter "god".
        // Auth is now "2" both in Prefs and in the backend.
        Intent next = nextStarted();
        assertEquals(ClassifyMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("god", next.getStringExtra("enter"));
        assertTrue(sfz.isFinishing());
        assertEquals("2", Prefs.getString("auth"));
        assertEquals("2", state.byPhone(NEWBIE).isauth);
    }

    @Test
    public void mySkillsSwitchOneOnAndEditItsLevel() {
        MainActivity main = mineTab(MASTER, MASTER_PW);
        // With master "1", the same ll_god row opens MySkillActivity instead of the base-info
        // form.
        Prefs.putString("master", "1");
        Prefs.putString("ordernumber", "0");
        main.findViewById(R.id.ll_god).performClick();
        MySkillActivity skills = open(MySkillActivity.class);
        View row = row(skills, R.id.recycler, 0);
        assertEquals("王国竞技", text(row, R.id.tv_title));
        click(row, R.id.toggle);
        // idleUntil polls because the toggle's backend update completes only after the looper has
        // run.
        idleUntil(() -> "0".equals(skill("101").get("Skillstatus")));

        // The row is looked up again instead of reusing the earlier view, since the list can
        // rebind after the toggle.
        click(row(skills, R.id.recycler, 0), R.id.rl_item);
        SkillEditActivity edit = open(SkillEditActivity.class);
        assertTrue(skills.isFinishing());
        View form = edit.getWindow().getDecorView();
        // The form fills in from a load, so the test waits for the title before reading the
        // current level.
        idleUntil(() -> "王国竞技".equals(text(form, R.id.tv_title)));
        assertEquals("钻石", text(form, R.id.tv_now_level));
        click(form, R.id.rl_now_level);
        // Accepting the level dialog untouched picks its first entry, 青铜, which replaces the
        // stored 钻石.
        click(dialogAfter(null).getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("青铜", text(form, R.id.tv_now_level));
        click(form, R.id.tv_commit);

        GodSuccessActivity done = open(GodSuccessActivity.class);
        // Only the level changes; the stored price stays "20".
        assertEquals("青铜", skill("101").get("Skilllevel"));
        assertEquals("20", skill("101").get("Gameprice"));
        click(done.getWindow().getDecorView(), R.id.iv_back);
        assertTrue(done.isFinishing());
    }

    @Test
    public void newSkillNeedsPriceLevelAndProofThenTheBackendAddsIt() throws Exception {
        SkillEditActivity edit = newSkill("2", "荒野求生");
        View form = edit.getWindow().getDecorView();
        // Validation order here: price, then level, then proof screenshot.
        click(form, R.id.tv_commit);
        toast("请选择价格");
        click(form, R.id.rl_price);
        Dialog price = dialogAfter(null);
        click(price.getWindow().getDecorView(), R.id.tv_ok);
        // The untouched price wheel yields the first price, with the hour unit for this game.
        assertEquals("1元/小时", text(form, R.id.tv_price));
        click(form, R.id.tv_commit);
        toast("请选择技能水平");
        click(form, R.id.rl_now_level);
        // The price dialog is passed in so the wait cannot hand back that earlier dialog and must
        // find the next one shown.
        Dialog level = dialogAfter(price);
        click(level.getWindow().getDecorView(), R.id.tv_ok);
        click(form, R.id.tv_commit);
        toast("请上传证明截图");

        click(form, R.id.rl_skill_tag);
        Dialog tags = dialogAfter(level);
        ViewGroup tagLayout = tags.findViewById(R.id.tag);
        // Tapping tag children 0 and 2 gives the label list 指挥 and 娱乐 that is asserted below.
        tagLayout.getChildAt(0).performClick();
        tagLayout.getChildAt(2).performClick();
        click(tags.getWindow().getDecorView(), R.id.tv_commit);
        click(form, R.id.iv_pic);
        pick(edit, png("rank"));
        click(form, R.id.tv_commit);

        open(GodSuccessActivity.class);
        // A newly added skill is appended, so it is the last entry in state.skills.
        Map<String, Object> added = state.skills.get(state.skills.size() - 1);
        assertEquals("13", added.get("Userid"));
        assertEquals("2", added.get("Gameid"));
        assertEquals("1", added.get("Gameprice"));
        assertEquals("小时", added.get("Priceunit"));
        assertEquals("2", added.get("Skillmode"));
        assertEquals("青铜", added.get("Skilllevel"));
        assertEquals(Arrays.asList("指挥", "娱乐"), added.get("Skilllabel"));
        String icon = (String) added.get("Skillicon");
        // The last path segment of the icon URL names the stored upload; a non-zero length shows
        // the PNG bytes reached the backend.
        assertTrue(state.file(icon.substring(icon.lastIndexOf('/') + 1)).length > 0);
    }

    @Test
    public void aSecondSkillForTheSameGameIsRefused() throws Exception {
        // MASTER already has a 王国竞技 skill (the first row in the previous test), so this submit
        // must be refused.
        SkillEditActivity edit = newSkill("1", "王国竞技");
        View form = edit.getWindow().getDecorView();
        click(form, R.id.rl_price);
        Dialog price = dialogAfter(null);
        // with 0 orders the last price offered is the tier's top, 20元
        WheelView wheel = price.findViewById(R.id.picker);
        // The wheel is only scrolled once it has been laid out; the extra idle lets pending layout
        // work finish before the scroll.
        idleUntil(() -> wheel.getHeight() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        wheel.scrollTo(0, wheel.getChildAt(0).getHeight());  // as far down as it goes
        // An ACTION_UP ends the drag, so the wheel snaps to an item; the following idle runs that
        // settling.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));  // the wheel settles on the last price
        click(price.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("20元/局", text(form, R.id.tv_price));
        click(form, R.id.ll_fudao);
        click(form, R.id.rl_now_level);
        click(dialogAfter(price).getWindow().getDecorView(), R.id.tv_ok);
        click(form, R.id.iv_pic);
        pick(edit, png("again"));
        // The skill count is recorded before submitting, so an unchanged count proves nothing was
        // added.
        int before = state.skills.size();
        click(form, R.id.tv_commit);
        toast("您已经添加过该技能");
        // After a refusal the form stays open, ready for edits.
        assertFalse(edit.isFinishing());
        assertEquals(before, state.skills.size());

        // skill tags are capped at 5: a 6th tap leaves that tag unchecked
        Dialog last = ShadowDialog.getLatestDialog();
        click(form, R.id.rl_skill_tag);
        ViewGroup tagLayout = dialogAfter(last).findViewById(R.id.tag);
        // Six taps on the first six tags: the first five become checked, and the sixth stays
        // unchecked.
        for (int i = 0; i < 6; i++) {
            tagLayout.getChildAt(i).performClick();
        }
        assertTrue(((CheckedTextView) tagLayout.getChildAt(4).findViewById(R.id.tv)).isChecked());
        assertFalse(((CheckedTextView) tagLayout.getChildAt(5).findViewById(R.id.tv)).isChecked());
    }

    @Test
    public void ratesAreSetThroughThePickersAndTheToggle() {
        MainActivity main = mineTab(BUYER, BUYER_PW);
        // Waiting for virates "0" ensures the profile has loaded, so the video rate shows 免费.
        idleUntil(() -> "0".equals(Prefs.getString("virates")));  // the profile's load: no video rate set
        main.findViewById(R.id.ll_postage).performClick();
        PostageActivity postage = open(PostageActivity.class);
        View screen = postage.getWindow().getDecorView();
        assertEquals("免费", text(screen, R.id.tv_video_postage));

        click(screen, R.id.ll_audio);
        Dialog picker = dialogAfter(null);
        assertEquals("设置对方与你语音通话资费", text(picker.getWindow().getDecorView(), R.id.tv_tips));
        WheelView wheel = picker.findViewById(R.id.picker);
        idleUntil(() -> wheel.getHeight() > 0);
        // The scroll offset uses integer math: a 300 px wheel gives 300 / 3 * 5 = 500 px.
        wheel.scrollTo(0, wheel.getHeight() / 3 * 5);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));  // the wheel settles on 25咖币
        click(picker.getWindow().getDecorView(), R.id.tv_ok);
        idleUntil(() -> "25咖币".equals(text(screen, R.id.tv_audio_postage)));
        // The chosen audio rate is saved as vorates both locally and in the backend.
        assertEquals("25", Prefs.getString("vorates"));
        assertEquals("25", state.byPhone(BUYER).vorates);

        click(screen, R.id.ll_sephoto_postage);
        // Accepting this dialog untouched keeps the photo rate free; set_sephoto turning true
        // signals that the save is done.
        click(dialogAfter(picker).getWindow().getDecorView(), R.id.tv_ok);
        idleUntil(() -> Prefs.getBoolean("set_sephoto", false));
        assertEquals("免费", text(screen, R.id.tv_sephoto_postage));
        assertEquals("0", state.byPhone(BUYER).sephoto);

        // The toggle state is read first, so the test holds whichever state the profile loaded.
        boolean on = Prefs.getBoolean("audio_toggle", false);
        click(screen, R.id.iv_audio_toggle);
        idleUntil(() -> Prefs.getBoolean("audio_toggle", false) != on);
        assertEquals(on ? "1" : "0", state.byPhone(BUYER).vostatus);
    }

    @Test
    public void profileVideoUploadsAndAFileOverTheLimitIsRefused() throws Exception {
        loggedIn(BUYER, BUYER_PW, "1");
        // The profile editor is built directly; its video tile starts WiseManActivity.
        EditPersonActivity person = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        click(person.getWindow().getDecorView(), R.id.fl_video);
        WiseManActivity video = open(WiseManActivity.class);
        View screen = video.getWindow().getDecorView();
        assertEquals("形象视频", text(screen, R.id.tv_title));
        click(screen, R.id.tv_ok);
        toast("您还没有添加视频");

        click(screen, R.id.ll_no_video);
        // The file gets its length from setLength alone, 10,485,761 bytes, which is more than the
        // limit the toast names.
        pick(video, file("big.mp4", 10 * 1024 * 1024 + 1));
        click(screen, R.id.tv_ok);
        toast("该视频过大，最大限制为5M");

        // With a video already chosen, a new one is picked through the cover view.
        click(screen, R.id.iv_cover);
        File clip = file("clip.mp4", 4096);
        pick(video, clip);
        click(screen, R.id.tv_ok);
        // Once the upload succeeds, the screen closes with RESULT_OK and stores the file's URL,
        // which points under the backend's base URL.
        finishedWith(video, Activity.RESULT_OK);
        String url = Prefs.getString("info_video_url");
        assertTrue(url.startsWith(backend.baseUrl()));
        assertEquals(4096, state.file(url.substring(url.lastIndexOf('/') + 1)).length);
    }

    /** The skill form for a game, opened with the game the category menu hands on. */
    private SkillEditActivity newSkill(String gameId, String name) {
        // Logs in as MASTER with ordernumber "0", which selects the price tier the price tests
        // rely on.
        loggedIn(MASTER, MASTER_PW, "1");
        Prefs.putString("ordernumber", "0");
        GameCategoryResponse game = new GameCategoryResponse();
        game.setGameid(gameId);
        game.setGamename(name);
        // The game goes in the "game" extra, where the category menu would otherwise supply it.
        SkillEditActivity edit = openIntent(SkillEditActivity.class, new Intent(app, SkillEditActivity.class).putExtra("game", game));
        idleUntil(() -> name.equals(text(edit.getWindow().getDecorView(), R.id.tv_title)));
        return edit;
    }

    /**
     * Scans the backend's skills for a matching Skillid and returns null when none matches.
     */
    private Map<String, Object> skill(String id) {
        for (Map<String, Object> k : state.skills) {
            if (id.equals(k.get("Skillid"))) {
                return k;
            }
        }
        return null;
    }
}
