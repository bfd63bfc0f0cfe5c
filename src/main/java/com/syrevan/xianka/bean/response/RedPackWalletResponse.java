/*
 * A serializable result that holds just an int order id.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class RedPackWalletResponse implements Serializable {

    private int Orderid;

    public int getOrderid() {
        return Orderid;
    }
}
