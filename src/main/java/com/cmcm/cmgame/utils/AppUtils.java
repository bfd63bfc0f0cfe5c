/*
 * Static holder filled once by init: the application context, app id, server base URL and image
 * loader. The account and the app-info switches are read through on each call rather than stored.
 * Until init runs, the strings are empty and the context and loader are null.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.RestorePayloadListener;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.i;

/**
 * What the host app gave the SDK at init (GameManager.init).
 */
public class AppUtils {
    private static Context appContext;
    private static String appId = "";
    private static String baseUrl = "";
    private static i imageLoader;

    public static void init(Context context, String id, String url, i loader) {
        // Stores the application context, not the passed one, so this static keeps no Activity
        // alive.
        appContext = context.getApplicationContext();
        appId = id;
        setBaseUrl(url);
        imageLoader = loader;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    /** The SDK server's address, without a trailing slash. */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        // Trims one trailing slash: "a/b/" becomes "a/b", while "a//" keeps one slash; url must
        // not be null.
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static i getImageLoader() {
        return imageLoader;
    }

    public static long getUid() {
        return AccountManager.getInstance().getUid();
    }

    public static boolean isShowVip() {
        return GameManager.getAppInfo().isShowVip();
    }

    public static boolean isShowReward() {
        return GameManager.getAppInfo().isShowReward();
    }

    /** The host app registers no restore-payload listener. */
    public static RestorePayloadListener getRestorePayloadListener() {
        return null;
    }
}
