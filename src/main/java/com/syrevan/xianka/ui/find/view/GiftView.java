/*
 * Declares the callbacks a gift screen displays: the gift list, an error text, and a message once
 * a gift is sent.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.common.base.BaseView;

public interface GiftView extends BaseView {

    /**
     * 礼物列表
     */
    void showGift(GiftBean gift);

    /**
     * 展示错误信息
     */
    void showError(String error);

    /**
     * 展示赠送成功
     */
    void showGiftSent(String msg);
}
