package com.cmcm.cmgame.gamedata.bean;

import com.cmcm.cmgame.CmGameAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The SDK server's game info: the games and the host app's settings.
 */
public class CmGameSdkInfo {
    @SerializedName("game_list")
    private List<GameInfo> gameList;
    @SerializedName("app_info")
    private CmGameAppInfo appInfo;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public CmGameAppInfo getAppInfo() {
        return appInfo;
    }
}
