package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * Recharge screen. showProducts carries a type tag with the product list. The WeChat and Alipay
 * methods deliver payment parameters, and onSuccess follows a completed recharge.
 */
public interface RechargeView extends BaseView {

    /**
     * 显示钱包
     * @param response
     */
    void showWallet(WalletResponse response);

    /**
     * 充值成功
     */
    void onSuccess();

    /**
     * 显示充值商品列表
     * @param type
     * @param productlist
     */
    void showProducts(String type, List<RechargeListResponse.ProductlistBean> productlist);

    /**
     * 显示微信支付
     * @param response
     */
    void showWechatResult(WechatResponse response);

    /**
     * 显示支付宝支付
     * @param response
     */
    void showAliResult(AliResponse response);

    /**
     * 网络请求失败
     * @param msg
     */
    void showError(String msg);

    /**
     * 错误信息提高
     * @param msg
     */
    void showMessage(String msg);

}
