/*
 * Fetches the blacklist in pages and removes entries from it, passing each server result to a
 * BlacklistView. Every method builds a string map of form parameters and calls the shared Retrofit
 * service. The request runs on the IO scheduler, and a SimpleResultObserver delivers the outcome
 * on the Android main thread. On success the untyped result is cast to the expected type and
 * handed to a local onResult helper, which registers the disposable with the base presenter before
 * updating the view. The two list methods share the page size field and differ only in the offset
 * and in which view method gets the data.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.BlacklistResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.BlacklistView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BlacklistPresenter extends BasePresenter<BlacklistView> {

    /**
     * Page size sent as the limit parameter of both list requests; it is a string because the
     * request map holds only strings.
     */
    private String pageSize = "20"; // 每页的数量

    public BlacklistPresenter() {}

    /**
     * 加载黑名单
     */
    public void loadBlacklist() {
        // Always asks for the first page: with the default size this sends offset "0" and limit
        // "20".
        Map<String, String> map = new HashMap<>();
        map.put("offset", "0");
        map.put("limit", pageSize);
        RetrofitClient.getService().listBlacklist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        // The observer hands over an untyped Object, so this cast depends on the
                        // service returning a BlacklistResponse; any other type throws
                        // ClassCastException here.
                        onResult(disposable, (BlacklistResponse) o);
                    }

                    protected void onResult(Disposable disposable, BlacklistResponse response) {
                        addDisposable(disposable);
                        // A fresh load goes to showBlacklist, while the paged load below uses
                        // showUpdatedBlacklist, so the view can treat the first page apart from
                        // later ones.
                        view.showBlacklist(response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    /**
     * 加载更多黑名单
     */
    public void loadBlacklistPage(final int offset) {
        Map<String, String> map = new HashMap<>();
        // The caller's offset is turned into a decimal string by concatenation; for example offset
        // 40 with the default page size sends offset "40" and limit "20".
        map.put("offset", "" + offset);
        map.put("limit", pageSize);
        RetrofitClient.getService().listBlacklist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (BlacklistResponse) o);
                    }

                    protected void onResult(Disposable disposable, BlacklistResponse response) {
                        addDisposable(disposable);
                        view.showUpdatedBlacklist(response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    public void removeFromBlacklist(final BlacklistResponse.BlackBean black) {
        Map<String, String> map = new HashMap<>();
        // The entry is identified only by its id, sent under the key blackid.
        map.put("blackid", black.getId());
        RetrofitClient.getService().removeBlacklist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        // The server's reply string is not used; the view gets back the same bean
                        // the caller passed in, which lets it find the matching entry.
                        view.showBlackItem(black);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        // Failures of a removal go to showMessage, unlike the list loads, which
                        // use showError.
                        view.showMessage(error);
                    }
                });
    }

}
