/*
 * Declares what a recommend screen displays: a response with a strategy value, a follow result
 * tied to a position, and a refresh.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface RecommendView extends BaseView {

    /**
     * 展示推荐
     */
    void showRecommend(int strategy, FindRecommendResponse recommendResponse);

    void showFollowResult(String msg, int position);

    /**
     * 刷新页面
     */
    void refresh();
}
