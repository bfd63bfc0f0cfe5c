// Stand-in for the librestreaming camera wrapper's StreamLiveCameraView: no camera can be had, so it is a plain empty view and records nothing.
package me.lake.librestreaming.ws;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;

public class StreamLiveCameraView extends FrameLayout {

    public StreamLiveCameraView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public StreamLiveCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Would open the camera preview; there is no camera. */
    public void init(Context context, StreamAVOption option) {
    }

    public void setHardVideoFilter(BaseHardVideoFilter filter) {
    }

    /** Where a recording would be written; nothing is recorded, so no file appears there. */
    public void setFilePath(String filePath) {
    }

    /** Would start writing the camera's video to the file path; there is no camera, so nothing is written. */
    public void startRecord() {
    }

    public void stopRecord() {
    }

    public void destroy() {
    }
}
