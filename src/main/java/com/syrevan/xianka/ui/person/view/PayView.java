/*
 * Screen callbacks, on top of BaseView, that hand over an AliResponse or WechatResponse payment
 * response, or an error or informational text.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface PayView extends BaseView {
    void showAliPay(AliResponse response);

    void showWechatPay(WechatResponse response);

    void showPayError(String errorMessage);

    void showPayMessage(String msg);
}
