/*
 * A serializable order result: an int order id and a Sign string, each read through its getter.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class RedPackAliResponse implements Serializable {

    private int Orderid;
    private String Sign;

    public int getOrderid() {
        return Orderid;
    }

    public String getSign() {
        return Sign;
    }
}
