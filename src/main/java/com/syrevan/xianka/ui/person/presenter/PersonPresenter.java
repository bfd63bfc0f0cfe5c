/*
 * Drives a user's profile page: it loads photos, profile data and share info, follows or unfollows
 * the user, sends gifts, and refreshes the local gift catalogue. Each request runs on an IO
 * thread, registers its subscription through addDisposable, and reports to the GiftView.
 * loadUserInfo also copies the returned profile into SharedPreferences when it belongs to the
 * signed-in user, and caches it in DatabaseManager for any user. loadGiftList stays on the IO
 * thread and writes only to Prefs and CacheManager, never to the view.
 */
package com.syrevan.xianka.ui.person.presenter;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.GiftView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人主页
 */
public class PersonPresenter extends BasePresenter<GiftView> {

    /**
     * 获取相册
     *
     * @param userid 用户id
     */
    public void loadPhotos(String userid) {
        // Only the user id is sent, and the whole PhotosResponse goes to showPhotos without
        // processing.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        RetrofitClient.getService().listPhotos(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<PhotosResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, PhotosResponse response) {
                        addDisposable(d);
                        view.showPhotos(response);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        view.showMessage(message);
                    }
                });
    }

    /**
     * 获取用户信息
     *
     * @param userid 用户id
     */
    public void loadUserInfo(String userid) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        // category is fixed to "userinfo" for this request.
        params.put("category", "userinfo");
        RetrofitClient.getService().getUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<UserinfoResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, UserinfoResponse response) {
                        addDisposable(d);
                        // A null response, or one without a userinfo object, is treated as no
                        // data. Both cases end in showMessage instead of showUserInfo.
                        if (response != null && response.getUserinfo() != null) {
                            UserinfoResponse.UserinfoBean userinfo = response.getUserinfo();
                            //更新个人信息
                            if (userid.equals(Prefs.getString("userid"))) {
                                // This branch runs only when the loaded profile matches the stored
                                // "userid", and userid must be non-null for that equals call. All
                                // fields are staged on one editor and written together by the
                                // commit at the end.
                                SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                                editor.putString("nickname", userinfo.getNickname());
                                editor.putString("aevter", userinfo.getIcon());
                                editor.putString("sex", userinfo.getSex());
                                editor.putString("intro", userinfo.getIntro());
                                editor.putString("age", userinfo.getAge());
                                editor.putString("horoscope", userinfo.getHoroscope());
                                editor.putString("vorates", userinfo.getVorates());
                                // The status strings map to booleans: vostatus "0" stores
                                // audio_toggle true, and any other value stores false. vistatus
                                // sets video_toggle the same way below.
                                if (userinfo.getVostatus().equals("0")) {
                                    editor.putBoolean("audio_toggle", true);
                                } else {
                                    editor.putBoolean("audio_toggle", false);
                                }
                                editor.putString("virates", userinfo.getVirates());
                                if (userinfo.getVistatus().equals("0")) {
                                    editor.putBoolean("video_toggle", true);
                                } else {
                                    editor.putBoolean("video_toggle", false);
                                }
                                editor.putString("sephoto", userinfo.getSecretphoto());
                                editor.putString("sevideo", userinfo.getSecretvideo());
                                editor.putString("Chatstatus", userinfo.getChatstatus());
                                editor.putString("Chatforbid", userinfo.getChatforbid());
                                editor.putString("auth", userinfo.getIsauth());
                                editor.putString("Viprecord", userinfo.getViprecord());
                                editor.putString("vip", userinfo.getIsvip());
                                editor.putString("Vipexpired", userinfo.getVipexpired());
                                editor.putString("master", userinfo.getIsmaster());
                                editor.putString("ordernumber", userinfo.getOrdernumber());
                                // The bound phone number is decoded only when bindnumber is
                                // non-empty and a login_openid is stored.
                                if (!AppUtils.isEmptyString(userinfo.getBindnumber())
                                        && !AppUtils.isEmptyString(Prefs.getString("login_openid"))) {
                                    try {
                                        // bindnumber is hex-encoded AES ciphertext, decrypted with
                                        // the stored token as the key and trimmed before it is
                                        // saved. If decryption throws, the exception is dropped
                                        // and openid_phone keeps its previous value.
                                        String phone = CryptoUtils.aesDecryptHex(userinfo.getBindnumber(), Prefs.getString("token"));
                                        editor.putString("openid_phone", phone.trim());
                                    } catch (Exception e) {

                                    }
                                }
                                // commit writes synchronously on this main-thread callback. Reads
                                // of Prefs made after this point, including inside showUserInfo,
                                // therefore see the new profile.
                                editor.commit();
                            }

                            //缓存用户信息
                            DatabaseManager.getInstance().saveUserInfo(userinfo);
                            // The database caching above happens for every user id, not just the
                            // signed-in one. The view then receives the inner UserinfoBean rather
                            // than the whole response.
                            view.showUserInfo(userinfo);

                        } else {
                            // This branch still comes from a successful request; only the message
                            // tells the user that there is no profile.
                            view.showMessage("暂无用户信息");

                        }
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        view.showMessage(message);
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
        params.put("followedid", followedid);
        // Only the followed user's id is sent; the signed-in user is not part of the map.
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // A successful follow is reported through showFollowStatus with "1", and
                        // unfollow uses "0". The view tells them apart by that string, and the
                        // server's response body is not used.
                        if (view != null) view.showFollowStatus("1");
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) view.showMessage(message);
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
                        if (view != null) view.showFollowStatus("0");
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) view.showMessage(message);
                    }
                });
    }


    /**
     * 分享名片
     *
     * @param userid 用户id
     */
    public void shareProfile(String userid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        // sharemode is fixed to "person", and the ShareResponse is passed whole to showShare.
        params.put("sharemode", "person");
        RetrofitClient.getService().shareUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<ShareResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, ShareResponse response) {
                        addDisposable(d);
                        view.showShare(response);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        view.showMessage(message);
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
        params.put("giftid", gift.getGiftid());
        // sceneid is fixed at "1", and number is sent as given; sending 3 of a gift sends "3".
        params.put("sceneid", "1");
        params.put("number", number);
        RetrofitClient.getService().sendGift(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // gift and number are captured by both callbacks, so the view learns which
                        // gift and quantity succeeded.
                        view.showGiftSent(gift, number);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        // A failure goes to showGiftResult with the same gift and count, not to
                        // the generic showMessage.
                        view.showGiftResult(message, gift, number);
                    }
                });
    }

    /**
     * 获取礼物列表
     */
    public void loadGiftList() {
        // Results are observed on Schedulers.io() rather than the main thread. Every callback here
        // therefore runs off the UI thread, and none of them touches the view.
        RetrofitClient.getService().listGifts("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver<GiftListResponse>() {
                    @Override
                    protected void onSuccess(GiftListResponse response) {
                        saveGiftList(response);
                    }

                    @Override
                    protected void onRequestStart(Disposable d) {
                        // With ResultObserver the subscription is registered when the request
                        // starts, not in the success or error callback as with
                        // SimpleResultObserver.
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    // lm_gift is set to the current time for any non-null response. The cached
                    // list is replaced only when the new list holds at least one gift, so an empty
                    // list keeps the old cache.
                    protected void saveGiftList(GiftListResponse response) {
                        if (response != null) {
                            Prefs.putString("lm_gift", Prefs.getCurrentTime());
                            List<GiftBean> list = response.getGiftlist();
                            if (list != null && list.size() > 0) {
                                CacheManager.getInstance(MyApplication.appContext).put("cache_giftlist", list);
                            }
                        }
                    }

                    // Errors and network failures are ignored here: nothing is shown, and lm_gift
                    // and the cache are left as they were.
                    @Override
                    protected void onError(String message) {

                    }

                    @Override
                    protected void onCache() {
                        // A TypeToken is needed to pass the generic List<GiftBean> type, which a
                        // plain class literal cannot carry.
                        Type type = new TypeToken<List<GiftBean>>() {
                        }.getType();
                        List list = CacheManager.getInstance(MyApplication.appContext).get("cache_giftlist", type);
                        // When the cache holds no gifts, lm_gift is reset to an empty string, so
                        // no fetch time stays recorded without a cached list.
                        if (list == null || list.size() == 0) {
                            Prefs.putString("lm_gift", "");
                        }
                    }

                    @Override
                    protected void onNetError() {

                    }
                });
    }
}
