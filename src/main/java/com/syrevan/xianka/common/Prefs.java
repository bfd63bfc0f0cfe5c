/*
 * Typed static wrappers over one private SharedPreferences file named by NAME, reached through the
 * application context, plus helpers for the sync stamp and for clearing stored data. Every write
 * ends with apply, so it takes effect in memory at once and reaches disk in the background.
 * getCurrentTime reads back the stamp that saveLastModified writes, and clearCache and
 * clearLoginInfo each gather their removals into a single editor.
 */
package com.syrevan.xianka.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrevan.xianka.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's settings: one SharedPreferences file, read through the application context.
 */
public class Prefs {

    private static final String NAME = "xianka";
    private static final String LAST_MODIFIED = "last_modified";
    /**
     * clearLoginInfo removes exactly these keys, so any new login value stored under another key
     * survives it unless it is added here.
     */
    private static final String[] LOGIN_KEYS = {"islogin", "token", "httpid", "userid", "im_id", "im_token",
            "isfull", "isbind", "login_openid", "login_opentype"};
    /**
     * One static ReentrantLock shared across the process and handed out by getLock; a thread that
     * holds it can lock it again, but must unlock it as many times as it locked.
     */
    private static final Lock lock = new ReentrantLock();

    public static SharedPreferences getSharedPreferences() {
        return MyApplication.appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, not null, so getCurrentTime can test isEmpty
        // without a null check.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return getSharedPreferences().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getSharedPreferences().edit().putFloat(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /** One lock for the requests that log in again after the token expired. */
    public static Lock getLock() {
        return lock;
    }

    /** Keeps the server's Last-Modified header: the stamp later sent back as If-Modified-Since. */
    public static void saveLastModified(String lastModified) {
        putString(LAST_MODIFIED, lastModified);
    }

    /** The sync stamp: the server's last Last-Modified, or now as an HTTP date. */
    public static String getCurrentTime() {
        String stamp = getString(LAST_MODIFIED);
        if (!stamp.isEmpty()) {
            return stamp;
        }
        // Locale.US and the GMT zone keep the weekday and month names in English and the offset
        // fixed, giving the HTTP date shape: day name, day, month name, year, time, GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static void clear() {
        // Removes every key, including login data and sync stamps.
        getSharedPreferences().edit().clear().apply();
    }

    /** Drops the sync stamps (lm_*), so cached lists are fetched whole again. */
    public static void clearCache() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Removals wait in the editor until apply, so the map from getAll is not changed while it
        // is being iterated; a key such as lm_list is dropped here.
        for (Map.Entry<String, ?> entry : getSharedPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith("lm_")) {
                editor.remove(entry.getKey());
            }
        }
        // last_modified lacks the lm_ prefix, so it is removed by name in the same batch.
        editor.remove(LAST_MODIFIED).apply();
    }

    public static void clearLoginInfo() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
