// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout: the calls the app makes on the layout its listeners get.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout setNoMoreData(boolean noMoreData);
}
