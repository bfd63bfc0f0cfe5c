package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.BlacklistResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * showBlacklist delivers the first load and showUpdatedBlacklist a refreshed list. showBlackItem
 * delivers one entry after it was handled.
 */
public interface BlacklistView extends BaseView{

    /**
     * 显示黑名单
     */
    void showBlacklist(BlacklistResponse response);

    /**
     * 显示更新后的黑名单
     * @param response
     */
    void showUpdatedBlacklist(BlacklistResponse response);

    /**
     * 处理后的黑名单
     * @param item
     */
    void showBlackItem(BlacklistResponse.BlackBean item);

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
