package com.cmcm.cmgame.bean;

import com.cmcm.cmgame.gamedata.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the guest and auth logins.
 */
public class LoginInfoBean extends BaseResponse {
    @SerializedName("user_info")
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
