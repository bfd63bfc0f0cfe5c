package com.syrevan.xianka.common.base;

/**
 * Contract between a screen and its presenter: attachView when the view is ready, detachView when
 * it goes away.
 */
public interface Presenter<T extends BaseView> {
    void attachView(T view);

    void detachView();
}
