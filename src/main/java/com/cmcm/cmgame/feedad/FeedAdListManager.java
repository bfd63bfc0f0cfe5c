/*
 * Pools native feed ads for the game list in a process-wide instance and hands them to list
 * positions in order of arrival. showAd keeps positions, listeners and shown flags in parallel
 * lists whose index matches loadedAds. The n-th distinct position therefore gets the n-th loaded
 * ad, at once if it exists or later through updateAds. loadAd requests batches of up to three ads;
 * the load callback appends each batch and calls updateAds. updateAds serves waiting positions and
 * loads again until the ad count reaches both the requestAds target and the number of registered
 * positions. destroyAd resets all state.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cmcm.cmgame.gamedata.AdConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdListManager {
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Target ad count set by requestAds and compared against loadedAds in updateAds.
     */
    private int pendingCount;
    private List<TTFeedAd> loadedAds = new ArrayList<>();
    private List<FeedAdListener> listeners = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    /**
     * Entry i of positions, listeners and shownFlags describes one slot, and that slot is served
     * by loadedAds.get(i).
     */
    private List<Boolean> shownFlags = new ArrayList<>();
    private static FeedAdListManager instance;
    private String feedCodeId;
    /**
     * True only between issuing a request and its callback; showAd checks it before starting a
     * load.
     */
    private boolean loading = false;
    /**
     * Allows one retry after a failed or empty load, then resets to zero.
     */
    private int retryCount = 0;

    private FeedAdListManager() {
    }

    public static FeedAdListManager getInstance() {
        if (instance == null) {
            synchronized (FeedAdListManager.class) {
                if (instance == null) {
                    instance = new FeedAdListManager();
                }
            }
        }
        return instance;
    }

    public void requestAds(int size) {
        this.pendingCount = size;
        loadAd();
    }

    public void loadAd() {
        // Cleared first so that any early return below leaves the manager marked as not loading.
        loading = false;
        // 游戏列表广告开关
        boolean gameListAdSwitch = ConfigUtils.getValue("", "game_list_ad_switch", Boolean.valueOf(true), boolean.class);
        if (!gameListAdSwitch) {
            Logger.debug("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }

        // Re-read on every load, but the cached slot keeps the id it was built with until
        // destroyAd clears it.
        feedCodeId = AdConfig.getGameListFeedId();

        if (TextUtils.isEmpty(feedCodeId)) {
            Logger.debug("gamesdk_ttListFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }

        // Built once with a batch size of three and reused for later loads.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(feedCodeId)//广告id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(3) //请求广告数量
                    .setUserID("user123")//用户id
                    .build();
        }
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report("createAdNative-游戏列表信息流", 0, e.getMessage());
            }
            // If the loader cannot be created, the load is dropped with loading still false, so a
            // later showAd retries.
            if (adNative == null) {
                return;
            }
        }
        // Set just before the request so that showAd does not start overlapping loads.
        loading = true;
        Logger.debug("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + feedCodeId + " mNeedLoadAdSize: " + pendingCount);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Logger.error("gamesdk_ttListFeedAdM", "loadAd onErrormTTAds.size: " + loadedAds.size()
                        + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // Retries once only while registered positions outnumber loaded ads; otherwise the
                // failure is reported and the counter resets.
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
            public void onFeedAdLoad(List<TTFeedAd> list) {
                loading = false;
                if (list == null || list.size() == 0) {
                    Logger.debug("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad empty ad");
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
                // Appending keeps earlier ads at their indexes, so positions already served keep
                // the same ad. Unlike express ads, these are not rendered here.
                loadedAds.addAll(list);
                Logger.debug("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + loadedAds.size());
                updateAds();
            }
        });
    }

    public void showAd(int position, FeedAdListener listener) {
        if (listener == null) {
            return;
        }
        // A known position reuses its slot index and gets the same ad again. A new listener for it
        // is not stored, so updateAds still calls the listener registered first.
        int index = positions.indexOf(position);
        if (index > -1) {
            Logger.info("gamesdk_ttListFeedAdM", "showAd position: " + position + " index: " + index + " size: " + loadedAds.size());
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
            // A new position takes the next slot index; for example, the second distinct position
            // waits for the second loaded ad.
            positions.add(position);
            listeners.add(listener);
            shownFlags.add(false);
            index = positions.indexOf(position);
            Logger.info("gamesdk_ttListFeedAdM", "showAd position: " + position + " newIndex: " + index + " size: " + loadedAds.size());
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
            // Serves, in order, every registered slot that has a loaded ad but no delivery yet.
            for (int index = 0; index < loadSize; index++) {
                if (index < listenerSize && !shownFlags.get(index)) {
                    Logger.info("gamesdk_ttListFeedAdM", "updateAd position: " + positions.get(index) + " size: " + loadSize);
                    listeners.get(index).onAdReady(loadedAds.get(index));
                    shownFlags.set(index, true);
                }
            }
        }
        // Keeps loading while ads fall short of the target or of the registered positions; for
        // example, 4 positions with 3 ads loaded starts another batch.
        if (loadSize < pendingCount || loadSize < listenerSize) {
            loadAd();
        }
    }

    public void destroyAd() {
        Logger.info("gamesdk_ttListFeedAdM", "destroyAd");
        // The parallel lists are cleared together so their indexes stay aligned. Nulling the slot
        // and the loader makes the next load rebuild them.
        loadedAds.clear();
        listeners.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    private void reportAd(byte adShowOrClickType) {
        AdReporter adReporter = new AdReporter();
        adReporter.report("", feedCodeId, "", adShowOrClickType, "游戏列表信息流", "游戏列表信息流", "信息流", "今日头条");
    }

    public interface FeedAdListener {
        void onAdReady(TTFeedAd ad);
    }

}
