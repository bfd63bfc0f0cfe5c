package com.syrevan.xianka.common.base;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Fragment base that adds refresh and load-more callbacks, each taking the RefreshLayout, for
 * subclasses to implement.
 */
public abstract class SmartFragment<T extends Presenter> extends BaseFragment<T> {
    /*refresh listener*/
    public abstract void onRefresh(RefreshLayout refreshLayout);

    public abstract void onLoadMore(RefreshLayout refreshLayout);
}
