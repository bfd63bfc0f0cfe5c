/*
 * Gson fills the new refresh token and restore payload from the reply; either is null when its key
 * is absent, so check getRespCommon first.
 */
package com.cmcm.cmgame.bean;

import com.cmcm.cmgame.gamedata.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the token refresh.
 */
public class RefreshTokenBean extends BaseResponse {
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("restore_payload")
    private String restorePayload;

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRestorePayload() {
        return restorePayload;
    }
}
