package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

/**
 * Results of the account requests (request: 1 guest login, 2 token refresh, 4 auth login; result:
 * 1 failed, 2 empty data, 3 error) go to the SDK's log.
 */
public class ReportRequest {

    public void report(int request, int result, String message) {
        Logger.info("gamesdk_request", "request " + request + " result " + result + ": " + message);
    }
}
