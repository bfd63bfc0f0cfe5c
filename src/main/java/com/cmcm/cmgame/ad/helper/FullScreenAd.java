/*
 * Loads one Pangle full-screen video for a slot and plays it on the activity, passing its show,
 * close, completion and skip events on to a RewardAdCallback. Each show consumes the loaded ad.
 * Closing the video starts a new load with the same slot id and game name, so the next show has a
 * fresh ad once that load has finished.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cmcm.cmgame.ad.RewardAdCallback;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;

/**
 * Pangle full-screen video. A shown video is used once; the next load fetches another.
 */
public class FullScreenAd {
    private final Activity activity;
    private TTFullScreenVideoAd ad;
    private String posId;
    private String gameName;

    public FullScreenAd(Activity activity) {
        this.activity = activity;
    }

    public void load(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).setOrientation(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info("gamesdk_fullScreen", "load error " + code + " " + message);
                // A failed load also drops an earlier unshown ad.
                ad = null;
                report((byte) 21);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd loaded) {
                ad = loaded;
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * Shows the loaded video, in place of a reward video when isReplaceRewardAd; the callback (may be
     * null) hears of it.
     */
    public boolean show(boolean isReplaceRewardAd, final RewardAdCallback callback) {
        // Nothing loaded, including straight after a show, or a finishing activity gives report 4
        // and false.
        if (ad == null || activity.isFinishing()) {
            report((byte) 4);
            return false;
        }
        // Set before showing so the show event reaches it; each callback call is guarded because
        // callback may be null.
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                report((byte) 1);
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                report((byte) 20);
                if (callback != null) {
                    callback.onAdClose();
                }
                // Reloads with the stored slot id and game name, passing null for gameId.
                load(posId, gameName, null);
            }

            @Override
            public void onVideoComplete() {
                if (callback != null) {
                    callback.onVideoEnd();
                }
            }

            @Override
            public void onSkippedVideo() {
                if (callback != null) {
                    callback.onSkippedVideo();
                }
            }
        });
        ad.showFullScreenVideoAd(activity);
        // Cleared at once so a second show before the reload finishes returns false rather than
        // reusing this ad.
        ad = null;
        // isReplaceRewardAd only reaches this log line.
        Logger.info("gamesdk_fullScreen", "show, in place of a reward video: " + isReplaceRewardAd);
        return true;
    }

    public void destroy() {
        ad = null;
    }

    private void report(byte action) {
        new AdReporter().report(gameName, posId, "", action, "游戏内全屏视频", gameName, "全屏视频", "今日头条");
    }
}
