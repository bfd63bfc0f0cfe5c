/*
 * Drives the dynamic feed screen: each public method builds a map of string parameters, makes one
 * RetrofitClient service call on the io scheduler, and routes the outcome back to the DynamicView.
 * All methods except loadGiftList deliver results on the Android main thread. loadGiftList stays
 * on the io scheduler, never touches the view, and instead writes the gift list to CacheManager
 * and a timestamp to Prefs. SimpleResultObserver callbacks pass their Disposable to addDisposable
 * when the call ends, while ResultObserver users pass it in onRequestStart. No method needs
 * another to have run first.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.DynamicView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DynamicPresenter extends BasePresenter<DynamicView> {

    //分享动态
    public void shareNews(String newsId) {
        // The shareUser endpoint is reused with sharemode set to "news", and the news id is sent
        // under the "userid" key.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", newsId);
        params.put("sharemode", "news");
        RetrofitClient.getService().shareUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<ShareResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, ShareResponse data) {
                        onShareLoaded(disposable, data);
                    }

                    // Forwards the whole ShareResponse to the view without changing it.
                    protected void onShareLoaded(Disposable disposable, ShareResponse response) {
                        addDisposable(disposable);
                        view.showShare(response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

    //关注用户
    public void followUser(String followedId, int position) {
        // position is captured by the observer and handed back on success. Success triggers
        // showDynamicRemoved for that position rather than a follow state change.
        HashMap<String, String> params = new HashMap<>();
        params.put("followedid", followedId);
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onFollowed(disposable, data);
                    }

                    protected void onFollowed(Disposable disposable, String response) {
                        addDisposable(disposable);
                        // Skips the view update when view is null by the time the response
                        // arrives.
                        if (view != null) {
                            view.showDynamicRemoved(position);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(errorMsg);
                        }
                    }
                });
    }

    //关注动态的发布者
    public void followDynamicAuthor(final DynamicBeanResponse.DynamicBean dynamic, final int position) {
        // Follows the author of the dynamic using the user id in its userinfo. dynamic and its
        // userinfo must be non-null, because the id is read before any request is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("followedid", dynamic.getUserinfo().getUserid());
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onDynamicUserFollowed(disposable, data);
                    }

                    protected void onDynamicUserFollowed(Disposable disposable, String response) {
                        addDisposable(disposable);
                        if (view != null) {
                            // On success the view gets back the same dynamic and position through
                            // showDynamicLike.
                            view.showDynamicLike(dynamic, position);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(errorMsg);
                        }
                    }
                });
    }

    //送礼
    public void sendGift(final String toUId, final GiftBean gift, final String giftCount) {
        // sceneid is fixed at "1" for gifts sent from here, and giftCount is sent as text
        // unchanged. gift must be non-null because its id is read while building the request.
        Map<String, String> params = new HashMap<>();
        params.put("touserid", toUId);
        params.put("giftid", gift.getGiftid());
        params.put("sceneid", "1");
        params.put("number", giftCount);
        RetrofitClient.getService().sendGift(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onGiftSent(disposable, data);
                    }

                    protected void onGiftSent(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showGiftSent(toUId, gift, giftCount);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        // The failure callback receives the same gift and count that were
                        // requested, along with the error message.
                        view.showGiftFailed(errorMsg, gift, giftCount);
                    }
                });
    }

    //拿礼物数据并缓存
    public void loadGiftList() {
        // observeOn(Schedulers.io()) keeps every callback off the main thread, so the Prefs and
        // CacheManager writes run in the background. No view method is called from this observer.
        RetrofitClient.getService().listGifts("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver<GiftListResponse>() {
                    @Override
                    protected void onSuccess(GiftListResponse data) {
                        saveGiftList(data);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    protected void onRequestEnd() {
                    }

                    protected void saveGiftList(GiftListResponse response) {
                        if (response != null) {
                            // The "lm_gift" timestamp is written whenever the response is
                            // non-null, even when the list is null or empty and nothing is cached.
                            // onCache clears the timestamp again when no cached list is found.
                            Prefs.putString("lm_gift",
                                    Prefs.getCurrentTime());
                            List<GiftBean> giftList = response.getGiftlist();
                            // A null or empty list leaves any earlier "cache_giftlist" entry as it
                            // was.
                            if (giftList != null && giftList.size() > 0) {
                                CacheManager.getInstance(MyApplication.appContext)
                                        .put("cache_giftlist", giftList);
                            }
                        }
                    }

                    @Override
                    protected void onCache() {
                        // The anonymous TypeToken subclass carries the full generic type
                        // List<GiftBean>, which List.class alone cannot express because of
                        // erasure.
                        Type listType = new TypeToken<List<GiftBean>>() {
                        }.getType();
                        List<GiftBean> giftList =
                                CacheManager.getInstance(MyApplication.appContext)
                                        .get("cache_giftlist", listType);
                        // 没有缓存的礼物时清除标记，以便下次重新拉取
                        if (giftList == null || giftList.size() == 0) {
                            Prefs.putString("lm_gift", "");
                        }
                    }

                    // Request failures and network errors are ignored here, and nothing is shown
                    // to the user.
                    @Override
                    protected void onError(String errorMsg) {
                    }

                    @Override
                    protected void onNetError() {
                    }
                });
    }

    /**
     * The dynamic id and its author's user id are both read, so dynamic and its userinfo must be
     * non-null. mode is sent unchanged and echoed back to showDynamicComment together with dynamic
     * and position.
     */
    public void praiseDynamic(final DynamicBeanResponse.DynamicBean dynamic, String mode, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", dynamic.getUserinfo().getUserid());
        params.put("newsid", dynamic.getId());
        params.put("mode", mode);
        RetrofitClient.getService().likeNews(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onPraised(disposable, data);
                    }

                    protected void onPraised(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showDynamicComment(dynamic, mode, position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

    //动态
    public void loadDynamicList(final int offset, final String type) {
        // Pages with a fixed limit of 10, and type goes under the "find" key. For example, offset
        // 20 sends offset="20", limit="10", find=type. offset is returned with both the list and
        // the error so the view knows which page the result belongs to.
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", "10");
        params.put("find", type);
        RetrofitClient.getService().listNews(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<DynamicBeanResponse>() {
                    @Override
                    protected void onSuccess(DynamicBeanResponse data) {
                        onDynamicListLoaded(data);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        // Here the disposable is registered as soon as the request starts, not
                        // when it ends.
                        addDisposable(disposable);
                    }

                    @Override
                    protected void onRequestEnd() {
                    }

                    protected void onDynamicListLoaded(DynamicBeanResponse response) {
                        if (view != null) {
                            view.showDynamicList(offset, response);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        if (view != null) {
                            view.showResult(errorMsg, offset);
                        }
                    }

                    @Override
                    protected void onCache() {
                    }

                    // A network error only ends the refresh indicator and shows no message.
                    // onCache and onRequestEnd do nothing in this call.
                    @Override
                    protected void onNetError() {
                        if (view != null) {
                            view.finishRefresh();
                        }
                    }
                });
    }

    //推荐
    public void loadRecommendList() {
        // setFocusPush takes no parameters, and its result is forwarded to showRecommend when view
        // is non-null.
        RetrofitClient.getService().setFocusPush()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<RecommendResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, RecommendResponse data) {
                        onRecommendLoaded(disposable, data);
                    }

                    protected void onRecommendLoaded(Disposable disposable, RecommendResponse response) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showRecommend(response);
                        }
                    }

                    // Failures are dropped after the disposable is passed on, so the view is not
                    // told.
                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                    }
                });
    }
}
