package com.cmcm.cmgame.tracker;

import com.cmcm.cmgame.log.Logger;

/**
 * Page views go to the SDK's log.
 */
public class PageTracker {

    public static void track(String page, String gameId) {
        Logger.info("gamesdk_page", page + " " + gameId);
    }
}
