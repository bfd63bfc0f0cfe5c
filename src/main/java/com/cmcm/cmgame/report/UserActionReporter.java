package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * The user's clicks in the SDK's pages go to the SDK's log.
 */
public class UserActionReporter {

    public void reportClick(int button) {
        Logger.info("gamesdk_action", "click " + button);
    }

    public void reportGameClick(String gameName, String where) {
        Logger.info("gamesdk_action", "game " + gameName + " clicked in " + where);
    }
}
