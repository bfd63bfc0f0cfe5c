/*
 * Base of the reply models; Gson fills resp_common, and subclasses add their own fields.
 */
package com.cmcm.cmgame.gamedata.response;

import com.google.gson.annotations.SerializedName;

/**
 * Every SDK server reply carries "resp_common": ret 0 is success.
 */
public class BaseResponse {
    @SerializedName("resp_common")
    private RespCommon respCommon;

    public RespCommon getRespCommon() {
        return respCommon;
    }

    public static class RespCommon {
        /**
         * A resp_common without a ret reads as 0, which counts as success.
         */
        private int ret;
        private String msg;

        public int getRet() {
            return ret;
        }
    }
}
