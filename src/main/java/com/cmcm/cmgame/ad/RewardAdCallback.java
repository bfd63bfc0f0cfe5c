package com.cmcm.cmgame.ad;

/**
 * What a reward (or full-screen) video tells the game screen. Ad adapters that speak of a video
 * completed, started or closed are told by the default methods in these terms.
 */
public interface RewardAdCallback {
    void onAdShow();

    void onAdClose();

    void onVideoEnd();

    void onVideoError();

    void onSkippedVideo();

    default void onVideoComplete() {
        onVideoEnd();
    }

    default void onAdStart() {
        onAdShow();
    }

    /** The video's page opened; onAdStart follows when it shows. */
    default void onAdPlay() {
    }

    default void onAdClosed() {
        onAdClose();
    }
}
