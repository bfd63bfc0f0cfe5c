/*
 * Drives the chat page's server calls. Each public method builds a string parameter map and calls
 * one RetrofitClient endpoint on the io scheduler. Most results come back on the main thread.
 * Every callback hands its Disposable to the base presenter through addDisposable, and calls the
 * view only while it is non-null, because the view may be detached before the response arrives.
 * loadGiftList is the exception: it stays on io and only updates the gift cache and the "lm_gift"
 * time. decodeImage and decodeSight share decode, passing in a Runnable for their own success
 * callback.
 */
package com.syrevan.xianka.ui.news.presenter;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.ui.news.view.UserProfileView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

/**
 * 聊天页面: the peer's profile and skills, follow, report, blacklist, gifts, red packets and paid
 * private media. User ids are passed without the IM prefix.
 */
public class NewsPresenter extends BasePresenter<UserProfileView> {

    /**
     * 获取用户信息
     *
     * @param userid 用户id
     */
    public void loadUserInfo(String userid) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        // The extra "category" value picks the user-info variant of this endpoint; only "userinfo"
        // is ever sent from here.
        params.put("category", "userinfo");
        RetrofitClient.getService().getUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<UserinfoResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, UserinfoResponse response) {
                        // Registered in both callbacks, success and error, so the base presenter
                        // keeps hold of every finished request's subscription.
                        addDisposable(d);
                        if (view != null) {
                            view.loadUserinfo(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(message);
                        }
                    }
                });
    }

    /**
     * 获取用户技能
     *
     * @param userid 用户id
     */
    public void loadRentInfo(String userid) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        RetrofitClient.getService().getSkills(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<SkillResponse>>() {
                    @Override
                    protected void onSuccess(Disposable d, List<SkillResponse> response) {
                        addDisposable(d);
                        if (view != null) {
                            view.loadRentinfo(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            // A failure is not reported as an error message: the view gets null in
                            // place of the skill list, so loadRentinfo must treat null as "no
                            // skills".
                            view.loadRentinfo(null);
                        }
                    }
                });
    }

    /**
     * 关注用户
     *
     * @param followedid 用户id
     */
    public void followUser(String followedid) {
        HashMap<String, String> params = new HashMap<>();
        // Follow and unfollow send the peer under the key "followedid", while report, blacklist,
        // gift and decode use "touserid".
        params.put("followedid", followedid);
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.followSuccess();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(message);
                        }
                    }
                });
    }

    /**
     * 取消关注用户
     *
     * @param followedid 用户id
     */
    public void unfollowUser(String followedid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("followedid", followedid);
        RetrofitClient.getService().unfollowUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            // Success of the unfollow request goes to cancelfollowSuccess;
                            // failures share showError with the follow call.
                            view.cancelfollowSuccess();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(message);
                        }
                    }
                });
    }

    /**
     * 举报用户
     *
     * @param userid 用户id
     * @param reason 举报原因 (1-5)
     */
    public void reportUser(String userid, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", userid);
        // The reason string is sent exactly as given; nothing here checks that it is within the
        // documented range.
        params.put("reason", reason);
        RetrofitClient.getService().reportUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.reportSuccess();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            // Report failures go to reportError instead of the shared showError,
                            // so the report dialog can react on its own.
                            view.reportError(message);
                        }
                    }
                });
    }

    /**
     * 加入黑名单
     *
     * @param userid 用户id
     */
    public void addBlack(String userid) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", userid);
        RetrofitClient.getService().addBlacklist(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.addBlackSuccess();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(message);
                        }
                    }
                });
    }

    /**
     * 发送礼物
     *
     * @param userid 用户id
     * @param gift   礼物
     * @param number 礼物数量
     */
    public void sendGift(String userid, final GiftBean gift, final String number) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", userid);
        // gift must be non-null, since its id is read here before any request is made.
        params.put("giftid", gift.getGiftid());
        params.put("sceneid", "1");
        // number is passed through as a string unchanged, for example "3" sends three of the gift.
        params.put("number", number);
        RetrofitClient.getService().sendGift(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            // gift and number are final so the callback can hand the exact sent
                            // values back, letting the view show what was given without re-reading
                            // its own state.
                            view.sendGiftSuccess(gift, number);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            // The failure callback also gets gift and number, so the view knows
                            // which send failed.
                            view.sendGiftError(message, gift, number);
                        }
                    }
                });
    }

    /**
     * 获取礼物列表 (only refreshes the "cache_giftlist" cache, the view is not called)
     */
    public void loadGiftList() {
        RetrofitClient.getService().listGifts("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver<GiftListResponse>() {
                    @Override
                    protected void onSuccess(GiftListResponse response) {
                        // The view is never called from this chain, so gift list loading is
                        // invisible to the screen.
                        saveGiftList(response);
                    }

                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    // The "lm_gift" time is written for any non-null response, but the cache is
                    // replaced only by a non-empty list, so an empty reply keeps the previously
                    // cached gifts.
                    protected void saveGiftList(GiftListResponse response) {
                        if (response != null) {
                            Prefs.putString("lm_gift", Prefs.getCurrentTime());
                            List<GiftBean> list = response.getGiftlist();
                            if (list != null && list.size() > 0) {
                                CacheManager.getInstance(MyApplication.appContext).put("cache_giftlist", list);
                            }
                        }
                    }

                    @Override
                    protected void onError(String message) {

                    }

                    @Override
                    protected void onCache() {
                        // TypeToken keeps the generic element type, so the cached JSON can be read
                        // back as a List of GiftBean instead of raw maps.
                        Type type = new TypeToken<List<GiftBean>>() {
                        }.getType();
                        List list = CacheManager.getInstance(MyApplication.appContext).get("cache_giftlist", type);
                        // When ResultObserver calls onCache and finds no cached gifts, the stored
                        // time is cleared, so it never claims a gift list is present when none is.
                        if (list == null || list.size() == 0) {
                            Prefs.putString("lm_gift", "");
                        }
                    }

                    @Override
                    protected void onNetError() {

                    }
                });
    }

    /**
     * 领取红包: claims the reward of an answered question red pack by its order id.
     *
     * @param message the received message holding the RedPackMessage
     */
    public void openRedPack(final Message message) {
        Map<String, String> params = new HashMap<>();
        // The message content must be a RedPackMessage; any other content type throws
        // ClassCastException here before a request is sent.
        params.put("orderid", ((RedPackMessage) message.getContent()).getOrderId());
        RetrofitClient.getService().getReward(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            // The original Message is returned so the view can update that exact
                            // red pack bubble.
                            view.redPackSuccess(message);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String error) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(error);
                        }
                    }
                });
    }

    /**
     * 查看私密照片: pays price coins to see a private photo that userid sent.
     */
    public void decodeImage(final ImageMessage imageMessage, String userid, final String price) {
        // Mode "image" tells the server this payment unlocks a photo; decodeSight sends "video".
        decode(userid, price, "image", new Runnable() {
            @Override
            public void run() {
                // No null check is needed here because decode only runs this Runnable after
                // checking that the view is attached.
                view.decodeImageSuccess(imageMessage, price);
            }
        });
    }

    /**
     * 查看私密视频: pays price coins to see a private video that userid sent.
     */
    public void decodeSight(final SightMessage sightMessage, String userid, final String price) {
        decode(userid, price, "video", new Runnable() {
            @Override
            public void run() {
                view.decodeSightSuccess(sightMessage, price);
            }
        });
    }

    /** Pays price coins to see a private photo or video (mode "image" or "video"); success runs while the view is attached. */
    private void decode(String userid, String price, String mode, final Runnable success) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", userid);
        // The price string goes to the server under the key "money", for example price "5" is sent
        // as money=5.
        params.put("money", price);
        params.put("mode", mode);
        RetrofitClient.getService().decodeUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            // Only success differs between photo and video; the caller's Runnable
                            // picks the right view method, while failures share decodeFail.
                            success.run();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) {
                            view.decodeFail(message);
                        }
                    }
                });
    }
}
