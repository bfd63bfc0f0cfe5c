/*
 * Callbacks for a statistics screen, receiving either the loaded statistic response or an error
 * message when the request fails.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.StatisticResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface StatisticView extends BaseView {

    /**
     * 显示陪练数据
     * @param response
     */
    void showStatistic(StatisticResponse response);

    /**
     * 显示网络请求错误
     * @param msg
     */
    void showError(String msg);

}
