package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Errors go to the SDK's log.
 */
public class ErrorReporter {

    public static void report(String where, int code, String message) {
        Logger.error("gamesdk_error", where + " code " + code + ": " + message);
    }
}
