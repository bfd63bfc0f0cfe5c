/*
 * Wraps a reward video ad and passes its events to the RewardAdCallback given to the latest showAd
 * call. loadAd stores the ids and, on the first call with both appId and codeId present, builds
 * the video ad with a listener. That listener maps page open to onAdPlay, show to onAdStart,
 * reward to onVideoComplete, and both close and error to onAdClosed. Each valid load then requests
 * the ad. showAd displays it only if it is unshown and not near expiry; otherwise it reports
 * failure and reloads.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.ad.RewardAdCallback;
import com.cmcm.cmgame.report.AdReporter;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardAd {

    private Activity activity;
    private RewardVideoAD rewardVideoAD;
    /**
     * Null until the first showAd; events that arrive earlier, such as errors during a load, reach
     * no callback.
     */
    private RewardAdCallback listener;

    private String appId;
    private String codeId;
    private String reportAppId;
    private String extraId;

    private void reloadAd() {
        loadAd(appId, codeId, reportAppId, extraId);
    }

    public GdtRewardAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(String appId, String codeId, String reportAppId, String extraId) {
        Log.i("gamesdk_gdtReward", "loadAd");
        this.appId = appId;
        this.codeId = codeId;
        this.reportAppId = reportAppId;
        this.extraId = extraId;

        // Missing ids are reported with type 28 and no request is made; a showAd that then fails
        // reloads into this same path.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)) {
            Log.i("gamesdk_gdtReward", "loadAd param error and mAppId: " + appId + " mCodeId: " + codeId);
            reportAd((byte) 28);
            return;
        }

        // The video ad is built only once. Later loads reuse it and just call loadAD, so ids
        // passed later are stored and reported but not used for the request.
        if (rewardVideoAD == null) {
            rewardVideoAD = new RewardVideoAD(activity, appId, codeId, new RewardVideoADListener() {
                @Override
                public void onReward(Map<String, Object> extra) {
                    // onReward, not onVideoComplete, is the event that tells the callback the
                    // video completed.
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                    Log.i("gamesdk_gdtReward", "onReward");
                }

                @Override
                public void onVideoComplete() {
                    Log.i("gamesdk_gdtReward", "onVideoComplete:");
                }

                @Override
                public void onVideoCached() {
                    Log.i("gamesdk_gdtReward", "onVideoCached");
                    reportAd((byte) 2);
                }

                @Override
                public void onVideoPageOpen() {
                    if (listener != null) {
                        listener.onAdPlay();
                    }
                    Log.i("gamesdk_gdtReward", "onVideoPageOpen");
                }

                @Override
                public void onVideoPageClose() {
                    Log.i("gamesdk_gdtReward", "onVideoPageClose");
                }

                @Override
                public void onADShow() {
                    if (listener != null) {
                        listener.onAdStart();
                    }
                    Log.i("gamesdk_gdtReward", "onADShow");
                }

                @Override
                public void onADLoad() {
                    Log.i("gamesdk_gdtReward", "onADLoad");
                }

                @Override
                public void onADExpose() {
                    Log.i("gamesdk_gdtReward", "onADExpose");
                }

                @Override
                public void onADClose() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    Log.i("gamesdk_gdtReward", "onADClose");
                }

                @Override
                public void onADClick() {
                    //点击回调实际上会回调多次，需要在广告播放的时候再去计数广告点击次数
                    Log.i("gamesdk_gdtReward", "onADClick");
                }

                @Override
                public void onError(AdError adError) {
                    // An error is reported to the callback as a close, so the caller gets
                    // onAdClosed whether playback ended or failed.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    Log.i("gamesdk_gdtReward", "onVideoError: " + adError.getErrorMsg() + ":" + adError.getErrorCode()
                            + " and codeId " + codeId);
                    reportAd((byte) 5);
                }
            });
        }

        rewardVideoAD.loadAD();
    }

    public boolean showAd(RewardAdCallback callback) {
        listener = callback;
        // Every show attempt reports type 3 first; a failed attempt adds type 4 before reloading.
        reportAd((byte) 3);
        if (rewardVideoAD != null) {
            // Shows only an ad not yet shown with more than 1000 ms left. With getExpireTimestamp
            // 60000, an elapsedRealtime of 58900 passes while 59500 does not, since it must stay
            // below 59000.
            if (!rewardVideoAD.hasShown()
                    && SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                try {
                    rewardVideoAD.showAD();
                    Log.i("gamesdk_gdtReward", "showAd success");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached with no ad, a used or nearly expired ad, or a showAD exception; reloads so a
        // later call can succeed.
        reportAd((byte) 4);
        reloadAd();
        Log.i("gamesdk_gdtReward", "showAd fail");
        return false;
    }

    public void release() {
        // Only the activity is dropped; the video ad object itself is kept.
        activity = null;
    }

    private void reportAd(byte type) {
        AdReporter adReporter = new AdReporter();
        adReporter.report(
                reportAppId,
                codeId,
                "",
                type,
                "游戏激励视频",
                reportAppId,
                "激励视频",
                "广点通");
    }

}
