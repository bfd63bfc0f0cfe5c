/*
 * Callbacks a presenter uses to report bind-phone results: code sent, bind done, idle, or a
 * message.
 */
package com.syrevan.xianka.ui.enter.view;

import com.syrevan.xianka.common.base.BaseView;

public interface BindPhoneView extends BaseView {

    void onBindSuccess();

    void onCodeSent();

    void onIdle();

    void showMessage(String message);

}
