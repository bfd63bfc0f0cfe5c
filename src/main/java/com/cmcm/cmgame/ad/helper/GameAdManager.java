/*
 * Runs the ads inside one game screen. The constructor picks the ad slot ids, using the game's own
 * H5 extension ids first and AdConfig defaults otherwise, and reads per-game switches from
 * ConfigUtils. Callers then load and show reward video, banner, interstitial and full-screen ads,
 * and finally call release. Reward video runs as a cycle: loadRewardAd caches a TTRewardVideoAd
 * and attaches the shared listener, showRewardAd plays it, and the listener's onAdClose drops it
 * and loads the next one. Interstitial and full-screen ads are mixed by interactionAdProbability,
 * and a failed show falls back to the other kind or to a reload.
 */
package com.cmcm.cmgame.ad.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.ad.RewardAdCallback;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.NativeBannerAd;
import com.cmcm.cmgame.gamedata.AdConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.RandomUtils;

/**
 * 游戏内广告管理辅助类
 */

public class GameAdManager {

    // 插屏广告和全屏广告混合模块，插屏和全屏广告显示概率，取值百分比0-100
    private int interactionAdProbability;

    /**
     * Host activity. The load, show and hide methods return early when it is null, destroyed or
     * finishing, and release sets it to null so that later calls stop there.
     */
    private Activity activity;

    private String gameName;
    private String gameId;
    // 激励视频广告位id
    private String rewardVideoId;
    // 插屏广告位id
    private String interactionAdId;
    // 全屏视频广告位id
    private String fullScreenAdId;
    // 是否显示信息流类型的banner广告：1显示，0隐藏
    private int showNativeBanner;
    // 是否显示模版渲染类型的banner广告：1显示，0隐藏
    private int showExpressBanner;
    // banner广告容器
    private ViewGroup bannerContainer;
    // 插屏广告容器
    private ViewGroup interactionContainer;
    /**
     * Built on the first loadRewardAd and reused for every later request, so the reward id read at
     * that moment stays in the slot.
     */
    private AdSlot rewardAdSlot;
    private TTAdNative adNative;
    /**
     * Loaded reward video waiting to be shown. It is set in onRewardVideoAdLoad and cleared again
     * on close or release.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Native interstitial drawn inside interactionContainer. It is only built when no express
     * interstitial id is set.
     */
    private NativeAdView containerInteractionAd;
    /**
     * Callback from the latest showRewardAd. The listener reads this field when each event fires,
     * so a new show redirects all later events to the new caller.
     */
    private RewardAdCallback rewardCallback;
    private FullScreenAd fullScreenAd;
    private ExpressBanner expressBanner;
    private InteractionAd interactionAd;
    private NativeBannerAd nativeBanner;
    /**
     * One listener shared by every loaded reward ad. It is created once in initAd, and only when a
     * reward id is known; loadRewardAd also refuses to load without an id.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;

    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup interactionContainer) {
        initAd(activity, gameInfo, bannerContainer, interactionContainer);
    }

    /**
     * Ids and containers are stored even when the activity is unusable. In that case config
     * reading, SDK setup and listener creation are skipped, and adNative stays null.
     */
    private void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup interactionContainer) {
        this.activity = activity;
        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();

        // Must run before the rewardVideoId check below, which tries AdConfig once more only when
        // this left the id empty.
        loadAdIds(gameInfo);

        this.bannerContainer = bannerContainer;
        this.interactionContainer = interactionContainer;

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "initAd error activity is null");
            return;
        }

        // Defaults: probability 0, which means full-screen ads only; native banner on; express
        // banner off.
        interactionAdProbability = ConfigUtils.getValue(gameId, "interaction_ad_probability", 0, int.class);
        showNativeBanner = ConfigUtils.getValue(gameId, "show_native_banner", 1, int.class);
        showExpressBanner = ConfigUtils.getValue(gameId, "show_express_banner", 0, int.class);
        Logger.info("gamesdk_TTGameAd", "initAd gameId: " + gameId + " mInteractionAdProbability: "
                + interactionAdProbability + " mShowNativeBanner: " + showNativeBanner + " mShowExpressBanner: "
                  + showExpressBanner);

        // create TTAdNative instance
        try {
            // A failure here is reported and swallowed. adNative then stays null, and loadRewardAd
            // logs and returns without making a request.
            TTAdManager adManager = TTAdSdk.getAdManager();
            adNative = adManager.createAdNative(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("createAdNative-游戏激励视频", 0, e.getMessage());
        }

        if (TextUtils.isEmpty(rewardVideoId)) {
            rewardVideoId = AdConfig.getRewardVideoId();
        }

        if (!TextUtils.isEmpty(rewardVideoId) && rewardInteractionListener == null) {
            // The two flags live in the listener and are reset on each onAdShow, because the same
            // listener instance is reused for every reloaded ad.
            rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                boolean rewardCompleted = false;
                boolean videoBarClicked = false;

                @Override
                public void onAdShow() {
                    rewardCompleted = false;
                    videoBarClicked = false;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
                    reportEvent((byte) 1);
                    ConfigUtils.recordAdAction(gameId, 1, 1);

                    if (rewardCallback != null) {
                        rewardCallback.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onAdVideoBarClick");
                    // Event 5 is sent only on the first bar click of a show; event 2 is sent on
                    // every click.
                    if (!videoBarClicked) {
                        reportEvent((byte) 5);
                    }
                    videoBarClicked = true;

                    reportEvent((byte) 2);
                    ConfigUtils.recordAdAction(gameId, 1, 2);
                }

                @Override
                public void onAdClose() {
                    // When the host is an H5GameActivity whose clear flag is set, the flag is
                    // reset here so it applies to this one close only. The close is then reported
                    // as event 29, without recordAdAction or the unfinished-video handling.
                    boolean clearTTRewardFlag = (GameAdManager.this.activity instanceof H5GameActivity)
                            && ((H5GameActivity) GameAdManager.this.activity).isClearTTRewardFlag();
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onAdClose clearTTRewardFlag: " + clearTTRewardFlag);

                    if (clearTTRewardFlag) {
                        ((H5GameActivity) GameAdManager.this.activity).setClearTTRewardFlag(false);

                        reportEvent((byte) 29);

                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    } else {
                        reportEvent((byte) 20);
                        ConfigUtils.recordAdAction(gameId, 1, 3);

                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }

                        // If neither onVideoComplete nor onRewardVerify fired during this show,
                        // the close also reports event 27 and calls onVideoEnd.
                        if (!rewardCompleted) {
                            reportEvent((byte) 27);
                            if (rewardCallback != null) {
                                rewardCallback.onVideoEnd();
                            }
                        }
                    }

                    // Runs on both branches: the played ad is detached and dropped so showRewardAd
                    // cannot replay it, then a fresh ad is requested.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.setRewardAdInteractionListener(null);
                        rewardVideoAd = null;
                    }

                    loadRewardAd();
                }

                @Override
                public void onVideoComplete() {
                    rewardCompleted = true;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoComplete");

                    reportEvent((byte) 22);
                    if (rewardCallback != null) {
                        rewardCallback.onVideoEnd();
                    }
                }

                @Override
                public void onVideoError() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoError");

                    reportEvent((byte) 26);
                    if (rewardCallback != null) {
                        rewardCallback.onVideoError();
                    }
                }

                @Override
                public void onRewardVerify(boolean verify, int amount, String name) {
                    // This sets rewardCompleted without calling onVideoEnd. A verified but
                    // incomplete video therefore also skips the onVideoEnd that onAdClose would
                    // send.
                    rewardCompleted = true;
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd onRewardVerify verify: "
                            + verify + " amount: " + amount + " name: " + name);

                    reportEvent((byte) 23);
                }

                @Override
                public void onSkippedVideo() {
                    Logger.debug("gamesdk_TTGameAd", "rewardVideoAd has onSkippedVideo");

                    reportEvent((byte) 25);
                    if (rewardCallback != null) {
                        rewardCallback.onSkippedVideo();
                    }
                }
            };
        }
    }

    /**
     * Each of the three ids takes the game's H5 extension value when it is non-empty, and the
     * AdConfig default otherwise. A null gameInfo or a null extension gives defaults for all
     * three.
     */
    private void loadAdIds(GameInfo gameInfo) {
        if (gameInfo == null) {
            rewardVideoId = AdConfig.getRewardVideoId();
            fullScreenAdId = AdConfig.getFullVideoId();
            interactionAdId = AdConfig.getExpressInteractionId();
        } else {
            String rewardId = (gameInfo.getH5Extend() != null) ? gameInfo.getH5Extend().getRewardVideoID() : null;
            if (TextUtils.isEmpty(rewardId)) {
                rewardVideoId = AdConfig.getRewardVideoId();
            } else {
                rewardVideoId = rewardId;
            }

            String fullId = (gameInfo.getH5Extend() != null) ? gameInfo.getH5Extend().getFullVideoID() : null;
            if (TextUtils.isEmpty(fullId)) {
                fullScreenAdId = AdConfig.getFullVideoId();
            } else {
                fullScreenAdId = fullId;
            }

            String interactionId = (gameInfo.getH5Extend() != null) ? gameInfo.getH5Extend().getExpressInteractionID() : null;
            if (TextUtils.isEmpty(interactionId)) {
                interactionAdId = AdConfig.getExpressInteractionId();
            } else {
                interactionAdId = interactionId;
            }
        }
    }

    /**
     * Requests one reward video. The result arrives later in onRewardVideoAdLoad, which stores it
     * for showRewardAd. onAdClose and a failed showRewardAd call this again to refill the cache.
     */
    public void loadRewardAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadRewardAd activity destroyed");
            return;
        }

        Logger.debug("gamesdk_TTGameAd", "loadRewardAd mRewardVideoADId: " + rewardVideoId);

        // With no id, event 28 is reported and no request is made.
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportEvent((byte) 28);
            return;
        }

        // create the reward video ad slot
        if (rewardAdSlot == null) {
            Logger.debug("gamesdk_TTGameAd", "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
            // Slot settings are fixed: code id from rewardVideoId, reward amount 1, image size
            // 1080x1920, orientation 1.
            rewardAdSlot = new AdSlot.Builder().setCodeId(rewardVideoId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("增加玩游戏次数") // 奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    .setUserID("")//用户id
                    .setMediaExtra("") //附加参数
                    .setOrientation(1)
                    .build();
        }
        // request the ad
        if (adNative == null) {
            Logger.error("gamesdk_TTGameAd", "loadRewardAd init mTTAdNative is null");
            return;
        }
        adNative.loadRewardVideoAd(rewardAdSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.error("gamesdk_TTGameAd", "loadRewardAd onError code: " + code + " message: " + message);

                reportEvent((byte) 21);

                ErrorReporter.report("onError-游戏激励视频", code, message);

                try {
                    // On a load failure, when the global replace_rewardvideo switch is on, a
                    // full-screen ad is preloaded so that showRewardAd can substitute it.
                    // Exceptions here are only logged.
                    boolean replaceRewardADSwitch = ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class);
                    if (replaceRewardADSwitch) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    Logger.error("gamesdk_TTGameAd", "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoAdLoad");

                // The shared listener is attached at once, so events from this ad reach whatever
                // rewardCallback is current.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            }
        });
    }

    /**
     * Returns true only when a cached reward video was started. Otherwise it may show a
     * full-screen substitute but still returns false; it also reports event 4, shows a toast if
     * nothing appeared, and starts a new load.
     */
    public boolean showRewardAd(RewardAdCallback rewardAdCallback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showTTRewardAd activity destroyed");
            return false;
        }

        // Set before anything is shown so that the listener forwards this show's events to this
        // caller.
        this.rewardCallback = rewardAdCallback;
        reportEvent((byte) 3);

        if (rewardVideoAd != null) {
            // show the ad
            rewardVideoAd.showRewardVideoAd(activity);
            return true;
        } else {
            boolean replaceRewardADSwitch = ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class);
            boolean showFullScreenAdRes = false;
            if (replaceRewardADSwitch) {

                // The wrapper forwards only onAdClose to the current rewardCallback. The
                // substitute's show, end, error and skip events are dropped.
                showFullScreenAdRes = showFullScreenAdWithCallback(true, new RewardAdCallback() {
                    @Override
                    public void onAdClose() {
                        if (GameAdManager.this.rewardCallback != null) {
                            GameAdManager.this.rewardCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoEnd() {

                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            if (!showFullScreenAdRes) {
                Toast.makeText(activity, "暂无广告", Toast.LENGTH_LONG).show();
            }
            Logger.info("gamesdk_TTGameAd", "showTTRewardAd replaceRewardADSwitch: " + replaceRewardADSwitch
                    + " showFullScreenAdRes: " + showFullScreenAdRes);
            reportEvent((byte) 4);

            loadRewardAd();
        }

        return false;
    }

    /**
     * The express banner is used when its id is set and show_express_banner is 1. Otherwise the
     * native banner is used when its id is set and show_native_banner is 1; else nothing loads.
     * Each banner object is created once and reused.
     */
    public void loadBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        String mExpressBannerAdID = AdConfig.getExpressBannerId();
        if (!TextUtils.isEmpty(mExpressBannerAdID) && showExpressBanner == 1) {
            // 模版渲染类型的Banner广告
            if (expressBanner == null) {
                expressBanner = new ExpressBanner(activity);
                expressBanner.setContainer(bannerContainer);
            }
            expressBanner.load(mExpressBannerAdID, gameName, gameId);

        } else {
            String mNativeBannerAdID = AdConfig.getNativeBannerId();
            if (!TextUtils.isEmpty(mNativeBannerAdID) && showNativeBanner == 1) {
                // 信息流类型的Banner广告
                if (nativeBanner == null) {
                    nativeBanner = new NativeBannerAd();
                    nativeBanner.setContainer(bannerContainer);
                }
                nativeBanner.load(mNativeBannerAdID, gameName, gameId);
            }
        }
    }

    /**
     * Shows whichever banner object exists, express first. If neither exists yet, it starts a load
     * and returns false, so a later call can show the result.
     */
    public boolean showBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showBannerAd activity destroyed");
            return false;
        }

        // 模版渲染类型的 expressBanner 优先级高
        if (expressBanner != null) {
            return expressBanner.show();

        } else if (nativeBanner != null) {
            return nativeBanner.show();

        }

        loadBannerAd();
        return false;
    }

    public void hideBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "hideBannerAd activity destroyed");
            return;
        }

        if (expressBanner != null) {
            expressBanner.hide();
        } else if (nativeBanner != null) {
            nativeBanner.hide();
        } else if (bannerContainer != null) {
            // With no banner object to hide, the container itself is hidden.
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Preloads by probability: 100 or more loads only the interstitial, 0 or less loads only the
     * full-screen ad, and anything between loads both so either kind can be shown.
     */
    public void loadAd() {
        if (interactionAdProbability >= 100) {

            loadInteractionAd();

        } else if (interactionAdProbability <= 0) {

            loadFullScreenAd();

        } else {

            loadInteractionAd();

            loadFullScreenAd();
        }
    }

    /**
     * Example with probability 30: a randomInt(100) value of at most 30 tries the interstitial
     * first and falls back to full-screen. Any other value tries full-screen first and falls back
     * to the interstitial.
     */
    public boolean showInteractionOrFullScreen() {
        if (interactionAdProbability >= 100) {
            return showInteractionAd();

        } else if (interactionAdProbability <= 0) {
            return showFullScreenAd();

        } else {
            if (RandomUtils.randomInt(100) <= interactionAdProbability) {
                if (!showInteractionAd()) {
                    return showFullScreenAd();
                }
                return true;
            }

            if (!showFullScreenAd()) {
                return showInteractionAd();
            }
            return true;
        }
    }

    /**
     * The express interstitial is preferred when interactionAdId is set, and true is returned as
     * soon as its load starts. Otherwise it needs interactionContainer and AdConfig's native
     * interstitial id to build a NativeAdView. Returns false when neither path applies.
     */
    private boolean loadInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadRealInteractionAd activity destroyed");
            return false;
        }

        if (!TextUtils.isEmpty(interactionAdId)) {
            // 模版渲染类型的插屏广告
            if (interactionAd == null) {
                interactionAd = new InteractionAd(activity);
            }
            interactionAd.load(interactionAdId, gameName, gameId);
            return true;
        }

        if (interactionContainer == null) {
            Logger.info("gamesdk_TTGameAd", "loadInteractionAd error mInteractionAdContainer is null");
            return false;
        }

        String mInteractionAdId = AdConfig.getInteractionId();
        if (!TextUtils.isEmpty(mInteractionAdId)) {
            // 信息流类型的插屏广告
            Logger.debug("gamesdk_TTGameAd", "loadInteractionAd data: ");
            if (containerInteractionAd == null) {
                containerInteractionAd = new NativeAdView(interactionContainer);
            }

            // Exceptions from setting params are printed and ignored, and the method still returns
            // true.
            try {
                containerInteractionAd.setAdParams(mInteractionAdId, gameName, gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * The express interstitial counts as shown without any result check, and the native one
     * returns its own result. With neither available, a load starts and false is returned.
     */
    private boolean showInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showRealInteractionAd activity destroyed");
            return false;
        }

        if (interactionAd != null) {
            interactionAd.show();
            return true;
        }

        if (containerInteractionAd != null) {
            return containerInteractionAd.showAd(activity);
        }

        Logger.info("gamesdk_TTGameAd", "showTrulyInteractionAd fail to reload InteractionAd");
        loadInteractionAd();
        return false;
    }

    /**
     * Returns what closeAd on the native interstitial returns, or false when none was built.
     * Express interstitials are not checked.
     */
    public boolean hasInteractionAd() {
        return containerInteractionAd != null && containerInteractionAd.closeAd();
    }


    /**
     * Does nothing without a full-screen id. The FullScreenAd object is created once and reloaded
     * on each call.
     */
    private void loadFullScreenAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "loadFullScreenAD activity destroyed");
            return;
        }

        if (TextUtils.isEmpty(fullScreenAdId)) {
            Logger.info("gamesdk_TTGameAd", "loadFullScreenAD fullScreenAdID is null");
            return;
        }
        if (fullScreenAd == null) {
            fullScreenAd = new FullScreenAd(activity);
        }
        fullScreenAd.load(fullScreenAdId, gameName, gameId);
    }

    private boolean showFullScreenAd() {
        return showFullScreenAdWithCallback(false, null);
    }

    /**
     * The replace flag and callback are passed straight to FullScreenAd.show. When no FullScreenAd
     * exists yet, a load starts and false is returned, so the first show fails unless an earlier
     * load created one.
     */
    private boolean showFullScreenAdWithCallback(boolean isReplaceRewardAdShow, RewardAdCallback rewardAdCallback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.info("gamesdk_TTGameAd", "showFullScreenAD activity destroyed");
            return false;
        }

        if (fullScreenAd != null) {
            boolean showRes = fullScreenAd.show(isReplaceRewardAdShow, rewardAdCallback);
            Logger.info("gamesdk_TTGameAd", "showFullScreenAD showRes: " + showRes);
            return showRes;
        } else {
            Logger.info("gamesdk_TTGameAd", "showFullScreenAD fail to reload fullScreeAd");
            loadFullScreenAd();
            return false;
        }
    }

    /**
     * Used only by the reward video flow. Each call builds a new AdReporter with fixed labels and
     * rewardVideoId; only the action type varies.
     */
    private void reportEvent(byte actionType) {
        new AdReporter().report(gameName, rewardVideoId, "", actionType,
                "游戏激励视频", gameName, "激励视频", "今日头条");
    }

    /**
     * After this every guarded method returns early, because activity is null. The reward ad's
     * listener is detached before the ad is dropped, and each ad helper is destroyed or released.
     */
    public void release() {
        activity = null;
        rewardAdSlot = null;
        adNative = null;
        rewardInteractionListener = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.destroy();
            fullScreenAd = null;
        }
        if (expressBanner != null) {
            expressBanner.destroy();
            expressBanner = null;
        }
        if (interactionAd != null) {
            interactionAd.destroy();
            interactionAd = null;
        }
        if (nativeBanner != null) {
            nativeBanner.destroy();
            nativeBanner = null;
        }

        if (containerInteractionAd != null) {
            containerInteractionAd.release();
            containerInteractionAd = null;
        }
    }
}
