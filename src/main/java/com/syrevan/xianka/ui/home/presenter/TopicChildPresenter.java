/*
 * Makes the network calls behind a topic's list of posts: paging posts, liking, following an
 * author, sharing, sending gifts, and refreshing a cached gift list. Each call builds a form map
 * and runs the request on an IO thread. Every call except the gift list delivers its result to the
 * view on the main thread. Each observer registers its Disposable with the presenter. Results are
 * passed back with the position or objects given by the caller, so the view can update the same
 * row without looking it up.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.DynamicShareView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TopicChildPresenter extends BasePresenter<DynamicShareView> {

    /**
     * 分享消息
     */
    public void shareNews(String currentUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", currentUserId);
        // sharemode is fixed to "news" for this call, and the response object reaches the view
        // unchanged.
        params.put("sharemode", "news");

        RetrofitClient.getService().shareUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (ShareResponse) o);
                    }

                    protected void handleSuccess(Disposable d, ShareResponse response) {
                        addDisposable(d);
                        view.showShare(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * 关注用户
     */
    public void followUser(String followerid, int position) {
        HashMap<String, String> params = new HashMap<>();
        // The argument named followerid is sent as the id of the user to be followed.
        params.put("followedid", followerid);
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (String) o);
                    }

                    protected void handleSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // The view may have gone by the time the response arrives, so it is
                        // checked before use.
                        if (view != null) {
                            // On success the view is told to remove the row at the given position;
                            // the response text itself is not read.
                            view.showDynamicRemoved(position);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                });
    }

    /**
     * 关注用户
     */
    public void followDynamicAuthor(DynamicBeanResponse.DynamicBean dynamicBean, int position) {
        HashMap<String, String> params = new HashMap<>();
        // The followed id is taken from the post author's user info before the request starts, so
        // the post must carry that info.
        params.put("followedid", dynamicBean.getUserinfo().getUserid());
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (String) o);
                    }

                    protected void handleSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            // Success goes through showDynamicLike with the same post and
                            // position, so the view can update that row.
                            view.showDynamicLike(dynamicBean, position);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(msg);
                        }
                    }
                });
    }

    /**
     * 用户发送礼物
     */
    public void sendGift(String touserid, GiftBean giftBean, String number) {
        Map<String, String> options = new HashMap<>();
        options.put("touserid", touserid);
        options.put("giftid", giftBean.getGiftid());
        // sceneid is fixed to "1"; number is sent exactly as the caller's text.
        options.put("sceneid", "1");
        options.put("number", number);

        RetrofitClient.getService().sendGift(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (String) o);
                    }

                    protected void handleSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // Both outcomes pass the gift and count back, so the view knows which send
                        // attempt the result refers to.
                        view.showGiftSent(touserid, giftBean, number);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showGiftFailed(msg, giftBean, number);
                    }
                });
    }

    /**
     * 请求礼物列表
     */
    public void loadGiftList() {
        RetrofitClient.getService().listGifts("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        handleGiftList((GiftListResponse) o);
                    }

                    protected void handleGiftList(GiftListResponse response) {
                        if (response != null) {
                            // The current time is stored under lm_gift whenever a response object
                            // arrives, even when its list turns out to be empty.
                            Prefs.putString("lm_gift", Prefs.getCurrentTime());
                            List<GiftBean> list = response.getGiftlist();
                            // Only a non-empty list replaces the cached one, so an empty or
                            // missing list keeps the previous cache.
                            if (list != null && list.size() > 0) {
                                CacheManager.getInstance(MyApplication.appContext)
                                        .put("cache_giftlist", list);
                            }
                        }
                    }

                    @Override
                    protected void onNetError() {

                    }

                    @Override
                    protected void onError(String msg) {

                    }

                    @Override
                    protected void onCache() {
                        // The TypeToken lets the cache rebuild a generic List<GiftBean> rather
                        // than a raw list.
                        Type listType = new TypeToken<List<GiftBean>>() {
                        }.getType();
                        List<GiftBean> listG = CacheManager.getInstance(MyApplication.appContext).get("cache_giftlist", listType);
                        // With no usable cached list, the stored timestamp is cleared, so code
                        // reading lm_gift finds no record of a load.
                        if (listG == null || listG.size() == 0) {
                            Prefs.putString("lm_gift", "");
                        }
                    }

                    @Override
                    protected void onRequestEnd() {
                    }
                });
    }

    /**
     * 点赞或不赞
     */
    public void praiseDynamic(DynamicBeanResponse.DynamicBean dynamicBean, String newsPraise, int position) {
        Map<String, String> options = new HashMap<>();
        options.put("touserid", dynamicBean.getUserinfo().getUserid());
        options.put("newsid", dynamicBean.getId());
        // mode carries newsPraise unchanged, so one request both likes and unlikes, depending on
        // the caller's value.
        options.put("mode", newsPraise);

        RetrofitClient.getService().likeNews(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (String) o);
                    }

                    protected void handleSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // Success goes through showDynamicComment with the same mode value, so the
                        // view can set that row to the state just sent.
                        view.showDynamicComment(dynamicBean, newsPraise, position);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * 根据话题和发布者请求动态信息
     */
    public void loadTopicDynamics(int offset, String topicId, String currentUserId) {
        Map<String, String> options = new HashMap<>();
        // offset is sent as given, as decimal text, and the page size is fixed at 10 posts per
        // request.
        options.put("offset", offset + "");
        options.put("limit", "10");
        options.put("topicid", topicId);
        // touserid carries the caller's currentUserId argument.
        options.put("touserid", currentUserId);

        RetrofitClient.getService().listNews(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        handleSuccess(d, (DynamicBeanResponse) o);
                    }

                    protected void handleSuccess(Disposable d, DynamicBeanResponse response) {
                        addDisposable(d);
                        // offset is handed back with the response, so the view knows which page
                        // the result belongs to.
                        view.showDynamicList(offset, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }
}
