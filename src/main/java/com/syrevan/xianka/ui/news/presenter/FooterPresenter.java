/*
 * Loads the footprint list in pages of twenty. The request runs on the IO scheduler, and the
 * result is passed to the attached FooterView on the main thread. The time stored under
 * "lm_footer" is sent with each request and refreshed after each success. Results are mirrored
 * into CacheManager under "cache_footer". Page zero replaces the cached list, later pages are
 * appended, and a failed first page empties the cached list.
 */
package com.syrevan.xianka.ui.news.presenter;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.FooterResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.news.view.FooterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FooterPresenter extends BasePresenter<FooterView> {
    /**
     * 获取 足迹
     */
    public void loadFooter(final int offset) {
        // offset counts the items already loaded; with limit 20, offset 40 asks for items 41 to
        // 60.
        Map<String, String> data = new HashMap<>();
        data.put("offset", "" + offset);
        data.put("limit", "20");
        RetrofitClient.getService().listFootprints(Prefs.getString("lm_footer"), data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleFooter((FooterResponse) data);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        // The disposable is handed to the presenter as soon as the request starts.
                        addDisposable(disposable);
                    }

                    @Override
                    protected void onRequestEnd() {
                    }

                    protected void handleFooter(FooterResponse response) {
                        // The time is stamped only on success, so the next request carries the
                        // time of the last successful load.
                        Prefs.putString("lm_footer", Prefs.getCurrentTime());
                        CacheManager cm = CacheManager.getInstance(MyApplication.appContext);
                        // For example, a first page of 20 is cached as it is. Loading offset 20
                        // then appends 20 more, giving 40 cached items, while the view receives
                        // only the 20 new ones.
                        if (offset == 0) {
                            cm.put("cache_footer", response);
                        } else {
                            FooterResponse fResponse = (FooterResponse) cm.get("cache_footer");
                            if (fResponse != null) {
                                fResponse.getList().addAll(response.getList());
                                cm.put("cache_footer", fResponse);
                            } else {
                                cm.put("cache_footer", response);
                            }
                        }
                        if (view != null) {
                            view.showFooter(response, offset);
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        // The cache is emptied only for a failed first page and only when a view
                        // is attached. The offset is passed on with the error message.
                        if (view != null) {
                            if (offset == 0) {
                                CacheManager cm = CacheManager.getInstance(MyApplication.appContext);
                                FooterResponse fResponse = (FooterResponse) cm.get("cache_footer");
                                if (fResponse != null) {
                                    fResponse.getList().clear();
                                    cm.put("cache_footer", fResponse);
                                }
                            }
                            view.showFooterError(message, offset);
                        }
                    }

                    @Override
                    protected void onCache() {
                        if (view != null) {
                            view.refreshData();
                        }
                    }

                    @Override
                    protected void onNetError() {
                        if (view != null) {
                            view.loadMore();
                        }
                    }
                });
    }
}
