/*
 * Serializable holder of a single Sign string, with a plain getter and setter.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class AliResponse implements Serializable {

    private String Sign;

    public String getSign() {
        return Sign;
    }

    public void setSign(String Sign) {
        this.Sign = Sign;
    }
}
