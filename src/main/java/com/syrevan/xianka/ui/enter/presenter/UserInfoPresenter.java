/*
 * Refreshes data after login: the gift and recharge catalogues, a user's profile and the wallet
 * balance, each mirrored into preferences, CacheManager or DatabaseManager. The two catalogue
 * loaders use ResultObserver and stay on io threads. Each sends the time stored at its last
 * successful load as a request argument and clears that time when the local cache is empty.
 * Profile and wallet requests use SimpleResultObserver on the main thread. No method here calls
 * the view; failures are dropped apart from registering the Disposable.
 */
package com.syrevan.xianka.ui.enter.presenter;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.common.base.BaseView;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoPresenter extends BasePresenter<BaseView> {

    public void loadGiftList() {
        // lm_gift, written by handleGiftList and cleared by onCache, is passed as the first
        // argument of listGifts.
        String lastUpdate = Prefs.getString("lm_gift");
        RetrofitClient.getService().listGifts(lastUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    @Override
                    protected void onSuccess(Object o) {
                        GiftListResponse response = (GiftListResponse) o;
                        handleGiftList(response);
                    }

                    @Override
                    protected void onCache() {
                        // The TypeToken describes List<GiftBean> so the cache can return the list
                        // with its element type; a null or empty result clears lm_gift.
                        Type type = new TypeToken<List<GiftBean>>() {
                        }.getType();
                        List<GiftBean> gifts = CacheManager.getInstance(MyApplication.context).get("cache_giftlist", type);
                        // An empty cache forces a full reload next time
                        if (!(gifts != null && gifts.size() != 0)) {
                            Prefs.putString("lm_gift", "");
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                    }

                    @Override
                    protected void onNetError() {
                    }

                    protected void handleGiftList(GiftListResponse response) {
                        if (response != null) {
                            // The timestamp advances on any non-null reply, but the cache is
                            // replaced only by a non-empty list, so an empty reply keeps the
                            // previous gifts.
                            Prefs.putString("lm_gift", Prefs.getCurrentTime());
                            List<GiftBean> gifts = response.getGiftlist();
                            if (gifts != null && gifts.size() > 0) {
                                CacheManager.getInstance(MyApplication.context).put("cache_giftlist", gifts);
                            }
                        }
                    }
                });
    }

    /**
     * Follows the loadGiftList pattern for the product list, keyed by lm_productlist and
     * cache_productlist, with category fixed to "pay".
     */
    public void loadRechargeList() {
        String lastUpdate = Prefs.getString("lm_productlist");
        Map<String, String> map = new HashMap<>();
        map.put("category", "pay");
        RetrofitClient.getService().listRecharge(lastUpdate, map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    @Override
                    protected void onSuccess(Object o) {
                        RechargeListResponse response = (RechargeListResponse) o;
                        handleRechargeList(response);
                    }

                    @Override
                    protected void onCache() {
                        Type type = new TypeToken<List<RechargeListResponse.ProductlistBean>>() {
                        }.getType();
                        List<RechargeListResponse.ProductlistBean> gifts = CacheManager.getInstance(MyApplication.context).get("cache_productlist", type);
                        if (!(gifts != null && gifts.size() != 0)) {
                            Prefs.putString("lm_productlist", "");
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                    }

                    @Override
                    protected void onNetError() {
                    }

                    protected void handleRechargeList(RechargeListResponse response) {
                        if (response != null) {
                            Prefs.putString("lm_productlist", Prefs.getCurrentTime());
                            // Unlike the gift list, the product list is cached even when null or
                            // empty, in which case the next onCache clears lm_productlist. Paymark
                            // is refreshed from the same reply.
                            CacheManager.getInstance(MyApplication.context).put("cache_productlist", response.getProductlist());
                            Prefs.putString("Paymark", response.getPaymark());
                        }
                    }
                });
    }

    /**
     * Loads the profile of userid and saves it to the database for any user. Only the signed-in
     * user's profile is also copied into preferences and pushed to RongIM. userid must be
     * non-null, since equals is called on it.
     */
    public void loadUserInfo(String userid) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("category", "userinfo");
        RetrofitClient.getService().getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        UserinfoResponse response = (UserinfoResponse) o;
                        handleUserInfo(d, response);
                    }

                    // Failures are silent: the Disposable is registered and nothing else changes.
                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                    }

                    protected void handleUserInfo(Disposable d, UserinfoResponse response) {
                        addDisposable(d);
                        if (response != null && response.getUserinfo() != null) {
                            // Only the logged-in user's own profile is stored locally
                            if (userid.equals(Prefs.getString("userid"))) {
                                UserinfoResponse.UserinfoBean info = response.getUserinfo();
                                SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                                editor.putString("nickname", info.getNickname());
                                editor.putString("aevter", info.getIcon());
                                editor.putString("sex", info.getSex());
                                editor.putString("intro", info.getIntro());
                                editor.putString("age", info.getAge());
                                editor.putString("horoscope", info.getHoroscope());
                                editor.putString("vorates", info.getVorates());
                                // Status "0" turns audio_toggle on and any other value turns it
                                // off; getVostatus must be non-null. The video toggle below
                                // follows the same rule with getVistatus.
                                if (info.getVostatus().equals("0")) {
                                    editor.putBoolean("audio_toggle", true);
                                } else {
                                    editor.putBoolean("audio_toggle", false);
                                }
                                editor.putString("virates", info.getVirates());
                                if (info.getVistatus().equals("0")) {
                                    editor.putBoolean("video_toggle", true);
                                } else {
                                    editor.putBoolean("video_toggle", false);
                                }
                                editor.putString("sephoto", info.getSecretphoto());
                                editor.putString("sevideo", info.getSecretvideo());
                                editor.putString("Chatstatus", info.getChatstatus());
                                editor.putString("Chatforbid", info.getChatforbid());
                                editor.putString("auth", info.getIsauth());
                                editor.putString("Viprecord", info.getViprecord());
                                editor.putString("vip", info.getIsvip());
                                editor.putString("Vipexpired", info.getVipexpired());
                                editor.putString("master", info.getIsmaster());
                                editor.putString("ordernumber", info.getOrdernumber());
                                // The bound number is decrypted with the stored session token only
                                // when login_openid is non-empty, which only third-party logins
                                // write. If decryption throws, openid_phone keeps its previous
                                // value.
                                if (!AppUtils.isEmptyString(info.getBindnumber()) && !AppUtils.isEmptyString(Prefs.getString("login_openid"))) {
                                    try {
                                        editor.putString("openid_phone", CryptoUtils.aesDecryptHex(info.getBindnumber(), Prefs.getString("token")).trim());
                                    } catch (Exception ignored) {
                                    }
                                }
                                editor.commit();
                                // The IM id is "youzu" plus userid, the reverse of what
                                // saveLoginInfo strips, so userid "123" becomes "youzu123".
                                UserInfo userInfo = new UserInfo("youzu" + userid, info.getNickname(), Uri.parse(info.getIcon()));
                                RongIM.getInstance().setCurrentUserInfo(userInfo);
                            }
                            // Runs for any user whose profile came back, not just the signed-in
                            // one.
                            DatabaseManager.getInstance().saveUserInfo(response.getUserinfo());
                        }
                    }
                });
    }

    /**
     * Stores the wallet amounts as floats. A null reply returns early and leaves the earlier money
     * and rent_money values unchanged.
     */
    public void loadWallet() {
        RetrofitClient.getService().getWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        WalletResponse response = (WalletResponse) o;
                        handleWallet(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                    }

                    protected void handleWallet(Disposable d, WalletResponse response) {
                        addDisposable(d);
                        if (response == null) {
                            return;
                        }
                        Prefs.putFloat("money", response.getBalance());
                        Prefs.putFloat("rent_money", response.getCafecoin());
                    }
                });
    }
}
