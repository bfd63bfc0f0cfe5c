/*
 * Drives the VIP screen of a VipView and the account data around it. It fetches the VIP product
 * list, falling back to a local cache, and starts payByAli, payByWechat and payByWallet payments.
 * It also refreshes wallet balances and the stored user profile. Each method builds a form map,
 * runs the request on the io scheduler and handles the result on the Android main thread, where
 * data is saved to Prefs, CacheManager or the database before the view is told. Every view call is
 * guarded by a null check, so a detached view simply misses the result.
 */
package com.syrevan.xianka.ui.mine.presenter;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.VipView;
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
 * VIP
 */

public class MemberPresenter extends BasePresenter<VipView> {


    /**
     * 获取VIP列表
     */
    public void loadVipList() {
        // The first argument to listVip is the stored lm_viplist value, which handleVipList sets
        // to the time of the last successful fetch, so the request carries when the list was last
        // loaded.
        Map<String, String> map = new HashMap<>();
        map.put("category", "vip");
        RetrofitClient.getService()
                .listVip(Prefs.getString("lm_viplist"), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {

                    // Reads back the list that handleVipList stored under cache_viplist; the Gson
                    // TypeToken keeps the generic element type so CacheManager can rebuild a List
                    // of ProductlistBean rather than raw objects.
                    @Override
                    protected void onCache() {

                        Type type = new TypeToken<List<VipResponse.ProductlistBean>>() {
                        }.getType();
                        List<VipResponse.ProductlistBean> productlist = CacheManager.getInstance(MyApplication.context).get("cache_viplist", type);

                        if (productlist != null && productlist.size() > 0) {
                            if (view != null)
                                view.showVipProducts(productlist);
                        } else {
                            // With no usable cached list the stamp is cleared, so the next
                            // loadVipList no longer sends the time of a list the cache cannot
                            // supply; the view then receives null.
                            Prefs.putString("lm_viplist", "");
                            if (view != null)
                                view.showVipProducts(null);
                        }
                    }

                    @Override
                    protected void onSuccess(Object responeData) {

                        handleVipList((VipResponse) responeData);
                    }

                    @Override
                    protected void onError(String dds) {
                        if (view != null) {
                            view.showError(dds);
                        }
                    }

                    // Unlike the SimpleResultObserver calls below, this observer hands its
                    // disposable to addDisposable at request start, before any result or error
                    // arrives.
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    // The start, end and network-failure hooks do nothing, so this request gives
                    // the view no loading state; failures reach it only through onError.
                    @Override
                    protected void onRequestEnd() {

                    }

                    @Override
                    protected void onNetError() {

                    }

                    // On success the list is cached and "lm_viplist" is stamped with the
                    // current time. Paymark is written only when the server sends one, so a stored
                    // value is never replaced by null. Fresh lists go to showRenewProducts and
                    // cached ones to showVipProducts.
                    protected void handleVipList(VipResponse response) {

                        if (response != null) {
                            Prefs.putString("lm_viplist", Prefs.getCurrentTime());
                            CacheManager.getInstance(MyApplication.context).put("cache_viplist", response.getProductlist());
                            if (response.getPaymark() != null) {
                                Prefs.putString("Paymark", response.getPaymark());
                            }
                            if (view != null)
                                view.showRenewProducts(response.getProductlist());
                        }
                    }
                });
    }


    /**
     * 获取阿里支付数据
     *
     * @param proid    product id
     * @param category category
     * @param touserId touserId
     */
    public void requestAliPay(String proid, String category, String touserId) {
        // proid and category are always sent; touserid is added only when non-null, so a null
        // touserId leaves the key out instead of sending a null value.
        Map<String, String> map = new HashMap<>();
        map.put("proid", proid);
        map.put("category", category);
        if (touserId != null)
            map.put("touserid", touserId);
        RetrofitClient.getService()
                .payByAli(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object responeData) {
                        handleAliPay(d, (AliResponse) responeData);
                    }

                    protected void handleAliPay(Disposable d, AliResponse response) {
                        // SimpleResultObserver passes the disposable only together with the result
                        // or the error, so it is registered here and again in onError rather than
                        // at subscribe time.
                        addDisposable(d);
                        // A null response is dropped, so the view gets neither a result nor an
                        // error for it.
                        if (view != null && response != null) {
                            view.showAliResult(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String dds) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(dds);
                        }
                    }
                });
    }


    /**
     * 获取微信支付数据
     *
     * @param proid    product id
     * @param category category
     * @param touserId touserId
     */
    public void requestWechatPay(String proid, String category, String touserId) {
        // Same request map as requestAliPay; only the service call and the response type differ.
        Map<String, String> map = new HashMap<>();
        map.put("proid", proid);
        map.put("category", category);
        if (touserId != null)
            map.put("touserid", touserId);
        RetrofitClient.getService()
                .payByWechat(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object responeData) {
                        handleWechatPay(d, (WechatResponse) responeData);
                    }

                    protected void handleWechatPay(Disposable d, WechatResponse response) {
                        addDisposable(d);
                        // As with the Ali path, a null WechatResponse produces no view call at
                        // all.
                        if (view != null && response != null) {
                            view.showWechatResult(response);
                        }

                    }

                    @Override
                    protected void onError(Disposable d, String dds) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(dds);
                        }
                    }
                });
    }


    /**
     * 余额支付
     *
     * @param proid    product id
     * @param category category
     * @param touserId touserId
     */
    public void requestBalancePay(String proid, String category, String touserId) {
        Map<String, String> map = new HashMap<>();
        map.put("proid", proid);
        map.put("category", category);
        if (touserId != null)
            map.put("touserid", touserId);
        RetrofitClient.getService()
                .payByWallet(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object responeData) {
                        // The wallet payment returns a plain message string, which goes straight
                        // to showMessage; the balances kept in Prefs stay as they were until
                        // loadWallet runs.
                        handleBalancePay(d, (String) responeData);

                    }

                    protected void handleBalancePay(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String dds) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(dds);
                        }
                    }
                });
    }


    /**
     * 钱包信息
     */
    public void loadWallet() {
        RetrofitClient.getService()
                .getWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object responeData) {
                        handleWallet(d, (WalletResponse) responeData);
                    }

                    protected void handleWallet(Disposable d, WalletResponse response) {

                        addDisposable(d);
                        if (response != null) {
                            // Balance and cafecoin are written to Prefs before onRefresh, so
                            // anything read from those keys during the refresh is already current;
                            // a null response skips both the writes and the refresh.
                            Prefs.putFloat("money", response.getBalance());
                            Prefs.putFloat("rent_money", response.getCafecoin());
                            if (view != null)
                                view.onRefresh();
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String dds) {
                        addDisposable(d);
                        if (view != null) {
                            view.showError(dds);
                        }
                    }
                });
    }

    /**
     * 获取用户信息接口
     */
    public void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        // Sends whatever userid Prefs holds at call time, together with the fixed userinfo
        // category.
        map.put("userid", Prefs.getString("userid"));
        map.put("category", "userinfo");
        RetrofitClient.getService()
                .getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object responeData) {
                        handleUserInfo(d, (UserinfoResponse) responeData);
                    }

                    protected void handleUserInfo(Disposable d, UserinfoResponse response) {
                        addDisposable(d);
                        /** 保存用户信息 **/
                        if (response != null && response.getUserinfo() != null) {
                            UserinfoResponse.UserinfoBean userinfoBean = response.getUserinfo();
                            // All profile fields go into one editor and are written together by
                            // the single commit below, so readers see either the old set or the
                            // new set.
                            SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                            editor.putString("nickname", userinfoBean.getNickname());
                            editor.putString("aevter", userinfoBean.getIcon());
                            editor.putString("sex", userinfoBean.getSex());
                            editor.putString("intro", userinfoBean.getIntro());
                            editor.putString("age", userinfoBean.getAge());
                            editor.putString("horoscope", userinfoBean.getHoroscope());
                            editor.putString("vorates", userinfoBean.getVorates());
                            // The flags map inversely: a vostatus or vistatus of "0" turns the
                            // matching toggle on, and any other value turns it off.
                            if (userinfoBean.getVostatus().equals("0")) {
                                editor.putBoolean("audio_toggle", true);
                            } else {
                                editor.putBoolean("audio_toggle", false);
                            }
                            editor.putString("virates", userinfoBean.getVirates());
                            if (userinfoBean.getVistatus().equals("0")) {
                                editor.putBoolean("video_toggle", true);
                            } else {
                                editor.putBoolean("video_toggle", false);
                            }
                            editor.putString("sephoto", userinfoBean.getSecretphoto());
                            editor.putString("sevideo", userinfoBean.getSecretvideo());
                            editor.putString("Chatstatus", userinfoBean.getChatstatus());
                            editor.putString("Chatforbid", userinfoBean.getChatforbid());
                            editor.putString("auth", userinfoBean.getIsauth());

                            editor.putString("Viprecord", userinfoBean.getViprecord());
                            editor.putString("vip", userinfoBean.getIsvip());
                            editor.putString("Vipexpired", userinfoBean.getVipexpired());
                            editor.putString("master", userinfoBean.getIsmaster());
                            editor.putString("ordernumber", userinfoBean.getOrdernumber());

                            // The bound number is decrypted only when both bindnumber and the
                            // stored login_openid are non-empty; the hex text is passed to
                            // CryptoUtils.aesDecryptHex with the stored token as key and then
                            // trimmed of surrounding whitespace and control characters.
                            if (!AppUtils.isEmptyString(userinfoBean.getBindnumber()) && !AppUtils.isEmptyString(Prefs.getString("login_openid"))) {
                                // Any failure in the decryption leaves openid_phone as it was, and
                                // the rest of the profile is still committed.
                                try {

                                    String openIdHex = userinfoBean.getBindnumber();
                                    String token = Prefs.getString("token");
                                    String openId = CryptoUtils.aesDecryptHex(openIdHex, token);
                                    openId = openId.trim();
                                    editor.putString("openid_phone", openId);
                                } catch (Exception ignored) {
                                }
                            }
                            // commit writes synchronously on the main thread, so the preferences
                            // are on disk before DatabaseManager saves its own copy of the same
                            // userinfo.
                            editor.commit();
                            DatabaseManager.getInstance().saveUserInfo(response.getUserinfo());
                        }

                        // onSuccess is called even when the response or its userinfo is null, so
                        // it means the request finished, not that data was stored.
                        if (view != null)
                            view.onSuccess();
                    }

                    // Errors are not shown and onSuccess is not called, so the view hears nothing
                    // when this request fails.
                    @Override
                    protected void onError(Disposable d, String dds) {
                        addDisposable(d);
                    }
                });
    }


}
