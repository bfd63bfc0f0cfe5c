package com.cmcm.cmgame.account;

import com.cmcm.cmgame.log.Logger;

/**
 * The SDK account's session: when it began, told to the SDK's log on sync.
 */
public class SessionManager {
    private static long loginTime;

    public static void onLogin() {
        loginTime = System.currentTimeMillis();
    }

    public static void sync() {
        Logger.info("gamesdk_session", "uid " + AccountManager.getInstance().getUid() + " session "
                + (loginTime > 0 ? System.currentTimeMillis() - loginTime : 0) + " ms");
    }
}
