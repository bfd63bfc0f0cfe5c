package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.GameManager;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Map;

/**
 * The SDK's switches from the server's app info ("config": a game's own "gameId.key" before "key"),
 * and the local count of ad actions.
 */
public class ConfigUtils {
    private static final Gson GSON = new Gson();

    public static <T> T getValue(String gameId, String key, T def, Class<T> type) {
        Map<String, Object> config = GameManager.getAppInfo().getConfig();
        if (config == null) {
            return def;
        }
        Object value = config.get(gameId + "." + key);
        if (value == null) {
            value = config.get(key);
        }
        return value == null ? def : GSON.fromJson(GSON.toJsonTree(value), type);
    }

    /** Counts one ad action (adType: 1 reward video, 5 interstitial, 13 feed; action: 1 show, 2 click, 3 close). */
    public static void recordAdAction(String gameId, int adType, int action) {
        String key = "ad_action_" + gameId + "_" + adType + "_" + action;
        DebugUtils.putLong(key, DebugUtils.getLong(key, 0L) + 1);
    }

    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
