package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * VIP screen. New and renewal products arrive through separate methods. onSuccess follows a
 * payment, and onRefresh asks the screen to reload the user's profile.
 */
public interface VipView extends BaseView {

    /**
     * 显示vip列表
     * @param vipList
     */
    void showVipProducts(List<VipResponse.ProductlistBean> vipList);

    /**
     * 显示续费Vip列表
     * @param vipList
     */
    void showRenewProducts(List<VipResponse.ProductlistBean> vipList);

    /**
     * 显示支付宝支付的数据
     * @param response
     */
    void showAliResult(AliResponse response);

    /**
     * 显示微信支付数据
     * @param response
     */
    void showWechatResult(WechatResponse response);

    /**
     * 支付成功调用
     */
    void onSuccess();

    /**
     * 刷新个人信息
     */
    void onRefresh();

    /**
     * 网络请求异常
     * @param msg
     */
    void showError(String msg);

    /**
     * 消息提示
     * @param msg
     */
    void showMessage(String msg);

}
