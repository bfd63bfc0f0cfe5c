/*
 * Callbacks for a game detail screen: the loaded detail response, plus two separate text channels
 * for messages and errors.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface GameDetailView extends BaseView {

    /**
     * 显示游戏详情
     * @param response
     */
    void showGameDetail(GameDetailResponse response);

    /**
     * 展示错误信息
     * @param msg
     */
    void showMessage(String msg);

    void showError(String msg);
}
