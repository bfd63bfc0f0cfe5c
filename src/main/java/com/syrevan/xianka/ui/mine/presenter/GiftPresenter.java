/*
 * Requests gift data for the user id stored in preferences and passes the outcome to a GiftView.
 * Unlike the other presenters it uses ResultObserver, whose onRequestStart hook registers the
 * disposable as soon as the request begins, before any result arrives. On success the result is
 * cast to GetGiftResponse for showGift, a server error goes to showError, and a network failure
 * calls the view's onClaimed. The cache and request-end hooks do nothing.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.GetGiftResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.ui.mine.view.GiftView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GiftPresenter extends BasePresenter<GiftView> {

    public GiftPresenter() {}

    public void loadGift(String mode) {
        Map<String, String> map = new HashMap<>();
        // The target user id is read from preferences under the userid key each time this runs,
        // not stored when the presenter is built.
        map.put("touserid", Prefs.getString("userid"));
        map.put("mode", mode);
        RetrofitClient.getService().getGift(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        onResult((GetGiftResponse) o);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        // Registering here means the base presenter holds the disposable while the
                        // request is still in flight.
                        addDisposable(disposable);
                    }

                    protected void onResult(GetGiftResponse response) {
                        view.showGift(response);
                    }

                    @Override
                    protected void onError(String error) {
                        view.showError(error);
                    }

                    @Override
                    protected void onNetError() {
                        view.onClaimed();
                    }

                    @Override
                    protected void onCache() {

                    }

                    @Override
                    protected void onRequestEnd() {

                    }
                });
    }
}
