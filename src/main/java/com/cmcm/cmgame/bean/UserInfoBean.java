package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK account: its uid, its token and the payload that restores it on another install.
 */
public class UserInfoBean {
    private long uid;
    private String token = "";
    @SerializedName("restore_payload")
    private String restorePayLoad = "";

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRestorePayLoad() {
        return restorePayLoad;
    }

    public void setRestorePayLoad(String restorePayLoad) {
        this.restorePayLoad = restorePayLoad;
    }
}
