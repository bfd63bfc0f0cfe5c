/*
 * Exposes SDK data to JavaScript in a WebView: each @JavascriptInterface method reads from
 * KeyValueStore, AccountManager, GameManager or AppUtils and returns a JSON string or a plain
 * value. The class keeps no fields, so every call reads current values.
 */
package com.cmcm.cmgame.activity;

import android.webkit.JavascriptInterface;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.JsonUtils;
import com.cmcm.cmgame.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加到游戏中的 js 接口
 */
public class BaseGameJs {
    /**
     * 获取 CmGameSdk 依赖方的设备标识信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        // Copies the store's entries into a plain HashMap so JsonUtils serializes them as one
        // key-value object; a repeated key keeps the last value.
        Set<Map.Entry<String, Object>> keyValueSet = KeyValueStore.getValues(AppUtils.getAppContext()).valueSet();
        Map<String, Object> infoMap = new HashMap<>();
        for(Map.Entry<String, Object> e : keyValueSet){
            infoMap.put(e.getKey(), e.getValue());
        }

        return JsonUtils.toJson(infoMap);
    }

    /**
     * 获取 CmGameSdk 依赖方的用户标识信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        UserInfoBean userInfoBean = new UserInfoBean();
        // The uid comes from AppUtils while the token comes from AccountManager, which falls back
        // to its cached token when no user is in memory.
        userInfoBean.setUid(AppUtils.getUid());
        userInfoBean.setToken(AccountManager.getInstance().getToken());

        return JsonUtils.toJson(userInfoBean);
    }

    /**
     * 获取放到平台侧游戏id列表
     */
    @JavascriptInterface
    public String getGameList() {
        List<String> gameIds = new ArrayList<>();

        List<GameInfo> gameList = GameManager.getGameInfoList();
        // A null game list yields an empty id list rather than an error.
        if (gameList != null) {
            for (GameInfo gameInfo : gameList) {
                gameIds.add(gameInfo.getGameId());
            }
        }

        return JsonUtils.toJson(gameIds);
    }

    /**
     * 通过 gameId 打开游戏
     */
    @JavascriptInterface
    public void openGameById(String gameId) {
        GameManager.startGame(gameId);
    }

    /**
     * 通过 gameId 获取相应游戏的名字
     */
    @JavascriptInterface
    public String getGameNameByID(String gameId) {
        String gameName = "";
        // An unknown gameId leaves the name as the empty string.
        GameInfo gameInfo = GameManager.getGameInfoById(gameId);
        if (gameInfo != null) {
            gameName = gameInfo.getName();
        }

        return gameName;
    }

    /**
     * 获取依赖方 AppId
     */
    @JavascriptInterface
    public String getAppId() {
        return AppUtils.getAppId();
    }

    /**
     * 判断是否要开启 VIP
     */
    @JavascriptInterface
    public boolean isShowVip() {
        return AppUtils.isShowVip();
    }

    /**
     * 判断是否开启奖励
     */
    @JavascriptInterface
    public boolean isShowReward() {
        return AppUtils.isShowReward();
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getVersionCode() {
        // Fixed value, independent of any configuration.
        return "3.0";
    }
}
