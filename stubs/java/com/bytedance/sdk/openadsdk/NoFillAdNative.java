// Part of the Pangle ad SDK stand-in: a loader that answers every request with "no ad" on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Each loader posts listener.onError with NO_AD to the main looper and never calls a success
 * callback, unlike the SDK, which requests an ad from its servers.
 */
class NoFillAdNative implements TTAdNative {
    static final int NO_AD = 204;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String message(AdSlot adSlot) {
        return "no ad" + (adSlot != null && adSlot.getCodeId() != null ? " for " + adSlot.getCodeId() : "");
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, message(adSlot));
            }
        });
    }

    @Override
    public void loadNativeAd(final AdSlot adSlot, final NativeAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, message(adSlot));
            }
        });
    }

    @Override
    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, message(adSlot));
            }
        });
    }

    @Override
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, message(adSlot));
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, message(adSlot));
            }
        });
    }
}
