/*
 * Loads native ads from the ad SDK for one ad position, queues them and shows one at a time in
 * views found in the given container. setAdParams starts a load; the listener appends results to
 * loadedAds, and showNextAd binds the head of the queue, sets adReady and removes it. showAd makes
 * the container visible only once adReady is set, and closing, through the close area or closeAd,
 * hides it and advances to the next ad, loading again when the queue is empty. adReady, retryCount
 * and shown are shared between these calls and the SDK callbacks.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView {
    /**
     * An empty value makes requestAd return without loading.
     */
    private String posId;
    private AdSlot adSlot;
    private TTAdNative adNative;
    private TTAdNative.NativeAdListener adListener;

    private ViewGroup container;
    private ImageView adImageView;
    private ImageView adIconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button downloadButton;
    private Button detailButton;

    private ImageView adLogoView;
    /**
     * showAd shows nothing while this is empty; initAdPriority seeds a single default entry.
     */
    private List<String> adPriorities;
    /**
     * Set when an ad is bound to the views, cleared when the queue is empty or loading gives up;
     * showInContainer uses it to choose the container's visibility.
     */
    private boolean adReady = false;

    private String gameName;
    private String gameId;

    /**
     * Counts reloads after onError; reset whenever requestAd or showNextAd starts a load and after
     * giving up.
     */
    private int retryCount = 0;
    /**
     * Reset by bindInteraction so onAdShow reports only the first show of each bound ad.
     */
    private boolean shown = false;

    /**
     * Loaded but not yet shown ads; index 0 is the next one bound.
     */
    private List<TTNativeAd> loadedAds;

    /**
     * The container must hold every view bindViews looks up, including the close area, whose click
     * listener is attached right away.
     */
    public NativeAdView(ViewGroup container) {
        this.loadedAds = new ArrayList<>();
        this.adPriorities = new ArrayList<>();
        this.container = container;
        Logger.debug("gamesdk_InterAD", "mGameName - " + gameName);
        initAdPriority();
        bindViews();
    }

    public void setAdParams(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        this.gameId = gameId;
        resetAds();
    }

    private boolean hasAdPriority() {
        return adPriorities != null && !adPriorities.isEmpty();
    }

    private void initAdPriority() {
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            Logger.debug("gamesdk_InterAD", "initAdPriority default ad：key_ad_tt");
        }
    }

    private void bindViews() {
        adImageView = container.findViewById(R.id.cmgame_sdk_image_view_ad);
        adIconView = container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = container.findViewById(R.id.cmgame_sdk_ad_title);
        descriptionView = container.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        adLogoView = container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);

        RelativeLayout closeButtonArea = container.findViewById(R.id.cmgame_sdk_close_button_area);
        closeButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides with INVISIBLE, then binds the next queued ad, or starts a load if none,
                // so it is ready for the next showAd.
                if (container != null) {
                    container.setVisibility(View.INVISIBLE);
                    showNextAd();
                }
            }
        });

        adjustLayout();
    }

    private void adjustLayout() {
        // Sets the image height to 0.527 of the screen width, close to the 720x380 size requested
        // in the AdSlot; on a 1080 px wide screen this is 569 px.
        int height = (int) (ScreenUtils.getScreenWidth(AppUtils.getAppContext()) * 0.527);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        lp.height = height;
        adImageView.setLayoutParams(lp);

        // The logo's top margin is the image height minus 30 dp; if dpToPx returns 90 px, it is
        // 569 - 90 = 479 px.
        height = (int)(height - ScreenUtils.dpToPx(AppUtils.getAppContext(), 30.0F));
        lp = (RelativeLayout.LayoutParams) adLogoView.getLayoutParams();
        lp.topMargin = height;
        adLogoView.setLayoutParams(lp);
    }

    /**
     * Clearing adSlot forces requestAd to rebuild the slot for the new posId; ads queued for the
     * old position are dropped.
     */
    private void resetAds() {
        loadedAds.clear();
        adSlot = null;
        requestAd();
    }

    private void requestAd() {
        if (posId.isEmpty()) {
            return;
        }

        // SDK objects are rebuilt when either is missing, as on the first call or after release;
        // if createAdNative throws, the error is reported and a still-null adNative makes the
        // loads below skip.
        if (adNative == null || adSlot == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getAppContext());
            } catch (Exception  e) {
                e.printStackTrace();
                ErrorReporter.report("createAdNative-游戏内插屏", 0, e.getMessage());
            }

            adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setAdCount(1)
                    .setUserID("user123")
                    .build();
            Logger.debug("gamesdk_InterAD", "initAd mTTPosId: " + posId);
        }

        // A fresh listener is made on each call; showNextAd reuses the stored one for later
        // reloads.
        adListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug("gamesdk_InterAD", "loadH5Interaction onError - code: " + code +" message: " + message);
                // Retries reuse the slot and listener: the first failure sets retryCount to 1, and
                // a failure seen with retryCount already 3 gives up, so one load plus three
                // retries at most before resetting, clearing adReady and reporting.
                if (retryCount < 3) {
                    retryCount++;
                    if (adNative != null) {
                        adNative.loadNativeAd(adSlot, adListener);
                    }
                } else {
                    retryCount = 0;
                    adReady = false;
                    reportAction((byte) 21);
                    ErrorReporter.report("onError-游戏内插屏", code, message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // An empty result clears adReady without retrying.
                if (ads == null || ads.size() <= 0) {
                    adReady = false;
                    return;
                }

                loadedAds.addAll(ads);
                for (TTNativeAd ad : loadedAds) {
                    Logger.debug("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: " + posId + " size: " + ad.getTitle());
                }

                // Binds the head of the queue at once, replacing whatever the views showed before.
                showNextAd();
            }
        };

        if (adNative != null) {
            adNative.loadNativeAd(adSlot, adListener);
        }
        retryCount = 0;
    }

    private void bindInteraction(TTNativeAd ad) {
        shown = false;
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adImageView);
        clickViews.add(downloadButton);
        clickViews.add(detailButton);
        clickViews.add(adIconView);
        clickViews.add(titleView);
        clickViews.add(descriptionView);

        // The same list is passed as click and creative views, so taps on any of them reach this
        // listener.
        ad.registerViewForInteraction(container, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger.debug("gamesdk_InterAD","onAdClicked");
                String adId = (ad != null) ? ad.getTitle() : "";
                reportEvent((byte) 2, adId);
                ConfigUtils.recordAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Logger.debug("gamesdk_InterAD","onAdCreativeClick");
                String adId = (ad != null) ? ad.getTitle() : "";
                reportEvent((byte) 2, adId);
                ConfigUtils.recordAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                String adId = (ad != null) ? ad.getTitle() : "";
                // Later onAdShow calls for the same bound ad are logged but not reported.
                if (!shown) {
                    shown = true;
                    Logger.debug("gamesdk_InterAD","onAdShow mTTPosId: " + posId);
                    reportEvent((byte) 1, adId);
                    ConfigUtils.recordAdAction(gameId, 5, 1);
                } else {
                    Logger.debug("gamesdk_InterAD","onAdShow and not report");
                }
            }
        });
    }

    private void reportAction(byte action) {
        reportEvent(action, "");
    }

    /**
     * adSource carries the ad's title here, or "" when called through reportAction.
     */
    private void reportEvent(byte action, String adSource) {
        new AdReporter().report(gameName, posId, adSource, action, "游戏内插屏", gameName,"插屏", "今日头条");
    }

    private void bindAdContent(TTNativeAd ad) {
        if (ad == null) {
            return;
        }
        try {
            Logger.debug("gamesdk_InterAD", "bindTouTiaoAd mTTPosId: " + posId);
            if (ad.getIcon() != null && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
                ImageLoader.load(AppUtils.getAppContext(), ad.getIcon().getImageUrl(), adIconView);
            } else {
                // Clearing the drawable keeps the previous ad's picture from staying on screen
                // when the new ad has none.
                adIconView.setImageDrawable(null);
            }

            if (ad.getImageList() != null && ad.getImageList().size() > 0 &&
                    !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(AppUtils.getAppContext(), ad.getImageList().get(0).getImageUrl(), adImageView);
            } else {
                adImageView.setImageDrawable(null);
            }

            descriptionView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            adLogoView.setImageBitmap(ad.getAdLogo());

            // 4: download-type ad, shows the download button instead of the detail button
            if (ad.getInteractionType() == 4) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so showNextAd still registers and dequeues the ad.
            e.printStackTrace();
        }
    }

    public boolean showAd(Activity activity) {
        // Returns false without touching the container when no priority entry exists.
        if (hasAdPriority()) {
            return showInContainer(activity);
        }
        return false;
    }

    private boolean showInContainer(Activity activity) {
        // Not ready means GONE plus a report; the return value tells the caller whether an ad is
        // now visible.
        container.setVisibility(adReady ? View.VISIBLE : View.GONE);
        if (!adReady) {
            reportAction((byte) 4);
        }
        return adReady;
    }

    public boolean closeAd() {
        if (container == null) {
            return false;
        }

        // Only a visible container is closed; INVISIBLE keeps its layout space, unlike the GONE
        // used by showInContainer, and true tells the caller an ad was dismissed.
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            showNextAd();
            return true;
        }
        return false;
    }

    private void showNextAd() {
        try {
            // With an empty queue this reloads using the stored slot and listener when all SDK
            // objects exist, or rebuilds them through requestAd, as after release; adReady stays
            // false until onNativeAdLoad binds an ad.
            if (loadedAds == null || loadedAds.size() <= 0) {
                adReady = false;
                if (adNative != null && adSlot != null && adListener != null) {
                    adNative.loadNativeAd(adSlot, adListener);
                    retryCount = 0;
                } else {
                    requestAd();
                }
                return;
            }

            adReady = true;
            // Content and interaction are bound before the ad is removed, so each call shrinks the
            // queue by exactly one.
            TTNativeAd ad = loadedAds.get(0);
            bindAdContent(ad);
            bindInteraction(ad);
            loadedAds.remove(ad);
            retryCount = 0;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only the SDK objects; views, queue and adReady remain, and the next showNextAd on an
     * empty queue rebuilds them through requestAd.
     */
    public void release() {
        adSlot = null;
        adNative = null;
        adListener = null;
    }
}
