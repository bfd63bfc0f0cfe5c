// Stand-in for RongCloud Sight's EasyVideoPlayer: a plain view that plays nothing; a source is answered with onError.
package io.rong.sight.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyVideoPlayer extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EasyVideoCallback callback;

    public EasyVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * RongCloud's EasyVideoPlayer prepares and plays the source. This stub plays nothing and only
     * posts onError on the main thread.
     */
    public void setSource(final Uri source) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(EasyVideoPlayer.this,
                            new UnsupportedOperationException("video playback is not available: " + source));
                }
            }
        });
    }

    public boolean isPlaying() {
        return false;
    }

    public void pause() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
