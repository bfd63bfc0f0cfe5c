package com.syrevan.xianka.common.base;

import com.scwang.smartrefresh.layout.api.j;

public abstract class SmartFragment<T extends Presenter> extends BaseFragment<T> {
    /*refresh listener*/
    public abstract void onRefresh(j refreshLayout);

    /**
     * Subclasses must implement both callbacks, even if one does nothing.
     */
    public abstract void onLoadMore(j refreshLayout);
}
