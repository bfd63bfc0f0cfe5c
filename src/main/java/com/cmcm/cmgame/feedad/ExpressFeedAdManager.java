/*
 * Keeps a process-wide pool of express feed ads for the game list and hands them to list positions
 * in the order those positions first ask. showAd registers each position with a listener and a
 * shown flag in three parallel lists, and each index also selects the ad in loadedAds, so the n-th
 * distinct position gets the n-th loaded ad. loadAd fetches batches of up to three ads. Its
 * callback renders and appends each batch, then calls updateAds, which serves waiting positions
 * and loads again while ads are still short. destroyAd clears everything, so the next load
 * rebuilds the slot and the loader.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.AdConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DebugUtils;
import com.cmcm.cmgame.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAdManager {
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Target ad count set by requestAds; updateAds keeps loading until loadedAds reaches it.
     */
    private int pendingCount;
    private List<TTNativeExpressAd> loadedAds = new ArrayList<>();
    private List<ExpressAdListener> listeners = new ArrayList<>();
    /**
     * positions, listeners and shownFlags are parallel: entry i of each describes one slot, and
     * that slot is served by loadedAds.get(i).
     */
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();
    private static ExpressFeedAdManager instance;
    private String feedCodeId;
    /**
     * True only while a request is in flight; showAd checks it so it does not start a second load.
     */
    private boolean loading = false;
    /**
     * Counts consecutive failed or empty loads; one retry is allowed, then it resets to zero.
     */
    private int retryCount = 0;

    private ExpressFeedAdManager() {
    }

    public static ExpressFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressFeedAdManager.class) {
                if (instance == null) {
                    instance = new ExpressFeedAdManager();
                }
            }
        }
        return instance;
    }

    public void requestAds(int size) {
        // The target is set before loading so that updateAds knows how many ads to keep fetching.
        this.pendingCount = size;
        loadAd();
    }

    public void loadAd() {
        // Cleared first so that any early return below leaves the manager marked as not loading.
        loading = false;
        // 游戏列表广告开关
        boolean gameListAdSwitch = ConfigUtils.getValue("", "game_list_ad_switch", Boolean.valueOf(true), boolean.class);
        if (!gameListAdSwitch) {
            Logger.debug("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }

        // The code id is re-read on each load, but the slot built below keeps the id that was
        // current when it was first created.
        feedCodeId = AdConfig.getGameListExpressFeedId();

        if (TextUtils.isEmpty(feedCodeId)) {
            Logger.debug("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }

        if (adSlot == null) {
            // The default width is the screen width in dp minus 30, so 360 dp gives 330; a
            // non-positive result falls back to 330.
            float expressViewWidth = DensityUtils.getScreenWidthDp(AppUtils.getAppContext());
            expressViewWidth = expressViewWidth - 30;
            if (expressViewWidth <= 0) {
                expressViewWidth = 330;
            }

            // Height stays 0 unless a configured express size exists, and that size then replaces
            // both width and height.
            float expressViewHeight = 0;
            if (AdConfig.getExpressViewSize() != null) {
                expressViewHeight = AdConfig.getExpressViewSize().getHeight();
                expressViewWidth = AdConfig.getExpressViewSize().getWidth();
            }

            adSlot = new AdSlot.Builder()
                    .setCodeId(feedCodeId)//广告id
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3) //请求广告数量
                    .build();
        }

        // If the loader cannot be created, the load is dropped with loading still false, so a
        // later showAd can try again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report("createAdNative-游戏列表信息流", 0, e.getMessage());
            }

            if (adNative == null) {
                return;
            }
        }

        // Set just before the request, so showAd skips extra loads until a callback clears it.
        loading = true;

        Logger.debug("gamesdk_expressFeedAdM", "loadAd mCodeId:" + feedCodeId + " mNeedLoadAdSize: " + pendingCount);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Logger.error("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + loadedAds.size()
                        + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // One retry happens only while registered positions still outnumber loaded ads;
                // otherwise the counter resets and the failure is reported.
                if (retryCount < 1 && loadedAds.size() < listeners.size()) {
                    retryCount++;
                    loadAd();
                } else {
                    retryCount = 0;
                    reportAd((byte) 21);
                    ErrorReporter.report("onError-游戏列表信息流", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                if (list == null || list.size() == 0) {
                    Logger.debug("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
                    // An empty batch reloads at most once and is counted as a retry.
                    if (retryCount < 1) {
                        retryCount++;
                        loadAd();
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                // A non-empty batch restores the retry budget.
                retryCount = 0;
                for (TTNativeExpressAd ad : list) {
                    // Each express ad is rendered as soon as it arrives, before it is stored or
                    // handed out.
                    ad.render();
                }
                // New ads are appended, so ads already handed to positions keep their indexes.
                loadedAds.addAll(list);
                if (DebugUtils.isDebug()) {
                    Logger.debug("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + loadedAds.size());
                }
                updateAds();
            }
        });
    }

    public void showAd(int position, ExpressAdListener listener) {
        if (listener == null) {
            return;
        }
        // A position seen before reuses its slot index, so returning to it yields the same ad. A
        // new listener for a known position is not stored; updateAds still calls the listener
        // registered first.
        int index = positions.indexOf(position);
        if (index > -1) {
            if (DebugUtils.isDebug()) {
                Logger.info("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + loadedAds.size());
            }
            // The ad for this index is not loaded yet, so a load starts unless one is running, and
            // updateAds delivers the ad later.
            if (loadedAds.size() > index) {
                listener.onAdReady(loadedAds.get(index));
                shownFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            // A new position takes the next slot index; for example, the third distinct position
            // gets index 2 and waits for the third loaded ad.
            positions.add(position);
            listeners.add(listener);
            shownFlags.add(false);
            // The position was absent before, so indexOf finds the entry just added.
            index = positions.indexOf(position);
            if (DebugUtils.isDebug()) {
                Logger.info("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + index + " size: " + loadedAds.size());
            }
            if (loadedAds.size() > index) {
                listener.onAdReady(loadedAds.get(index));
                shownFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        }
    }

    // 把已加载的广告分发给还未展示的位置，不足时继续加载
    private void updateAds() {
        int loadSize = loadedAds.size();
        int listenerSize = listeners.size();
        if (listenerSize > 0) {
            // Walks the loaded ads in order and serves each registered slot that has not had an ad
            // yet; slots past the loaded count keep waiting.
            for (int index = 0; index < loadSize; index++) {
                if (index < listenerSize && !shownFlags.get(index)) {
                    if (DebugUtils.isDebug()) {
                        Logger.info("gamesdk_expressFeedAdM", "updateAd position: " + positions.get(index) + " size: " + loadSize);
                    }
                    listeners.get(index).onAdReady(loadedAds.get(index));
                    shownFlags.set(index, true);
                }
            }
        }

        // Loads again while there are fewer ads than requested or than registered positions; for
        // example, pendingCount 5 with 3 ads loaded triggers another batch.
        if (loadSize < pendingCount || loadSize < listenerSize) {
            loadAd();
        }
    }

    public void destroyAd() {
        Logger.info("gamesdk_expressFeedAdM", "destroyAd");
        // The parallel lists are cleared together so their indexes stay aligned. Nulling the slot
        // and the loader makes loadAd rebuild them with the current code id.
        loadedAds.clear();
        listeners.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    private void reportAd(byte adShowOrClickType) {
        AdReporter adReporter = new AdReporter();
        adReporter.report("", feedCodeId, "", adShowOrClickType, "游戏列表信息流", "游戏列表信息流", "模板信息流", "今日头条");
    }

    public interface ExpressAdListener {
        void onAdReady(TTNativeExpressAd ad);
    }

}
