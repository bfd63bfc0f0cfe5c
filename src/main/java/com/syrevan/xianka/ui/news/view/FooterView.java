/*
 * Callbacks a screen implements to receive footer data or its error, each tagged with a load type,
 * and to refresh or load more.
 */
package com.syrevan.xianka.ui.news.view;

import com.syrevan.xianka.bean.response.FooterResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface FooterView extends BaseView {

    void showFooter(FooterResponse response,int loadType);


    void showFooterError(String error,int loadType);


    void refreshData();

    /** 加载更多  **/
    void loadMore();


}
