package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * Payment screen for a single order. WeChat and Alipay results come through separate methods.
 * showBillDetailUpdate carries the refreshed order. The type string goes back with uploaded image
 * addresses and upload progress.
 */
public interface BillPayView extends BaseView{

    /**
     * 微信预留返回
     * @param response
     */
    void showWechatResult(WechatResponse response);

    /**
     * 支付宝返回
     * @param response
     */
    void showAliResult(AliResponse response);

    /**
     * 显示订单详情
     * @param response
     */
    void showBillDetailUpdate(BillDetailResponse response);

    /**
     * 显示图片地址
     * @param type
     * @param serverImgs
     */
    void showImages(String type, List<String> serverImgs);

    /**
     * 显示上传进度
     * @param type
     * @param progress
     */
    void showProgress(String type, float progress);

    /**
     * 网络请求失败
     * @param msg
     */
    void showError(String msg);

    /**
     * 错误信息提示
     * @param msg
     */
    void showMessage(String msg);

}
