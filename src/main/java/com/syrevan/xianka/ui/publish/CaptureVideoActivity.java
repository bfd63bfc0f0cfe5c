/*
 * Full-screen activity that previews the camera through a StreamLiveCameraView with a beauty
 * filter, then hands the preview, the output file path and an optional message id to a
 * CaptureVideoController. Callers start it through one of the two static helpers, which put the
 * file name, and optionally the message id, into the intent. onCreate reads these extras back
 * after initPreview has built the preview, and onDestroy releases the preview.
 */
package com.syrevan.xianka.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.syrevan.xianka.R;

import java.util.LinkedList;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import me.lake.librestreaming.filter.hardvideofilter.HardVideoGroupFilter;
import me.lake.librestreaming.ws.StreamLiveCameraView;

public class CaptureVideoActivity extends Activity {
    private StreamLiveCameraView previewView;
    private me.lake.librestreaming.ws.StreamAVOption streamer;
    /**
     * Created together with the activity, so it posts to the main thread's looper.
     */
    public Handler handler = new Handler();
    private CaptureVideoController recorder;
    private String filePath;
    private String messageId;

    /**
     * This helper sets no message id extra, so onCreate reads null for it.
     */
    public static void startForResult(Activity activity, String fileName, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureVideoActivity.class);
        intent.putExtra("EXTRA_DATA_FILE_NAME", fileName);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithMessage(Activity activity, String fileName, String messageId, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureVideoActivity.class);
        intent.putExtra("EXTRA_DATA_FILE_NAME", fileName);
        intent.putExtra("EXTRA_DATA_MESSAGE_ID", messageId);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.capture_video_activity);
        setTitle("视频录制");
        // initPreview must run first, because it assigns previewView, which setFilePath and the
        // controller then use.
        initPreview();
        // getExtras is non-null only because both start helpers put an extra; launching the
        // activity without any extra would throw here.
        filePath = getIntent().getExtras().getString("EXTRA_DATA_FILE_NAME");
        messageId = getIntent().getExtras().getString("EXTRA_DATA_MESSAGE_ID");
        previewView.setFilePath(filePath);
        recorder = new CaptureVideoController(this, previewView, filePath,messageId);
    }

    public void initPreview() {
        previewView = findViewById(R.id.stream_previewView);
        streamer = new me.lake.librestreaming.ws.StreamAVOption();
        streamer.streamUrl = "";
        previewView.init(this, streamer);
        // A single beauty filter, wrapped by GPUImageCompatibleFilter, goes into the group filter
        // that is applied to the preview.
        LinkedList<BaseHardVideoFilter> videofilters = new LinkedList<>();
        videofilters.add(new me.lake.librestreaming.ws.filter.hardfilter.extra.GPUImageCompatibleFilter(new me.lake.librestreaming.ws.filter.hardfilter.GPUImageBeautyFilter()));
        previewView.setHardVideoFilter(new HardVideoGroupFilter(videofilters));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview after the superclass teardown has run.
        previewView.destroy();
    }
}
