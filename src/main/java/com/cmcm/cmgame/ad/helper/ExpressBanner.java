/*
 * Loads one Pangle template banner, renders it as soon as it arrives and shows it in the container
 * set with setContainer. load also stores the slot id and game name that every ad report carries.
 * The loaded ad is kept until destroy or a failed reload, so show can put the same banner back
 * after hide.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;

import java.util.List;

/**
 * Pangle template banner in the game screen's banner container.
 */
public class ExpressBanner {
    private final Activity activity;
    private ViewGroup container;
    private TTNativeExpressAd ad;
    private String posId;
    private String gameName;

    public ExpressBanner(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void load(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setExpressViewAcceptedSize(320, 50).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info("gamesdk_expressBanner", "load error " + code + " " + message);
                ad = null;
                report((byte) 21);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The first ad of the list is taken; a null or empty list leaves nothing for show.
                ad = ads == null || ads.isEmpty() ? null : ads.get(0);
                if (ad != null) {
                    ad.render();
                }
            }
        });
    }

    public boolean show() {
        // Without a loaded ad or a container, show reports action 4 and returns false so the
        // caller can fall back.
        if (ad == null || container == null) {
            report((byte) 4);
            return false;
        }
        // Clearing first detaches the view if an earlier show added it, so adding it again does
        // not fail and only one banner is in the container.
        container.removeAllViews();
        container.addView(ad.getExpressAdView());
        container.setVisibility(View.VISIBLE);
        report((byte) 1);
        return true;
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the container; the view stays in it until the next show clears it.
     */
    public void destroy() {
        hide();
        ad = null;
    }

    private void report(byte action) {
        new AdReporter().report(gameName, posId, "", action, "游戏内banner", gameName, "模板banner", "今日头条");
    }
}
