package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Order list screen. showBillList gets the page number along with the rows, so the screen knows
 * which page they belong to. showCount carries a type tag with its number.
 */
public interface BillListView extends BaseView {

    /**
     * 显示账单数量
     * @param type
     * @param fishCount
     */
    void showCount(String type, int fishCount);

    /**
     * 网络错误
     */
    void onNetError();

    /**
     * 网络请求失败
     * @param msg
     */
    void showError(String msg);

    /**
     * 显示微信支付参数
     * @param response
     */
    void showWechatResult(WechatResponse response);

    /**
     * 显示支付宝支付参数
     * @param response
     */
    void showAliResult(AliResponse response);

    /**
     * 订单列表
     * @param response
     * @param page
     */
    void showBillList(BillListResponse response, int page);

    /**
     * 显示上传进度
     * @param msg
     * @param v
     */
    void showProgress(String msg, float v);

}
