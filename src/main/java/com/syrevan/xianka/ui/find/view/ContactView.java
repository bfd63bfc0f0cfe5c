/*
 * Declares what a contact screen displays: WeChat and Alipay lookups, wish info, contact edits, a
 * contact map, and success, wish-like and error messages.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.bean.response.WishInfoResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.Map;

public interface ContactView extends BaseView {

    /**
     * 查看微信
     */
    void showWechat(WechatResponse response);

    /**
     * 查看支付宝
     */
    void showAli(AliResponse response);

    void showWishInfo(WishInfoResponse response);

    /**
     * Receives the WeChat and Alipay values as two separate strings rather than as a response
     * object.
     */
    void showContactUpdate(String wechat, String aliPay);

    void showContacts(Map<String, String> map);

    /**
     * 展示成功
     */
    void showSuccess(String msg);

    /**
     * 愿望点赞或取消点赞成功
     */
    void showWishMode(String msg);

    /**
     * 展示失败
     */
    void showError(String error);
}
