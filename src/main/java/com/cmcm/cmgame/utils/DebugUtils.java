/*
 * Static get and put helpers over one private SharedPreferences file. The file is opened through
 * AppUtils' application context on each call, so AppUtils.init must run before any of them.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's own small key-value store (shared preferences "cmgamesdk").
 */
public class DebugUtils {

    private static SharedPreferences prefs() {
        return AppUtils.getAppContext().getSharedPreferences("cmgamesdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Whether the host app is a debuggable build. */
    public static boolean isDebug() {
        Context context = AppUtils.getAppContext();
        // Returns false before AppUtils.init, when there is no context yet.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
