package com.cmcm.cmgame.report;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class GameReport {

    /** Told when a game's screen has been started. */
    public interface GameLaunchListener {
        void onGameLaunched(GameInfo gameInfo);
    }
}
