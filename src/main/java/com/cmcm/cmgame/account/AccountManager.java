/*
 * Keeps the current user's token, uid and restore payload in memory and mirrors them under
 * DebugUtils keys, so the getters fall back to cached values while no in-memory user exists.
 * autoLogin chooses between two server logins: auth login when a restore payload is known, guest
 * login otherwise. Both send successful replies into updateLoginInfo, which stores the user,
 * notifies the registered restore-payload listener and calls SessionManager.onLogin. refreshToken
 * replaces the token, skipping the request once a successful refresh is recorded for today. Every
 * read and write of userInfo goes through the lock, and replies arrive through HttpUtils
 * callbacks.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;

import com.cmcm.cmgame.RestorePayloadListener;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.ReportRequest;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DebugUtils;
import com.cmcm.cmgame.utils.HttpUtils;
import com.cmcm.cmgame.utils.AppUtils;
import com.google.gson.Gson;

import okhttp3.RequestBody;

/**
 * 用来管理和当前用户相关的信息
 */
public class AccountManager {

    /**
     * Guards userInfo; updateLoginInfo holds it for the whole update, and the nested synchronized
     * blocks in getUserInfo and setUserInfo re-enter it because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    /**
     * Fallback consulted by getTrulyRestorePayload only when no stored payload exists; once used,
     * it is persisted through setRestorePayLoad.
     */
    private String tmpRestorePayload;
    /**
     * Null until a login reply with a non-empty token is applied; while null, the getters read the
     * DebugUtils caches instead.
     */
    private  UserInfoBean userInfo;

    private UserInfoBean getUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean userInfo) {
        synchronized (lock) {
            this.userInfo = userInfo;
        }
    }

    private AccountManager() {
        System.loadLibrary("native-gamesdk");
    }

    private static final class InstanceHolder {
        /**
         * Built the first time getInstance touches InstanceHolder; the JVM initializes a class
         * once, so the constructor runs once per class loader.
         */
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return AccountManager.InstanceHolder.INSTANCE;
    }


    /**
     * @return 返回当前用户的 token
     */
    public String getToken() {
        // The in-memory user wins; otherwise the token last written under key_biz_token_cache by
        // updateLoginInfo or setToken is returned.
        if (getUserInfo() != null) {
            return getUserInfo().getToken();
        }

        return DebugUtils.getString("key_biz_token_cache", "");
    }

    public long getUid() {
        if (getUserInfo() != null) {
            return getUserInfo().getUid();
        }

        // Falls back to the uid cached by updateLoginInfo; refreshToken never rewrites it.
        return DebugUtils.getLong("key_user_id_cache", 0L);
    }

    public String getRestorePayLoad() {
        if (getUserInfo() != null) {
            return getUserInfo().getRestorePayLoad();
        }

        return DebugUtils.getString("key_restore_payload_cache", "");
    }

    /**
     * @return 当前用户是否已经登录
     */
    public boolean isLogin() {
        // A cached token counts as logged in, so autoLogin and refreshToken treat the user as
        // logged in even while userInfo is null.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Does nothing when a token is already known; otherwise a non-empty payload from
     * getTrulyRestorePayload selects authLogin, and an empty one selects guestLogin.
     */
    public  void autoLogin() {
        if (!getInstance().isLogin()) {
            if (!TextUtils.isEmpty(getTrulyRestorePayload())) {
                authLogin();
            } else {
                getInstance().guestLogin();
            }
        }
    }

    private void guestLogin() {
        Logger.debug("gamesdk_Request", "get tourist account");
        //1、拼接提交服务器的URL地址
        String url = ApiUrls.touristLoginUrl();
        // Only URLs starting with http: or https: pass; for example a null base URL concatenates
        // to "null/xyx_sdk/user/tourist_login" and returns here without a request or a report.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Logger.info("gamesdk_Request", "guestLogin error and url: " + url);
            return;
        }

        //2、拼接提交服务器的数据
        String param = HttpUtils.buildParams();

        // The digest is derived from the same param string that becomes the body, so both must
        // come from this one buildParams call.
        String digest = HttpUtils.getDigest(param);

        //4、创建表单对象，提交到服务器
        RequestBody body = RequestBody.create(HttpUtils.mediaType, param);

        HttpUtils.post(url, digest, body, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String netData) {
                // The ret code in respCommon decides success; updateLoginInfo then applies its own
                // non-empty-token check.
                LoginInfoBean loginInfo = new Gson().fromJson(netData, LoginInfoBean.class);
                if (loginInfo.getRespCommon() != null) {
                    int resultCode = loginInfo.getRespCommon().getRet();
                    if (resultCode == 0) {
                        Logger.info("gamesdk_Request", "游客登录成功");
                        updateLoginInfo(loginInfo);

                    } else {
                        Logger.error("gamesdk_Request", "游客登录失败，ret：" + resultCode);
                        new ReportRequest().report(1, 1, "请求失败");
                    }
                } else {
                    Logger.error("gamesdk_Request", "游客登录数据异常");
                    new ReportRequest().report(1, 3, "请求异常");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.debug("gamesdk_Request", "游客登录失败", throwable);
                new ReportRequest().report(1, 3, "请求异常");
            }
        });
    }

    /**
     * Stores the user only when the reply carries a non-empty token; otherwise it reports and
     * leaves existing state untouched. Memory and caches are written before the listener and
     * SessionManager.onLogin run, so both already see the new token through getToken, and both run
     * while the lock is held.
     */
    private void updateLoginInfo(LoginInfoBean loginInfo) {
        synchronized (lock) {
            UserInfoBean userInfoBean = loginInfo.getUserInfo();
            if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getToken())) {
                Logger.info("gamesdk_Request", "updateLoginInfo loginInfo: " + userInfoBean.getRestorePayLoad());
                setUserInfo(userInfoBean);
                DebugUtils.putString("key_biz_token_cache", userInfoBean.getToken());
                DebugUtils.putLong("key_user_id_cache", userInfoBean.getUid());
                DebugUtils.putString("key_restore_payload_cache", userInfoBean.getRestorePayLoad());
                DebugUtils.putBoolean("key_account_is_login", true);

                RestorePayloadListener restorePayloadListener = AppUtils.getRestorePayloadListener();
                // Fires only for a non-empty payload and only when the app registered a listener
                // through AppUtils.
                if (!TextUtils.isEmpty(userInfoBean.getRestorePayLoad()) && restorePayloadListener != null) {
                    restorePayloadListener.onRestorePayload(userInfoBean.getRestorePayLoad());
                }

                SessionManager.onLogin();
            } else {
                Logger.error("gamesdk_Request", "更新用户数据，token为空");
                new ReportRequest().report(1, 2, "请求到的数据为空");
            }
        }
    }

    /**
     * 同步session
     */
    public void syncSession() {
        SessionManager.sync();
    }

    /**
     * 刷新token
     */
    public void refreshToken() {
        if (!isLogin()) {
            Logger.info("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }

        // key_last_refresh_token is written only after a successful refresh, so failed attempts do
        // not block another try the same day; a refresh recorded this morning makes later calls
        // today return here, one recorded yesterday lets the request go out.
        long lastRefreshTime = DebugUtils.getLong("key_last_refresh_token", 0L);
        if (lastRefreshTime > 0 && ConfigUtils.isToday(lastRefreshTime)) {
            Logger.info("gamesdk_Request", "今天刷新token已完成");
            return;
        }

        Logger.info("gamesdk_Request", "开始刷新token");

        //1、拼接提交服务器的URL地址
        String url = ApiUrls.refreshTokenUrl();
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Logger.info("gamesdk_Request", "performRefreshToken error and url: " + url);
            return;
        }

        //2、拼接提交服务器的数据
        String param = HttpUtils.buildParams();

        String digest = HttpUtils.getDigest(param);

        //4、创建表单对象，提交到服务器
        RequestBody body = RequestBody.create(HttpUtils.mediaType, param);

        HttpUtils.post(url, digest, body, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String netData) {
                RefreshTokenBean refreshTokenBean = new Gson().fromJson(netData, RefreshTokenBean.class);
                if (refreshTokenBean.getRespCommon() != null) {
                    int resultCode = refreshTokenBean.getRespCommon().getRet();
                    if (resultCode == 0) {
                        // A ret of 0 still needs a non-empty refresh token before any state
                        // changes.
                        if (!TextUtils.isEmpty(refreshTokenBean.getRefreshToken())) {
                            Logger.info("gamesdk_Request", "刷新token成功");
                            setToken(refreshTokenBean.getRefreshToken());
                            DebugUtils.putLong("key_last_refresh_token", System.currentTimeMillis());

                            // An empty payload in the reply keeps the current one; only a
                            // non-empty one replaces it and is forwarded to the listener.
                            if (!TextUtils.isEmpty(refreshTokenBean.getRestorePayload())) {
                                setRestorePayLoad(refreshTokenBean.getRestorePayload());
                                RestorePayloadListener restorePayloadListener = AppUtils.getRestorePayloadListener();
                                if (restorePayloadListener != null) {
                                    restorePayloadListener.onRestorePayload(refreshTokenBean.getRestorePayload());
                                }
                            }
                        } else {
                            new ReportRequest().report(2, 2, "请求到的数据为空");
                        }
                    } else {
                        Logger.error("gamesdk_Request", "刷新token失败，ret：" + resultCode);
                        new ReportRequest().report(2, 3, "请求异常");
                    }
                } else {
                    Logger.error("gamesdk_Request", "刷新token数据异常");
                    new ReportRequest().report(2, 1, "请求失败");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.debug("gamesdk_Request", "请求刷新token接口异常了：", throwable);
                new ReportRequest().report(2, 3, "请求异常");
            }
        });
    }

    /**
     * Builds and signs the request the same way as guestLogin; autoLogin calls it only when
     * getTrulyRestorePayload is non-empty.
     */
    private void authLogin() {
        Logger.info("gamesdk_Request", "开始AuthLogin");
        //1、拼接提交服务器的URL地址
        String url = ApiUrls.authLoginUrl();
        if (TextUtils.isEmpty(url) || !(url.startsWith("http:") || url.startsWith("https:"))) {
            Logger.info("gamesdk_Request", "performAuthLogin error and url: " + url);
            return;
        }

        //2、拼接提交服务器的数据
        String param = HttpUtils.buildParams();

        String digest = HttpUtils.getDigest(param);

        //4、创建表单对象，提交到服务器
        RequestBody body = RequestBody.create(HttpUtils.mediaType, param);

        HttpUtils.post(url, digest, body, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String netData) {
                LoginInfoBean loginInfo = new Gson().fromJson(netData, LoginInfoBean.class);
                if (loginInfo.getRespCommon() != null) {
                    int resultCode = loginInfo.getRespCommon().getRet();
                    if (resultCode == 0) {
                        Logger.info("gamesdk_Request", "AuthLogin成功");
                        // Checks user and token before updateLoginInfo repeats the check, so an
                        // empty token is reported from this branch with its own codes.
                        if (loginInfo.getUserInfo() == null || TextUtils.isEmpty(loginInfo.getUserInfo().getToken())) {
                            Logger.info("gamesdk_Request", "performAuthLogin，token为空");
                            new ReportRequest().report(4, 2, "请求到的数据为空");
                            return;
                        } else {
                            updateLoginInfo(loginInfo);
                        }
                    } else {
                        Logger.error("gamesdk_Request", "AuthLogin失败，ret：" + resultCode);
                        new ReportRequest().report(4, 1, "请求失败");
                    }
                } else {
                    Logger.error("gamesdk_Request", "AuthLogin数据异常");
                    new ReportRequest().report(4, 3, "请求异常");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.debug("gamesdk_Request", "请求AuthLogin接口异常了：", throwable);
                new ReportRequest().report(4, 3, "请求异常");
            }
        });
    }

    /**
     * The cache is written even when no in-memory user exists, so getToken's fallback returns the
     * new token either way.
     */
    private void setToken(String token) {
        if (getUserInfo() != null) {
            getUserInfo().setToken(token);
        }
        DebugUtils.putString("key_biz_token_cache", token);
    }

    /**
     * As with setToken, the cache is written whether or not userInfo is set, so getRestorePayLoad
     * sees the value either way.
     */
    private void setRestorePayLoad(String restorePayLoad) {
        if (getUserInfo() != null) {
            getUserInfo().setRestorePayLoad(restorePayLoad);
        }
        DebugUtils.putString("key_restore_payload_cache", restorePayLoad);
    }

    /**
     * Returns the stored payload (memory, then cache) if non-empty, else tmpRestorePayload after
     * persisting it, else "". For example with nothing stored and tmpRestorePayload "abc", the
     * cache becomes "abc" and "abc" is returned.
     */
    private String getTrulyRestorePayload() {
        String restorePayLoad = getRestorePayLoad();
        Logger.info("gamesdk_Request", "getTrulyRestorePayload restorePayLoad: " + restorePayLoad + " tmpRestorePayLoad: " + tmpRestorePayload);
        if (TextUtils.isEmpty(restorePayLoad)) {
            if (!TextUtils.isEmpty(tmpRestorePayload)) {
                setRestorePayLoad(tmpRestorePayload);
                return tmpRestorePayload;
            } else  {
                return "";
            }
        } else {
            return restorePayLoad;
        }
    }
}
