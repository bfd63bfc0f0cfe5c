/*
 * Holds the attached view and collects RxJava subscriptions so that all of them are cancelled
 * together when the view detaches.
 */
package com.syrevan.xianka.common.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * @description: Base presenter
 */

public class BasePresenter<T extends BaseView> implements Presenter<T> {

    protected T view;

    protected CompositeDisposable disposables;

    protected void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    protected void addDisposable(Disposable d) {
        // The container is created lazily on the first add.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(d);
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // clear disposes every subscription but leaves the container usable, so the presenter can
        // be attached again and add new work.
        clearDisposables();
        this.view = null;
    }

}
