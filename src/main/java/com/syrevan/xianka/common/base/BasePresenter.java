package com.syrevan.xianka.common.base;

import io.a.b.a;
import io.a.b.b;

/**
 * @description: Base presenter
 */

public class BasePresenter<T extends BaseView> implements Presenter<T> {

    protected T view;

    protected a disposables;

    protected void clearDisposables() {
        if (disposables != null) {
            disposables.a();
        }
    }

    protected void addDisposable(b d) {
        // Created on first use; clearDisposables does nothing until then.
        if (disposables == null) {
            disposables = new a();
        }
        disposables.a(d);
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        clearDisposables();
        // Subclasses must null-check view in callbacks that may arrive after detach.
        this.view = null;
    }

}
