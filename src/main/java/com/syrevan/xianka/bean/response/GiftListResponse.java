/*
 * A serializable wrapper around a list of GiftBean; the getter returns null when the list was
 * never set.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class GiftListResponse implements Serializable {

    private List<GiftBean> Giftlist;

    public List<GiftBean> getGiftlist() {
        return Giftlist;
    }
}
