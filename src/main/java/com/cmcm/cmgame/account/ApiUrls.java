/*
 * Builds the three account endpoint URLs by appending fixed paths to AppUtils.getBaseUrl();
 * AccountManager checks each result's scheme before posting.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.AppUtils;

public interface ApiUrls {
    // 游客登录
   static String touristLoginUrl() { return AppUtils.getBaseUrl() + "/xyx_sdk/user/tourist_login"; }
    // 刷新 Token
    static String refreshTokenUrl() { return AppUtils.getBaseUrl() + "/xyx_sdk/user/refresh_token"; }
    //AuthLogin
    static String authLoginUrl() { return AppUtils.getBaseUrl() + "/xyx_sdk/user/auth_login"; }
}
