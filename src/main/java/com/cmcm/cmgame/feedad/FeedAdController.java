/*
 * Loads and shows one native feed ad for the game exit screen, using the code id given at
 * construction. loadAndShowAd stores the container, scene and game id, then requests an ad; when
 * the ad arrives, the load callback calls showAd. showAd takes the first cached ad and fills a
 * lazily inflated view with its image, title, description and logo. It then places the view in the
 * container, registers the ad for click and show events, and preloads the next ad. dismissAd
 * detaches the view and drops every view reference, so a later showAd inflates a fresh view.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdController {
    private String codeId;
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Cache of loaded ads: showAd consumes the head of the list, and each successful load replaces
     * the whole list.
     */
    private List<TTFeedAd> adList = new ArrayList<>();
    /**
     * Inflated lazily by initAdView and reset to null by dismissAd; the other view fields share
     * this lifetime.
     */
    private View adView;
    private ViewGroup contentLayout;
    private FrameLayout adContainer;
    private ImageView adImage;
    private TextView titleView;
    private TextView descView;
    private ImageView logoView;
    /**
     * Container, scene and game id are overwritten by every loadAndShowAd or showAd call. They are
     * read again when a load finishes or an event is reported.
     */
    private ViewGroup container;
    private String sceneName;
    private String gameId;

    public FeedAdController(String codeId) {
        this.codeId = codeId;
    }

    public void loadAndShowAd(ViewGroup container, String sceneName, String gameId) {
        Logger.debug("gamesdk_ttFeedAd", "loadAndShowAd mCodeId:" + codeId);
        this.container = container;
        this.sceneName = sceneName;
        this.gameId = gameId;
        // Passing true makes the load callback show the ad as soon as it arrives.
        requestAd(true);
    }

    public void loadAd() {
        // Preload only: the loaded ad is cached for the next showAd.
        requestAd(false);
    }

    public void requestAd(boolean show) {
        Logger.debug("gamesdk_ttFeedAd", "loadAd mCodeId:" + codeId);
        // The slot and the loader are built on first use and kept for the life of this controller.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1) //请求广告数量
                    .setUserID("user123")//用户id
                    .build();
        }
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report("createAdNative-游戏退出信息流", 0, e.getMessage());
            }
            // If the loader cannot be created, nothing is requested and no callback fires.
            if (adNative == null) {
                return;
            }
        }
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug("gamesdk_ttFeedAd", "loadAd onError code: " + code + " message: " + message);
                // Load failures are reported here but not retried.
                reportAd((byte) 21);
                ErrorReporter.report("onError-游戏退出信息流", code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty result leaves the current cache untouched.
                if (!ads.isEmpty()) {
                    for (TTNativeAd ad : ads) {
                        Logger.debug("gamesdk_ttFeedAd", "loadAd onNativeAdLoad imageMode: " + ad.getImageMode()
                                + " title:" + ad.getTitle() + " desc: " + ad.getDescription());
                    }
                    // The cache is replaced rather than appended to, so only the latest batch is
                    // held.
                    adList.clear();
                    adList.addAll(ads);

                    // dismissAd may have cleared the container before the load returned; in that
                    // case the ad is only cached.
                    if (show && container != null) {
                        showAd(container, sceneName, gameId);
                    }
                }
            }
        });
    }

    public boolean showAd(ViewGroup container, String sceneName, String gameId) {
        this.container = container;
        this.sceneName = sceneName;
        this.gameId = gameId;
        // With nothing cached, the container is hidden and a preload starts. That preload does not
        // show the ad, so the caller must call showAd again later.
        if (adList.isEmpty()) {
            Logger.info("gamesdk_ttFeedAd", "showAd error ad is empty and mCodeId: " + codeId);
            this.container.setVisibility(View.GONE);
            loadAd();
            return false;
        }
        // Inflation uses the container's context, so the container is set above before this runs.
        if (adView == null) {
            initAdView();
        }

        try {
            // The ad is removed from the cache before binding, so each ad is shown at most once,
            // even when binding fails.
            TTFeedAd ad = adList.get(0);
            adList.remove(0);

            // The image is loaded only when the first URL is non-empty. Otherwise adImage is
            // cleared.
            if (ad != null && ad.getImageList() != null && !ad.getImageList().isEmpty() && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(AppUtils.getAppContext(), ad.getImageList().get(0).getImageUrl(), adImage);
            } else {
                adImage.setImageDrawable(null);
            }

            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());

            // Only the image is registered as both the click view and the creative-click view;
            // contentLayout is passed as the ad's container view.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adImage);
            adView.setVisibility(View.VISIBLE);

            // Removing the view first avoids adding it to this container twice when showAd runs
            // again.
            this.container.removeView(adView);
            this.container.addView(adView);
            this.container.setVisibility(View.VISIBLE);

            ad.registerViewForInteraction(contentLayout, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Logger.debug("gamesdk_ttFeedAd", "onAdClicked and mCodeId: " + codeId);
                    reportAd((byte) 2);
                    ConfigUtils.recordAdAction(FeedAdController.this.gameId, 13, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Logger.debug("gamesdk_ttFeedAd", "onAdCreativeClick and mCodeId: " + codeId);
                    reportAd((byte) 2);
                    ConfigUtils.recordAdAction(FeedAdController.this.gameId, 13, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    Logger.debug("gamesdk_ttFeedAd", "onAdShow and mCodeId: " + codeId);
                    reportAd((byte) 1);
                    // Show events are reported with type 1, while clicks use type 2.
                    ConfigUtils.recordAdAction(FeedAdController.this.gameId, 13, 1);
                }
            });

            Logger.debug("gamesdk_ttFeedAd", "showAd and type: " + ad.getInteractionType()
                    + " title: " + ad.getTitle() + " desc: " + ad.getDescription()
                    + " url: " + (ad.getImageList() != null && !ad.getImageList().isEmpty() ? ad.getImageList().get(0).getImageUrl() : null));

            // Preloads the next ad right after showing, so the next showAd can work from the
            // cache.
            loadAd();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.container.setVisibility(View.GONE);
            Logger.error("gamesdk_ttFeedAd", "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
            return false;
        }
    }

    private void initAdView() {
        // Inflated without a parent so the view can later be added to whichever container showAd
        // receives.
        adView = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        contentLayout = adView.findViewById(R.id.cmgame_sdk_content_layout);
        adContainer = adView.findViewById(R.id.cmgame_sdk_ad_container);

        // The native ad body is inflated separately and nested inside the item's ad container.
        View feedAdView = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null, false);
        adImage = feedAdView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = feedAdView.findViewById(R.id.cmgame_sdk_ad_logo);
        titleView = feedAdView.findViewById(R.id.cmgame_sdk_ad_title);
        descView = feedAdView.findViewById(R.id.cmgame_sdk_ad_desc);

        adContainer.addView(feedAdView);
    }

    public void dismissAd() {
        // Does nothing when no view has been inflated, so a second call returns at once.
        if (adView != null) {
            Logger.debug("gamesdk_ttFeedAd", "dismissAd");
            adView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            container.removeView(adView);
            // Every view reference and the container are dropped. The next showAd inflates a new
            // view, and a load still pending from loadAndShowAd shows nothing until a container is
            // set again.
            adContainer.removeAllViews();
            contentLayout = null;
            adContainer = null;
            adImage = null;
            logoView = null;
            titleView = null;
            descView = null;
            container = null;
            adView = null;
        }
    }

    private void reportAd(byte adShowOrClickType) {
        AdReporter adReporter = new AdReporter();
        // sceneName is the last value stored by loadAndShowAd or showAd.
        adReporter.report("", codeId, "", adShowOrClickType, "游戏退出信息流", sceneName, "信息流", "今日头条");
    }
}
