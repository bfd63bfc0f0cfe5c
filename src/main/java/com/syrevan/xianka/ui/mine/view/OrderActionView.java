package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

/**
 * Here showMessage reports success, while showError carries the failure text.
 */
public interface OrderActionView extends BaseView{


    /**
     * 错误提示
     * @param msg
     */
    void showError(String msg);

    /**
     * 处理成功提示
     * @param msg
     */
    void showMessage(String msg);

}
