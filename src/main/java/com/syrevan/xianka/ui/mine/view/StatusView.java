/*
 * Callbacks for a status-setting screen: a message describing the set status, or an error text.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

public interface StatusView extends BaseView {

    /**
     * 显示设置的状态
     */
    void showMessage(String msg);

    void showError(String msg);

}
