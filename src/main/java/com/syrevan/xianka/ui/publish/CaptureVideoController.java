package com.syrevan.xianka.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;

import java.io.File;

import me.lake.librestreaming.ws.StreamLiveCameraView;

/**
 * Record control of CaptureVideoActivity. A tap starts recording into filePath through the camera
 * view, the next tap stops it. A written file is handed back with the extras "path", "duration"
 * (milliseconds) and "messageId" (null when the caller gave none), and the screen closes.
 */
public class CaptureVideoController implements View.OnClickListener {
    private Activity activity;
    private StreamLiveCameraView cameraView;
    private String filePath;
    private String messageId;
    private TextView recordButton;
    private boolean recording;
    private long startTime;

    public CaptureVideoController(Activity activity, StreamLiveCameraView cameraView, String filePath, String messageId) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.filePath = filePath;
        this.messageId = messageId;
        recordButton = new TextView(activity);
        recordButton.setText("点击录制");
        // white on a red button, so it stands out on the black camera preview
        recordButton.setTextColor(Color.WHITE);
        recordButton.setBackgroundColor(Color.RED);
        recordButton.setPadding(DensityUtil.dpToPx(24), DensityUtil.dpToPx(12), DensityUtil.dpToPx(24), DensityUtil.dpToPx(12));
        recordButton.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        activity.addContentView(recordButton, params);
    }

    @Override
    public void onClick(View v) {
        if (!recording) {
            recording = true;
            startTime = SystemClock.elapsedRealtime();
            cameraView.startRecord();
            recordButton.setText("点击结束");
        } else {
            recording = false;
            cameraView.stopRecord();
            long duration = SystemClock.elapsedRealtime() - startTime;
            File file = new File(filePath);
            if (file.exists() && file.length() > 0) {
                Intent data = new Intent();
                data.putExtra("path", filePath);
                data.putExtra("duration", duration);
                data.putExtra("messageId", messageId);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                ToastUtil.showToast(activity, "录制失败");
                recordButton.setText("点击录制");
            }
        }
    }
}
