/*
 * Plays one video into a TextureView. prepareAsync creates a new MediaPlayer for the current path
 * and starts it once prepared. The Surface is attached right away if the texture exists, or later
 * in onSurfaceTextureAvailable. The player and the preparingPath marker are shared by prepare, the
 * player callbacks and release, which runs on error, stop, surface destruction and detach. The
 * video size and view size feed updateTransform, which scales the texture to fill the view.
 */
package com.syrevan.xianka.wdiget.listvideo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * 列表里用的视频控件：TextureView + MediaPlayer，画面按 centerCrop 铺满。
 * 用法：setVideoPath、setLooping、prepareAsync（准备好后自动播放），stopPlayback 停止并释放。
 * 滑出屏幕（画面销毁）或离开窗口时也会停止。
 */
public class ListVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ListVideoView";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    /**
     * Path currently being prepared. It is cleared once prepared or released, so a repeated call
     * for the same path is skipped only while preparation is still running.
     */
    private String preparingPath;
    private boolean looping;
    /**
     * Reported by the player. It stays zero until known, which makes updateTransform return early.
     */
    private int videoWidth;
    private int videoHeight;

    public ListVideoView(Context context) {
        this(context, null);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Applies to a player that already exists; otherwise prepareAsync applies it.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * 异步准备 setVideoPath 给的视频，准备好就开始播放。同一个视频正在准备时不重复准备。
     */
    public void prepareAsync() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Once prepared, preparingPath is null, so calling again for the same path restarts with a
        // new player.
        if (mediaPlayer != null && videoPath.equals(preparingPath)) {
            return;
        }
        // Any earlier player is stopped and released first, so only one exists at a time.
        release();
        videoWidth = 0;
        videoHeight = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparingPath = null;
                // Playback can start before a surface exists; one attached later in
                // onSurfaceTextureAvailable receives the frames.
                mp.start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTransform();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "," + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to the
                // completion callback.
                release();
                return true;
            }
        });
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(videoPath);
            // Set only after setDataSource succeeds, so a path that failed is never marked as
            // preparing.
            preparingPath = videoPath;
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "can not play " + videoPath, e);
            // release also clears preparingPath, so a later call can retry.
            release();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        release();
    }

    private void release() {
        preparingPath = null;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // The field is cleared before stop and release, so isPlaying and later calls never
            // reach a released player.
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 还没准备好时不能 stop，直接释放
            }
            player.release();
        }
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Cover scale is the larger ratio. For a 1080x1080 view and a 1920x1080 video: scale =
        // max(0.5625, 1) = 1, scaleX = 1920/1080 ≈ 1.78, scaleY = 1, so the sides are cut off.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        // Scaled about the centre so equal amounts are cut from both edges.
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed because the view ratio changed while the video ratio did not.
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Handed to a player that already exists. Otherwise prepareAsync picks it up.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets TextureView release the SurfaceTexture, since nothing uses it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops playback on removal from the window, even if the surface callback has not run.
        release();
        super.onDetachedFromWindow();
    }
}
