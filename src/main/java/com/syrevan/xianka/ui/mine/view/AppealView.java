/*
 * Callbacks AppealActivity receives when submitting an appeal succeeds or fails with a message.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

public interface AppealView extends BaseView {

    /**
     * 申诉成功
     */
    void onSuccess();

    /**
     * 申诉失败
     */
    void showError(String msg);

}
