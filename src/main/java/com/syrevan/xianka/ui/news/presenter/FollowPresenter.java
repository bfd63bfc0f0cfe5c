/*
 * Presenter for the follow screen that sends three requests to the server: a page of followed
 * users, a list of recommended users, and a follow action. Each request runs on the IO scheduler
 * and its results are handled on the main thread, then passed to the attached FollowRecommendView.
 * Every callback that touches view first checks that it is non-null, and each request's Disposable
 * is passed to addDisposable. The follow list is paged ten at a time and mirrored into
 * CacheManager under "cache_follow". Page zero replaces the cached list, and later pages are
 * appended to it.
 */
package com.syrevan.xianka.ui.news.presenter;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.FollowListResponse;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.news.view.FollowRecommendView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FollowPresenter extends BasePresenter<FollowRecommendView> {
    /**
     * 获取关注列表
     */
    public void loadFollowList(final int offset) {
        // offset counts the items already loaded; with limit 10, offset 20 asks for items 21 to
        // 30.
        Map<String, String> data = new HashMap<>();
        data.put("limit", "10");
        data.put("offset", "" + offset);
        // The time stored under "lm_follow" is sent along with the paging parameters.
        RetrofitClient.getService().listFriends(Prefs.getString("lm_follow"), data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleFollowList((FollowListResponse) data);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    protected void onRequestEnd() {
                    }

                    // This helper sits inside the anonymous observer so that it can read the final
                    // offset parameter.
                    protected void handleFollowList(FollowListResponse response) {
                        // "lm_follow" is stamped with the current time only after a successful
                        // response, before the cache and view are updated.
                        Prefs.putString("lm_follow", Prefs.getCurrentTime());
                        CacheManager cm = CacheManager.getInstance(MyApplication.appContext);
                        // A first page replaces the cache. A later page is appended to the cached
                        // list and written back, or cached on its own if nothing was cached yet.
                        // The view always receives only the new page and its offset.
                        if (offset == 0) {
                            cm.put("cache_follow", response);
                        } else {
                            FollowListResponse fResponse = (FollowListResponse) cm.get("cache_follow");
                            if (fResponse != null) {
                                fResponse.getList().addAll(response.getList());
                                cm.put("cache_follow", fResponse);
                            } else {
                                cm.put("cache_follow", response);
                            }
                        }
                        if (view != null) {
                            view.showFollowList(response, offset);
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        if (view != null) {
                            if (offset == 0) {
                                CacheManager cm = CacheManager.getInstance(MyApplication.appContext);
                                FollowListResponse fResponse = (FollowListResponse) cm.get("cache_follow");
                                if (fResponse != null) {
                                    fResponse.getList().clear();
                                    cm.put("cache_follow", fResponse);
                                }
                            }

                            view.showListError(message, offset);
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

    /**
     * 加载推荐用户列表
     */
    public void loadRecommend(){
        // Recommended users are requested without parameters and shown only on success. An error
        // does nothing besides registering the disposable.
        RetrofitClient.getService().setFocusPush()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object data) {
                        handleRecommend(disposable, (RecommendResponse) data);
                    }

                    // The disposable arrives together with the result, so it is registered only
                    // once a result or an error comes back.
                    protected void handleRecommend(Disposable disposable, RecommendResponse response){
                        addDisposable(disposable);
                        if (view != null) {
                            view.showRecommend(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String message) {
                        addDisposable(disposable);
                    }

                });
    }

    /**
     * On success, the row at position is removed from the view's list.
     */
    public void followUser(String followedId, final int position){
        HashMap<String, String> data = new HashMap<>();
        data.put("followedid", followedId);
        RetrofitClient.getService().followUser(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object result) {
                        handleFollow(disposable, (String) result);
                    }

                    protected void handleFollow(Disposable disposable, String response){
                        addDisposable(disposable);
                        if (view != null) {
                            view.removeItem(position);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String message) {
                        addDisposable(disposable);
                        if (view != null) {
                            // Follow errors reuse the list error display, passing offset 0.
                            view.showListError(message, 0);
                        }
                    }
                });
    }
}
