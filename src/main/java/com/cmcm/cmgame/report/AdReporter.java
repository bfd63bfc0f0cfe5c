package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Ad events go to the SDK's log (action: 1 shown, 2 clicked, 3 show asked, 4 nothing to show,
 * 20 closed, 21 load failed, 28 no ad id...).
 */
public class AdReporter {

    public void report(String gameName, String posId, String adSource, byte action, String adPlace,
                       String scene, String adType, String platform) {
        Logger.info("gamesdk_adReport", platform + " " + adType + " " + adPlace + " action " + action
                + " game " + gameName + " pos " + posId + " source " + adSource + " scene " + scene);
    }
}
