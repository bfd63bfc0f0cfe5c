/*
 * Loads one Pangle native ad into a field, then shows the ad's title as a clickable view in a
 * container. The container must be set and the load must have produced an ad, otherwise show
 * fails. Each load error and each show outcome is reported through AdReporter with a numeric
 * action code and fixed slot labels.
 */
package com.cmcm.cmgame.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.utils.AppUtils;

import java.util.Collections;
import java.util.List;

/**
 * Pangle native (feed-style) banner: the ad's title in the game screen's banner container.
 */
public class NativeBannerAd {
    private ViewGroup container;
    private TTNativeAd ad;
    private String posId;
    private String gameName;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void load(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        // Asks for a single native ad with a 640 by 100 image size and deep links allowed.
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true)
                .setImageAcceptedSize(640, 100).setNativeAdType(1).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(AppUtils.getAppContext()).loadNativeAd(slot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.info("gamesdk_nativeBanner", "load error " + code + " " + message);
                // Clears any earlier ad, so a failed reload cannot show stale content.
                ad = null;
                report((byte) 21);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // A null or empty list leaves no ad, so show will fail.
                ad = ads == null || ads.isEmpty() ? null : ads.get(0);
            }
        });
    }

    public boolean show() {
        // A failure hides the container and reports code 4. A success reports code 1 after
        // showing, and load errors report code 21.
        if (ad == null || container == null) {
            hide();
            report((byte) 4);
            return false;
        }
        TextView title = new TextView(container.getContext());
        title.setText(ad.getTitle());
        // Replaces the previous content, so repeated shows keep a single title view.
        container.removeAllViews();
        container.addView(title);
        List<View> clickViews = Collections.<View>singletonList(title);
        ad.registerViewForInteraction(container, clickViews, clickViews, null);
        container.setVisibility(View.VISIBLE);
        report((byte) 1);
        return true;
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        // After destroy, a new load is needed before show can succeed.
        hide();
        ad = null;
    }

    private void report(byte action) {
        new AdReporter().report(gameName, posId, "", action, "游戏内banner", gameName, "信息流banner", "今日头条");
    }
}
