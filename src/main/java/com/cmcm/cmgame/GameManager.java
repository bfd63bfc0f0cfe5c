/*
 * Fetches the game list, the app settings and the tab pages from the SDK server and holds them in
 * static fields for the SDK's screens. It also keeps a capped recent-play list in the SDK's
 * key-value store. init passes the context, app id and base URL to AppUtils, and post,
 * notifyChange and startGame read them back from there. loadGameData chains two POST requests,
 * info then tabs, and reports the result on the main thread. Each load result and each recent-play
 * change also sends a local broadcast so views can refresh.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cmcm.cmgame.ad.IGameAd;
import com.cmcm.cmgame.ad.helper.GameLaunchHelper;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.response.BaseResponse;
import com.cmcm.cmgame.gamedata.response.ClassifyTabsResponse;
import com.cmcm.cmgame.gamedata.response.GameSdkInfoResponse;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.DebugUtils;
import com.cmcm.cmgame.utils.HttpUtils;
import com.cmcm.cmgame.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;

/**
 * The SDK's entry for the host app (init) and its game data: the games and the app's settings from
 * the SDK server, and the games played last.
 */
public class GameManager {
    /**
     * Returned by getAppInfo until a load brings settings, so callers never get null from it.
     */
    private static final CmGameAppInfo NO_APP_INFO = new CmGameAppInfo();
    /**
     * Cap on the stored recent games; addRecentPlay trims the list to this many.
     */
    private static final int MAX_RECENT = 20;

    /**
     * These three fields are written from HTTP callbacks and read by UI code, so volatile makes
     * each new value visible to other threads. Each field is replaced whole and never changed in
     * place here.
     */
    private static volatile CmGameAppInfo appInfo;
    private static volatile List<GameInfo> gameInfoList;
    private static volatile CmGameClassifyTabsInfo tabsInfo;
    /**
     * Host-supplied ad source set by init; it may be null, and H5GameActivity then uses only the
     * SDK's own ads.
     */
    private static IGameAd gameAd;

    public interface LoadCallback {
        /** On the main thread; ok is false when the SDK server could not be reached or refused. */
        void onLoaded(boolean ok);
    }

    /**
     * baseUrl is the SDK server's address; gameAd (may be null) is asked for ads before the SDK's own.
     */
    public static void init(Application app, String appId, String baseUrl, i imageLoader, IGameAd ad) {
        AppUtils.init(app, appId, baseUrl, imageLoader);
        gameAd = ad;
    }

    public static CmGameAppInfo getAppInfo() {
        return appInfo != null ? appInfo : NO_APP_INFO;
    }

    public static IGameAd getGameAd() {
        return gameAd;
    }

    public static List<GameInfo> getGameInfoList() {
        return gameInfoList;
    }

    public static CmGameClassifyTabsInfo getTabsInfo() {
        return tabsInfo;
    }

    public static GameInfo getGameInfoById(String gameId) {
        // Reads the field once, so a load that replaces the list during the search cannot switch
        // lists underneath it. Returns null before any load or when no id matches.
        List<GameInfo> games = gameInfoList;
        if (games != null) {
            for (GameInfo game : games) {
                if (game.getGameId().equals(gameId)) {
                    return game;
                }
            }
        }
        return null;
    }

    public static void startGame(String gameId) {
        GameInfo gameInfo = getGameInfoById(gameId);
        // Does nothing when the id is unknown, including before loadGameData has filled the list.
        if (gameInfo != null) {
            GameLaunchHelper.startGame(AppUtils.getAppContext(), gameInfo, null);
        }
    }

    /** Loads the games and the app's settings, then the game center's pages. */
    public static void loadGameData(final LoadCallback callback) {
        // The tabs request is sent only after the info response is accepted. Each branch below
        // ends in a single done call.
        post("/xyx_sdk/game/info", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String netData) {
                GameSdkInfoResponse info = JsonUtils.fromJson(netData, GameSdkInfoResponse.class);
                // A null parse, a non-zero ret or a missing body counts as failure and leaves the
                // earlier data untouched.
                if (!isOk(info) || info.getInfo() == null) {
                    done(callback, false);
                    return;
                }
                gameInfoList = info.getInfo().getGameList();
                // An absent app block keeps the previously loaded settings instead of wiping them.
                if (info.getInfo().getAppInfo() != null) {
                    appInfo = info.getInfo().getAppInfo();
                }
                post("/xyx_sdk/game/tabs", new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String netData) {
                        ClassifyTabsResponse tabs = JsonUtils.fromJson(netData, ClassifyTabsResponse.class);
                        // A failed tabs reply keeps the old tabs and reports false, although the
                        // game list above has already been replaced.
                        if (isOk(tabs)) {
                            tabsInfo = tabs.getTabsInfo();
                        }
                        done(callback, isOk(tabs));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        done(callback, false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                done(callback, false);
            }
        });
    }

    private static void post(String path, HttpUtils.HttpCallback callback) {
        // The same parameter string is both the request body and the input to the digest sent with
        // it, so the two always match.
        String param = HttpUtils.buildParams();
        HttpUtils.post(AppUtils.getBaseUrl() + path, HttpUtils.getDigest(param),
                RequestBody.create(HttpUtils.mediaType, param), callback);
    }

    private static boolean isOk(BaseResponse response) {
        // Success means a parsed response whose common block reports ret 0; any other value, or a
        // missing block, is failure.
        return response != null && response.getRespCommon() != null && response.getRespCommon().getRet() == 0;
    }

    private static void done(final LoadCallback callback, final boolean ok) {
        // Posts to the main thread so the callback can touch views. The broadcast is sent on
        // failure as well as on success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyChange();
                callback.onLoaded(ok);
            }
        });
    }

    /** The games played last, the latest first (kept in the SDK's store). */
    public static List<GameInfo> getRecentPlayGames() {
        // Parses the stored JSON array, defaulting to an empty one. The result is wrapped in an
        // ArrayList because Arrays.asList is fixed-size and addRecentPlay removes and inserts.
        GameInfo[] games = JsonUtils.fromJson(DebugUtils.getString("key_recent_play", "[]"), GameInfo[].class);
        return new ArrayList<>(Arrays.asList(games));
    }

    public static void addRecentPlay(GameInfo gameInfo) {
        List<GameInfo> games = getRecentPlayGames();
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked; every copy with the same id is removed.
        for (int k = games.size() - 1; k >= 0; k--) {
            if (games.get(k).getGameId().equals(gameInfo.getGameId())) {
                games.remove(k);
            }
        }
        // Example: with 20 games stored, a new game goes to the front and the list grows to 21.
        // subList then keeps indexes 0 to 19, dropping the oldest game. Replaying a stored game
        // just moves it to the front.
        games.add(0, gameInfo);
        DebugUtils.putString("key_recent_play", JsonUtils.toJson(games.subList(0, Math.min(games.size(), MAX_RECENT))));
        notifyChange();
    }

    /** Tells the SDK's views (CmGameRecentPlayView) that the game data changed. */
    private static void notifyChange() {
        // Receivers must register for this exact action string.
        LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(new Intent("cmgamesdk_notifychange"));
    }
}
