package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Wallet screen. showError covers failed requests.
 */
public interface WalletView extends BaseView {

    /**
     * 显示钱包
     * @param response
     */
    void showWallet(WalletResponse response);

    /**
     * 网络请求失败
     * @param msg
     */
    void showError(String msg);

    /**
     * 余额请求失败
     * @param msg
     */
    void showWalletError(String msg);

}
