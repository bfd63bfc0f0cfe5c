/*
 * Callbacks a screen implements to receive recommendation data, a followed-users page or its error
 * (tagged with a load type), single-item removal, and refresh or load-more requests.
 */
package com.syrevan.xianka.ui.news.view;

import com.syrevan.xianka.bean.response.FollowListResponse;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface FollowRecommendView extends BaseView {

    void showRecommend(RecommendResponse response);

    void showFollowList(FollowListResponse response,int loadType);

    void showListError(String message , int loadType);

    void removeItem(int position);

    void refreshData();

    void loadMore();

}
