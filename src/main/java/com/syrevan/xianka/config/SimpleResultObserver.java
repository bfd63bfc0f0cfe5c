/*
 * Narrows ResultObserver to two callbacks that also receive the subscription's Disposable, which
 * is saved in onSubscribe. A cache hit becomes a success with a null body, network errors become
 * an error with a fixed message, and request end does nothing.
 */
package com.syrevan.xianka.config;

import android.content.Context;

import io.reactivex.disposables.Disposable;

public abstract class SimpleResultObserver<T> extends ResultObserver<T> {


    /**
     * Null until onSubscribe has run, so callbacks get null if invoked before subscription.
     */
    private Disposable disposable;

    public SimpleResultObserver(Context context) {
        super(context);
    }

    /**
     * The implicit super() call uses the application context.
     */
    public SimpleResultObserver() {

    }

    @Override
    protected void onRequestStart(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    protected void onRequestEnd() {

    }

    @Override
    protected void onCache() {
        // On a cache hit, subclasses receive a null body and must handle it.
        onSuccess(disposable, null);
    }

    @Override
    protected void onNetError() {
        // Network errors are reported with a fixed message string instead of the exception text.
        onError(disposable,"\u5f53\u524d\u7f51\u7edc\u8d28\u91cf\u5dee");
    }

    @Override
    protected void onSuccess(T body) {
        onSuccess(disposable, body);
    }

    @Override
    protected void onError(String error) {
        onError(disposable, error);
    }


    protected abstract void onSuccess(Disposable disposable, T body);

    protected abstract void onError(Disposable disposable, String error);
}
