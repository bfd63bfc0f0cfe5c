/*
 * A serializable gift entry with id, title, price and picture, all strings, so Price must be
 * parsed before any arithmetic.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class GiftBean implements Serializable {

    private String Giftid;
    private String Title;
    private String Price;
    private String Picurl;

    public String getGiftid() {
        return Giftid;
    }

    public String getTitle() {
        return Title;
    }

    public String getPrice() {
        return Price;
    }

    public String getPicurl() {
        return Picurl;
    }
}
