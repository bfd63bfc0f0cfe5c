/*
 * Static getters over the TTAdInfo of GameManager's current app info. Each call reads it again, so
 * nothing is cached and a newly loaded app info is seen at once.
 */
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.CmGameAppInfo;
import com.cmcm.cmgame.GameManager;

/**
 * The Pangle ad slots of the host app (from the SDK server's app info; empty until it is loaded).
 */
public class AdConfig {

    /**
     * Every getter goes through here and reads fields directly, so getAppInfo() and getTtAdInfo()
     * must return objects.
     */
    private static CmGameAppInfo.TTAdInfo info() {
        return GameManager.getAppInfo().getTtAdInfo();
    }

    public static String getRewardVideoId() {
        return info().rewardVideoId;
    }

    public static String getFullVideoId() {
        return info().fullVideoId;
    }

    public static String getExpressInteractionId() {
        return info().expressInteractionId;
    }

    public static String getExpressBannerId() {
        return info().expressBannerId;
    }

    public static String getNativeBannerId() {
        return info().nativeBannerId;
    }

    public static String getInteractionId() {
        return info().interactionId;
    }

    public static String getGameListFeedId() {
        return info().gameListFeedId;
    }

    public static String getGameListExpressFeedId() {
        return info().gameListExpressFeedId;
    }

    public static String getGameEndFeedId() {
        return info().gameEndFeedId;
    }

    public static CmGameAppInfo.ExpressViewSize getExpressViewSize() {
        return info().expressViewSize;
    }
}
