/*
 * Drives DynamicPublishActivity under Robolectric as user 13800000012: validation toasts, picking
 * a photo or video through the media selector, choosing a topic, skill and place, and publishing.
 * Each test starts from publisher(), which logs in and waits for the screen, then answers the
 * pickers it opens with receiveResult. A published photo is checked by opening TopicActivity, and
 * a published video by querying the backend directly through backendCall. In the cases checked,
 * the media grid keeps an add tile at index 0, so item counts are one above the number of picked
 * files.
 */
package com.syrevan.xianka.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.home.HomeTestCase;
import com.syrevan.xianka.ui.home.TopicActivity;
import com.syrevan.xianka.util.Dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Publishing a dynamic (J11), with a video recorded through CaptureVideoActivity. */
public class PublishTest extends HomeTestCase {

    /**
     * Walks the publish checks in order: empty text, then no media, then a full post with one
     * photo, a topic, a skill and a place, and finally reads the post back from topic 1.
     */
    @Test
    public void photoWithTopicSkillAndPlaceIsPublishedAndShowsInTheTopic() throws IOException {
        DynamicPublishActivity publish = publisher();
        publish.findViewById(R.id.tv_publish).performClick();
        // Content is checked before media.
        assertEquals("请输入发布内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_content)).setText("周末一起开黑吧");
        // The counter shows typed length over 140, so seven characters give 7/140.
        assertEquals("7/140", ((TextView) publish.findViewById(R.id.tv_num_limit)).getText().toString());
        publish.findViewById(R.id.tv_publish).performClick();
        // Text alone is refused until a photo or video is added.
        assertEquals("请上传照片或视频", ShadowToast.getTextOfLatestToast());

        addTile(publish).performClick();
        // tv_pic chooses photos, and the selector then opens a system picker that pick answers
        // with request code 188.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pic).performClick();
        pick(publish, 188, file("sunset.png", png(64, 48)));
        // Two items: the photo plus the add tile.
        assertEquals(2, grid(publish).getAdapter().getItemCount());

        publish.findViewById(R.id.rl_set_topic).performClick();
        // The topic and skill rows open dialogs of choices, and item finds a row by its text.
        item((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler), "今日开黑").performClick();
        publish.findViewById(R.id.rl_set_skill).performClick();
        item((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler), "荒野求生").performClick();
        // The chosen skill row shows the name and the hourly price as the backend gives them.
        assertEquals("荒野求生 15/小时", ((TextView) publish.findViewById(R.id.tv_skill)).getText().toString());
        // the place list needs AMap's location and search services, which can't be reached here: it offers only
        // "不显示位置"; a picked place comes back as the list returns it
        publish.findViewById(R.id.rl_set_location).performClick();
        ShadowActivity.IntentForResult places = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(LocationListActivity.class.getName(), places.intent.getComponent().getClassName());
        shadowOf(publish).receiveResult(places.intent, Activity.RESULT_OK,
                new Intent().putExtra("location", "西湖").putExtra("lnglat", "120.15,30.25"));

        publish.findViewById(R.id.tv_publish).performClick();
        // Publishing is asynchronous, and the screen finishes once the post is done.
        idleUntil(publish::isFinishing);

        // Topic "1" must be the topic picked above, since the new post is expected to appear in
        // it.
        TopicActivity topic = start(TopicActivity.class, new Intent(app, TopicActivity.class).putExtra("topicid", "1"));
        idleUntil(() -> topic.findViewById(R.id.recycler) != null
                && ((RecyclerView) topic.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        // In the topic list, the row text puts the topic between # marks before the content.
        View row = item((RecyclerView) topic.findViewById(R.id.recycler), "#今日开黑#周末一起开黑吧");
        assertTrue(texts(row).containsAll(java.util.Arrays.asList("小鹿", "荒野求生", "15", "西湖", "刚刚")));
        // One photo gives one nineGrid child.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.nineGrid)).getChildCount());
    }

    /**
     * Records a video. The capture screen cannot record here, so the file is written at the path
     * the intent names and the result is returned by hand. The post must then be listed among the
     * backend's videos.
     */
    @Test
    public void recordedVideoIsUploadedAsTheDynamicsVideo() throws IOException {
        DynamicPublishActivity publish = publisher();
        ((EditText) publish.findViewById(R.id.et_content)).setText("看我五杀");
        addTile(publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_record).performClick();
        ShadowActivity.IntentForResult record = shadowOf(publish).getNextStartedActivityForResult();
        // 38 is the record option's request code, unlike the album's 188.
        assertEquals(38, record.requestCode);

        // no camera here: the capture screen's preview stays black and a recording writes nothing
        CaptureVideoActivity capture = start(CaptureVideoActivity.class, record.intent);
        TextView control = (TextView) withText(capture.getWindow().getDecorView(), "点击录制");
        // readable on the black preview: opaque light text
        assertTrue(Color.alpha(control.getCurrentTextColor()) == 255 && Color.luminance(control.getCurrentTextColor()) > 0.5f);
        control.performClick();
        // Once recording, the control's label changes, and tapping the new label stops the
        // recording.
        withText(capture.getWindow().getDecorView(), "点击结束").performClick();
        assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
        // A failed recording keeps the capture screen open.
        assertFalse(capture.isFinishing());

        // as a device would: the file is written at the given path and the duration comes back
        byte[] video = "....ftypmp42 a recorded video".getBytes("UTF-8");
        // EXTRA_DATA_FILE_NAME holds the output path, which file uses as is when it is absolute.
        file(record.intent.getStringExtra("EXTRA_DATA_FILE_NAME"), video);
        shadowOf(publish).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("duration", 3000L));
        // Two items: the video plus the add tile.
        assertEquals(2, grid(publish).getAdapter().getItemCount());
        addTile(publish).performClick();
        // With a video present, the add tile refuses more media.
        assertEquals("抱歉，视频只能单个上传", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.tv_publish).performClick();
        idleUntil(publish::isFinishing);
        // Asks news/list/ for videos as the same user, and the reply must hold the title and an
        // .mp4 address.
        String videos = backendCall("news/list/", "{\"find\":\"video\"}");
        assertTrue(videos, videos.contains("\"Title\":\"看我五杀\"") && videos.contains(".mp4\""));
    }

    /**
     * An 11 MB video from the album is refused against the 10 MB limit, and leaving the
     * unpublished screen asks for confirmation.
     */
    @Test
    public void tooLargeVideoIsRefusedAndLeavesTheGridEmpty() throws IOException {
        DynamicPublishActivity publish = publisher();
        addTile(publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_album).performClick();
        File big = new File(app.getCacheDir(), "long.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 11 × 1024 × 1024 = 11,534,336 bytes, which is over the limit; setLength extends the
            // file without writing those bytes.
            f.setLength(11 * 1024 * 1024);
        }
        // The album picker for video also uses request code 188.
        pick(publish, 188, big);
        assertEquals("视频文件过大，系统限制为10MB", ShadowToast.getTextOfLatestToast());
        // Only the add tile remains.
        assertEquals(1, grid(publish).getAdapter().getItemCount());

        publish.findViewById(R.id.iv_back).performClick();
        CommonDialog leave = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的动态未发布，确定要放弃发布吗？", ((TextView) leave.findViewById(R.id.tv_tips)).getText().toString());
        // In this dialog tv_cancel confirms leaving, and the activity finishes.
        leave.findViewById(R.id.tv_cancel).performClick();
        assertTrue(publish.isFinishing());
    }

    /**
     * Logs in as user 13800000012 and opens the publisher. The tests take the skill row turning
     * visible as the sign that the screen has loaded.
     */
    private DynamicPublishActivity publisher() {
        loggedIn("13800000012", "123456", "1");
        DynamicPublishActivity publish = start(DynamicPublishActivity.class, new Intent(app, DynamicPublishActivity.class));
        idleUntil(() -> publish.findViewById(R.id.rl_set_skill).getVisibility() == View.VISIBLE);
        return publish;
    }

    private static RecyclerView grid(DynamicPublishActivity publish) {
        return publish.findViewById(R.id.recyclerview);
    }

    private static View addTile(DynamicPublishActivity publish) {
        // The add tile is item 0, and its iv_show is the view that is clicked.
        return items(grid(publish)).get(0).findViewById(R.id.iv_show);
    }

    /** Answers the system picker the selector opened with this file. */
    private static void pick(DynamicPublishActivity publish, int requestCode, File file) {
        // The request code is asserted so that a wrong picker fails here rather than at a later
        // step.
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Absolute paths are written where they are given and other paths under the cache dir; parent
     * folders are created first.
     */
    private File file(String path, byte[] data) throws IOException {
        File f = path.startsWith("/") ? new File(path) : new File(app.getCacheDir(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** A backend reply to user 12's own JSON request (a test's own call). */
    private String backendCall(String path, String json) throws IOException {
        // Logs in again through state.login to get the YOUZU-TOKEN header, posts the JSON and
        // returns the whole body. try-with-resources closes the response.
        Request request = new Request.Builder().url(backend.baseUrl() + path)
                .header("YOUZU-TOKEN", state.login("13800000012", "123456"))
                .post(RequestBody.create(okhttp3.MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
