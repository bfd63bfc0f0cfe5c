/*
 * Writes to the Android log: log(message) and debug go at debug level under the tag "xianka",
 * log(tag, message) goes at debug level under the caller's tag, and info and error go at their own
 * levels.
 */
package com.syrevan.xianka.util.log;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogUtil {

    private static final String TAG = "xianka";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
