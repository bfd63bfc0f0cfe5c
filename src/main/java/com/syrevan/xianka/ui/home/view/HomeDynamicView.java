/*
 * Callbacks for a home feed screen that shows paged dynamic posts and game categories. After a
 * comment is posted it gets back the post, the text and the list position, and it is told when
 * refresh or load-more has ended.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface HomeDynamicView extends BaseView {
void showError(String error);
    void showDynamicList(int pagenum, DynamicBeanResponse response);

    void showGameCategories(List<GameCategoryResponse> responses);

    /**
     * 显示评论成功
     * @param comment
     * @param position
     */
    void showDynamicComment(DynamicBeanResponse.DynamicBean dynamic, String comment, int position);

    void finishRefresh();

    void finishLoadMore();
}
