/*
 * Drives the recharge screen: it loads two product lists (category pay and category money), starts
 * a payment for a product through one of three endpoints, and fetches the wallet balances. The two
 * list loads use ResultObserver, which has onRequestStart, onRequestEnd, onNetError and onCache
 * hooks; the payment and wallet calls use SimpleResultObserver. A successful list load writes a
 * timestamp and the pay mark to Prefs and the list to CacheManager, and the wallet load writes the
 * balances to Prefs, so those values outlast the request. Every callback checks view for null
 * before using it.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.RechargeView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RechargePresenter extends BasePresenter<RechargeView> {

    /**
     * Sends the timestamp stored under lm_productlist along with category=pay. After a fresh load
     * that key is reset to Prefs.getCurrentTime(), so the next call carries the time of the last
     * successful list.
     */
    public void loadRechargeList() {
        Map<String, String> map = new HashMap<>();
        map.put("category", "pay");
        RetrofitClient.getService().listRecharge(
                Prefs.getString("lm_productlist"), map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    // Here the Disposable is registered when the request starts, while the
                    // SimpleResultObserver calls below register it in their result callbacks.
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((RechargeListResponse) response);
                    }

                    @Override
                    protected void onError(String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }

                    // Network failures reach no view method, and neither does onRequestEnd; only
                    // onError shows anything.
                    @Override
                    protected void onNetError() {

                    }

                    // On a cache result the presenter hands no products to the view; it only calls
                    // onSuccess.
                    @Override
                    protected void onCache() {
                        if (view != null) {
                            view.onSuccess();
                        }
                    }

                    // A null response changes nothing: no timestamp, no cache write, no view
                    // update. Otherwise the order is timestamp, then the list cached under
                    // cache_productlist, then the pay mark, then the view.
                    protected void handleResponse(RechargeListResponse response) {
                        if (response != null) {
                            Prefs.putString("lm_productlist", Prefs.getCurrentTime());
                            CacheManager.getInstance(MyApplication.appContext).put(
                                    "cache_productlist", response.getProductlist());
                            // A null pay mark leaves the previously stored Paymark in place,
                            // although showProducts still receives that null.
                            if(response.getPaymark() != null){
                                Prefs.putString("Paymark",response.getPaymark());
                            }
                            if (view != null) {
                                view.showProducts(response.getPaymark(),response.getProductlist());
                            }
                        }
                    }
                });
    }
    /**
     * Same flow as loadRechargeList for category=money, with its own timestamp key lm_rmblist and
     * cache key cache_rmblist, so the two lists refresh independently; both still write the shared
     * Paymark key.
     */
    public void loadMoneyList() {
        Map<String, String> map = new HashMap<>();
        map.put("category", "money");
        RetrofitClient.getService().listRecharge(
                Prefs.getString("lm_rmblist"), map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onRequestStart(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    protected void onRequestEnd() {

                    }

                    @Override
                    protected void onSuccess(Object response) {
                        handleResponse((RechargeListResponse) response);
                    }

                    @Override
                    protected void onError(String msg) {
                        if (view != null) {
                            view.showError(msg);
                        }
                    }

                    @Override
                    protected void onNetError() {

                    }

                    @Override
                    protected void onCache() {
                        if (view != null) {
                            view.onSuccess();
                        }
                    }

                    protected void handleResponse(RechargeListResponse response) {
                        if (response != null) {
                            Prefs.putString("lm_rmblist", Prefs.getCurrentTime());
                            CacheManager.getInstance(MyApplication.appContext).put(
                                    "cache_rmblist", response.getProductlist());
                            if(response.getPaymark() != null){
                                Prefs.putString("Paymark",response.getPaymark());
                            }
                            if (view != null) {
                                view.showProducts(response.getPaymark(),response.getProductlist());
                            }
                        }
                    }
                });
    }

    /**
     * proid and category are always put in the map; touserid is added only when non-null, so null
     * leaves the key out while an empty string is still sent.
     */
    public void payByAli(String productid,String category,String touserid) {
        Map<String, String> map = new HashMap<>();
        map.put("proid",productid);
        map.put("category",category);
        if(touserid != null){
            map.put("touserid",touserid);
        }
        RetrofitClient.getService().payByAli(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (AliResponse) response);
                    }

                    protected void handleResponse(Disposable d, AliResponse response) {
                        addDisposable(d);
                        // A null response is ignored after the Disposable is registered; the view
                        // sees neither a result nor an error.
                        if (view != null && response != null) {
                            view.showAliResult(response);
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
     * Builds the same map as payByAli and sends it to payByWechat; a non-null reply is cast to
     * WechatResponse and passed to showWechatResult.
     */
    public void payByWechat(String productid,String category,String touserid) {
        Map<String, String> map = new HashMap<>();
        map.put("proid",productid);
        map.put("category",category);
        if(touserid != null){
            map.put("touserid",touserid);
        }
        RetrofitClient.getService().payByWechat(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (WechatResponse) response);
                    }

                    protected void handleResponse(Disposable d, WechatResponse response) {
                        addDisposable(d);
                        if (view != null && response != null) {
                            view.showWechatResult(response);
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
     * Same map again, sent to payByWallet; the reply is cast to String and shown as a message.
     */
    public void payByBalance(String productid,String category,String touserid) {
        Map<String, String> map = new HashMap<>();
        map.put("proid",productid);
        map.put("category",category);
        if(touserid != null){
            map.put("touserid",touserid);
        }
        RetrofitClient.getService().payByWallet(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(response);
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
     * Takes no parameters. On success it stores balance, cafecoin and income in Prefs under money,
     * rent_money and income before showing the wallet, so those keys hold the last fetched values
     * even when no view is attached.
     */
    public void loadWallet() {
        RetrofitClient.getService().getWallet()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (WalletResponse) response);
                    }

                    protected void handleResponse(Disposable d, WalletResponse response) {
                        addDisposable(d);
                        // A null response returns after the Disposable is registered and leaves
                        // the stored balances unchanged.
                        if (response == null) {
                            return;
                        }
                        Prefs.putFloat("money",response.getBalance());
                        Prefs.putFloat("rent_money",response.getCafecoin());
                        Prefs.putFloat("income",response.getIncome());
                        if (view != null && response != null) {
                            view.showWallet(response);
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
}
