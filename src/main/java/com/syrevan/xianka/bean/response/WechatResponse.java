/*
 * A serializable payment answer whose Result holds nonce, merchant id, prepay id, timestamp and
 * sign as strings.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class WechatResponse implements Serializable {

    /**
     * Result is the only field, and it stays null when it was never set, so check it before
     * reading the prepay values.
     */
    private ResultBean Result;

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean implements Serializable {

        private String nonce_str;
        private String mch_id;
        private String prepay_id;
        private String timestamp;
        private String sign;

        public String getNonce_str() {
            return nonce_str;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
