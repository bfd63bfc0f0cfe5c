/*
 * Callbacks for a bill detail screen: one delivers the loaded detail response, and two deliver
 * text, split between request failures and message prompts.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface BillDetailView extends BaseView {

    /**
     * 显示订单详情
     */
    void showBillDetail(BillDetailResponse response);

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
