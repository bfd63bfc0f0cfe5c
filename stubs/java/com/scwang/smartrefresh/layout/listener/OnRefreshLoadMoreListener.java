// Stand-in for SmartRefreshLayout 1.x listener.OnRefreshLoadMoreListener: both the refresh and the load-more callback.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
