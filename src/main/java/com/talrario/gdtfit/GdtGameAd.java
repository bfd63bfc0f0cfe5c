/*
 * Implements IGameAd on top of three ad wrappers (reward video, banner and interstitial), all
 * bound to one activity. initAd stores the activity and reads the app id and the three code ids
 * from GameManager's GDT ad info. Each load method creates its wrapper on first use and passes the
 * game name and id as that wrapper's reportAppId and extraId. Show methods delegate to the wrapper
 * and return false when it is missing or declines. destroyAd releases and nulls every wrapper and
 * the activity, after which every load and show returns early until initAd runs again.
 */
package com.talrario.gdtfit;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.ad.IGameAd;
import com.cmcm.cmgame.ad.RewardAdCallback;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class GdtGameAd implements IGameAd {

    private Activity activity;
    private GdtRewardAd rewardAd;
    private String appId;
    private String rewardCodeId;
    private String gameName;
    private String gameId;

    private ViewGroup bannerContainer;
    private GdtBannerAd bannerAd;
    private String bannerCodeId;

    private GdtInterstitialAd interactionAd;
    private String interactionCodeId;

    @Override
    public void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup loadingContainer) {
        Log.i("gamesdk_GDTGameAd", "initAd");
        this.activity = activity;

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "initAd error activity is null");
            return;
        }

        gameName = gameInfo.getName();
        gameId = gameInfo.getGameId();
        appId = GameManager.getAppInfo().getGdtAdInfo().getAppId();
        rewardCodeId = GameManager.getAppInfo().getGdtAdInfo().getRewardCodeId();
        bannerCodeId = GameManager.getAppInfo().getGdtAdInfo().getBannerCodeId();
        interactionCodeId = GameManager.getAppInfo().getGdtAdInfo().getInteractionCodeId();
        // The container reaches GdtBannerAd only when that wrapper is first created, so a later
        // initAd with another container does not move an existing banner.
        this.bannerContainer = bannerContainer;
    }

    @Override
    public void loadRewardAd() {
        Log.i("gamesdk_GDTGameAd", "loadRewardAd");

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "loadRewardAd activity destroyed");
            return;
        }

        // Reused across loads. GdtRewardAd keeps its first RewardVideoAD, so new ids passed here
        // only change what it reports.
        if (rewardAd == null) {
            rewardAd = new GdtRewardAd(activity);
        }
        rewardAd.loadAd(appId, rewardCodeId, gameName, gameId);
    }

    @Override
    public boolean showRewardAd(RewardAdCallback rewardAdCallback) {

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "showRewardAd activity destroyed");
            return false;
        }

        boolean showRes = false;
        // showRes stays false when no reward wrapper exists, so calling show before loadRewardAd
        // just returns false.
        if (rewardAd != null && rewardAd.showAd(rewardAdCallback)) {
            showRes = true;
        }

        Log.i("gamesdk_GDTGameAd", "showRewardAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void loadBannerAd() {
        Log.i("gamesdk_GDTGameAd", "loadBannerAd");

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        if (bannerAd == null) {
            bannerAd = new GdtBannerAd(activity, bannerContainer);
        }

        bannerAd.loadAd(appId, bannerCodeId, gameName, gameId);
    }

    @Override
    public boolean showBannerAd() {
        Log.i("gamesdk_GDTGameAd", "showBannerAd");

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "loadBannerAd activity destroyed");
            // An invalid activity also hides the banner, clearing its container before returning
            // false.
            hideBannerAd();
            return false;
        }

        boolean showRes = false;
        if (bannerAd != null && bannerAd.showAd()) {
            showRes = true;
        }

        Log.i("gamesdk_GDTGameAd", "showBannerAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void hideBannerAd() {
        Log.i("gamesdk_GDTGameAd", "hideBannerAd");
        if (bannerAd != null) {
            bannerAd.hideAd();
        }
    }

    @Override
    public void loadInteractionAd() {
        Log.i("gamesdk_GDTGameAd", "loadInteractionAd");

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "loadInteractionAd activity destroyed");
            return;
        }

        if (interactionAd == null) {
            interactionAd = new GdtInterstitialAd(activity);
        }
        interactionAd.loadAd(appId, interactionCodeId, gameName, gameId);
    }

    @Override
    public boolean showInteractionAd() {

        if (isActivityInvalid()) {
            Log.i("gamesdk_GDTGameAd", "showInteractionAd activity destroyed");
            // Clears the banner even here, where only the interstitial was requested.
            hideBannerAd();
            return false;
        }


        boolean showRes = false;
        if (interactionAd != null && interactionAd.showAd()) {
            showRes = true;
        }

        Log.i("gamesdk_GDTGameAd", "showInteractionAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void destroyAd() {
        Log.i("gamesdk_GDTGameAd", "destroyAd");

        // Nulling the activity first makes isActivityInvalid true, which turns every later load
        // and show into an early return.
        activity = null;

        if (rewardAd != null) {
            rewardAd.release();
            rewardAd = null;
        }

        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }

        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check only for null
     * or finishing.
     */
    private boolean isActivityInvalid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity == null || activity.isDestroyed() || activity.isFinishing();
        }
        return activity == null || activity.isFinishing();
    }

}
