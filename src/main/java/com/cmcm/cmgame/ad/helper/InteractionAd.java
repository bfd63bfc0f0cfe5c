/*
 * Loads one Pangle template interstitial, renders it on arrival and, on show, places its view in a
 * new Dialog on the activity. A shown ad is dropped at once and nothing here reloads it, so the
 * next show needs another load. destroy dismisses the most recent dialog.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;

import java.util.List;

/**
 * Pangle template interstitial, shown in a dialog over the game. A shown ad is used once.
 */
public class InteractionAd {
    private final Activity activity;
    private TTNativeExpressAd ad;
    /**
     * Holds only the latest dialog; each show replaces the reference.
     */
    private Dialog dialog;
    private String posId;
    private String gameName;

    public InteractionAd(Activity activity) {
        this.activity = activity;
    }

    public void load(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        // Asks for a single ad with a requested template size of 300 by 300.
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(300, 300).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info("gamesdk_interaction", "load error " + code + " " + message);
                ad = null;
                report((byte) 21);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves ad null, so show reports nothing to show.
                ad = ads == null || ads.isEmpty() ? null : ads.get(0);
                if (ad != null) {
                    ad.render();
                }
            }
        });
    }

    public boolean show() {
        // No ad or a finishing activity reports action 4 and returns false, as the full-screen
        // video does.
        if (ad == null || activity.isFinishing()) {
            report((byte) 4);
            return false;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(ad.getExpressAdView());
        dialog.show();
        ad = null;
        report((byte) 1);
        return true;
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        ad = null;
    }

    private void report(byte action) {
        new AdReporter().report(gameName, posId, "", action, "游戏内插屏", gameName, "模板插屏", "今日头条");
    }
}
