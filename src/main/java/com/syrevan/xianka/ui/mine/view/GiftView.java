/*
 * Callbacks for a gift screen: showing the fetched gift data, confirming a successful claim, and
 * reporting a request failure message.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.GetGiftResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface GiftView extends BaseView {

    /**
     * 显示礼物信息
     * @param response
     */
    void showGift(GetGiftResponse response);

    /**
     * 领取成功
     */
    void onClaimed();

    /**
     * 网络请求失败
     */
    void showError(String msg);

}
