package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Wallet screen. showMonthIncome gets the month's income sum, "0" when there is none or the
 * request failed.
 */
public interface WalletView extends BaseView {

    /**
     * 显示钱包
     * @param response
     */
    void showWallet(WalletResponse response);

    /**
     * 显示本月收益
     * @param income
     */
    void showMonthIncome(String income);

    /**
     * 余额请求失败
     * @param msg
     */
    void showWalletError(String msg);

}
