/*
 * Wraps one interstitial ad. loadAd stores the ids, replaces any existing ad with a new one whose
 * listener sets state, and requests it. showAd reads state to either report a pending load, reload
 * after no fill, or display the ad and report it. release drops the activity and destroys the
 * current ad.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.report.AdReporter;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

/**
 * state is 1 after a load request, 2 once the ad is received and 3 when there is none. showAd
 * depends on this.
 */
public class GdtInterstitialAd {

    private int state;

    private Activity activity;
    private InterstitialAD interstitialAD;

    private String appId;
    private String codeId;
    private String reportAppId;
    private String extraId;

    private int adStatus = 3;

    public GdtInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    private void reloadAd() {
        loadAd(appId, codeId, reportAppId, extraId);
    }

    public void loadAd(String appId, String codeId, String reportAppId, String extraId) {
        Log.i("gamesdk_gdtInter", "loadAd");
        this.appId = appId;
        this.codeId = codeId;
        this.reportAppId = reportAppId;
        this.extraId = extraId;

        // An empty appId or codeId leaves state and the existing ad as they are, so a reloadAd
        // from showAd with the same ids does nothing.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(codeId)) {
            Log.i("gamesdk_gdtInter", "loadAd param error and mAppId: " + appId + " mCodeId: " + codeId);
            return;
        }

        if (interstitialAD != null) {
            interstitialAD.destroy();
            interstitialAD = null;
        }
        interstitialAD = new InterstitialAD(activity, appId, codeId);
        interstitialAD.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i("gamesdk_gdtInter", "onADReceive");
                state = 2;
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i("gamesdk_gdtInter", "onVideoError: " + error.getErrorMsg() + ":" + error.getErrorCode()
                        + " and codeId " + codeId);
                state = 3;
            }
        });

        //广告均需要进行加载，加载完成后才可进行展示
        state = 1;
        // state is set to 1 before loadAD, so it can never overwrite a result the listener has
        // already written.
        interstitialAD.loadAD();
    }

    public boolean showAd() {
        // A pending load counts as shown: returns true without displaying anything, and nothing
        // shows the ad when it arrives later.
        if (state == 1) {
            adStatus = 2;
            return true;
        } else if (interstitialAD == null || state == 3) {
            // Reached with no ad object or after no fill, including state 0 before any accepted
            // load; reloads and returns false.
            adStatus = 3;
            reloadAd();
            return false;
        } else {
            try {
                adStatus = 1;
                // state stays 2 after showing, so another showAd call shows the same ad object
                // again.
                interstitialAD.show();
                reportAd((byte) 1);
                Log.i("gamesdk_gdtInter", "showAd success");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void release() {
        activity = null;
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
    }

    private void reportAd(byte type) {
        AdReporter adReporter = new AdReporter();
        adReporter.report(
                reportAppId,
                codeId,
                "",
                type,
                "游戏内插屏",
                reportAppId,
                "模板插屏",
                "广点通");
    }

}
