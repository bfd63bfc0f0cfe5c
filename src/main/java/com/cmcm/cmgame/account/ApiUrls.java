package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.AppUtils;

public interface ApiUrls {
    // 游客登录
   String touristLoginUrl = AppUtils.getBaseUrl() + "/xyx_sdk/user/tourist_login";
    // 刷新 Token
    String refreshTokenUrl = AppUtils.getBaseUrl() + "/xyx_sdk/user/refresh_token";
    //AuthLogin
    String authLoginUrl = AppUtils.getBaseUrl() + "/xyx_sdk/user/auth_login";
}
