/*
 * Static wrappers that pass tag and message unchanged to android.util.Log at debug, info or error
 * level, with no filtering of their own.
 */
package com.cmcm.cmgame.log;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
