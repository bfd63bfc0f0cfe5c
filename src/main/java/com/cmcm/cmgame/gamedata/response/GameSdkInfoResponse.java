/*
 * Gson response model whose JSON "data" field becomes the SDK info object returned by getInfo.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.google.gson.annotations.SerializedName;

public class GameSdkInfoResponse extends BaseResponse {
    @SerializedName("data")
    private CmGameSdkInfo info;

    public CmGameSdkInfo getInfo() {
        return info;
    }
}
