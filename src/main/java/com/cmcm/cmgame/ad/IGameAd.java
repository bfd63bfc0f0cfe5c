package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

/**
 * An ad network the host app adds to the game screen (GameManager.init); the game screen asks it
 * first and falls back to its own Pangle ads. Each show returns whether an ad is (being) shown.
 */
public interface IGameAd {
    void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup loadingContainer);

    void loadRewardAd();

    boolean showRewardAd(RewardAdCallback rewardAdCallback);

    void loadBannerAd();

    boolean showBannerAd();

    void hideBannerAd();

    void loadInteractionAd();

    boolean showInteractionAd();

    void destroyAd();
}
