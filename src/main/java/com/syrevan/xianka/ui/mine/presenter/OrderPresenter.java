/*
 * Drives the order actions of BillPayView through the shared API service. Most state changes
 * (refuse, accept, serve, cancel, refund, finish) post the order id plus a fixed "mode" string to
 * operateGame, and on success call showMessage with that same mode string, so the view can tell
 * which action completed. switchOrderMode reloads order detail for one side of the order, and
 * loadOrderList fetches a string list for a mode. payOrder dispatches to one of three payment
 * endpoints by pay mode. All requests run on the io scheduler, deliver results on the main thread
 * and send failures to showError.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.BillPayView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OrderPresenter extends BasePresenter<BillPayView> {

    /**
     * 加载订单详情
     */
    public void switchOrderMode(String orderId, boolean isOrder) {
        // The detail request is the same one BillPresenter uses, plus a skillordermode field that
        // selects the perspective.
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        // isOrder true asks for "myiswho", false for "whoismy"; the result goes to
        // showBillDetailUpdate rather than an initial display method.
        if (isOrder) {
            map.put("skillordermode", "myiswho");
        } else {
            map.put("skillordermode", "whoismy");
        }

        RetrofitClient.getService()
                .getGameBillDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<BillDetailResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, BillDetailResponse data) {
                        addDisposable(d);
                        view.showBillDetailUpdate(data);
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 拒绝订单
     */
    public void refuseOrder(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jrefuse");
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        // The view receives "jrefuse" as the action tag; the server's response
                        // string is not passed on.
                        view.showMessage("jrefuse");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 接受订单
     */
    public void acceptOrder(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        // Accepting sends mode "jaccept" with only the order id; no reason is included.
        map.put("mode", "jaccept");
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        view.showMessage("jaccept");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * Posts mode "jserve" for the order and reports "jserve" to showMessage on success.
     */
    public void serveOrder(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jserve");
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        view.showMessage("jserve");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderId, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "xcancel");
        // The reason is sent as given; a null reason goes into the map unchecked.
        map.put("reason", reason);
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        view.showMessage("xcancel");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 申请退款
     */
    public void refundOrder(String orderId, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        // The buyer-side refund sends "xrefund" with a reason, unlike BillPresenter.requestRefund,
        // which sends "jrefund" with a refund status.
        map.put("mode", "xrefund");
        map.put("reason", reason);
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        view.showMessage("xrefund");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 按模式加载列表，列表为空时不回调
     */
    public void loadOrderList(String mode) {
        Map<String, String> map = new HashMap<>();
        // mode is both the request field and the tag passed back to showImages, so the view can
        // match the list to the mode it asked for.
        map.put("mode", mode);
        RetrofitClient.getService()
                .getGameReasons(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<String>>() {
                    @Override
                    protected void onSuccess(Disposable d, List<String> data) {
                        addDisposable(d);
                        // A null or empty list produces no callback at all, so the view keeps
                        // whatever it showed before.
                        if (data != null && data.size() > 0) {
                            view.showImages(mode, data);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * 发起支付
     */
    public void payOrder(String payMode, String orderId, float amount) {
        Map<String, String> map = new HashMap<>();
        // Every payment request carries the chosen pay mode, the fixed "fastpayment" value "fast"
        // and the order id; amount is never sent to the server.
        map.put("paymode", payMode);
        map.put("fastpayment", "fast");
        map.put("orderid", orderId);
        switch (payMode) {
            // Wallet payment returns a string that is passed, with the caller's amount, to
            // showProgress. For example, paying 9.9 calls showProgress(data, 9.9).
            case "wallet":
                RetrofitClient.getService()
                        .payGameByWallet(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<String>() {
                            @Override
                            protected void onSuccess(Disposable d, String data) {
                                addDisposable(d);
                                view.showProgress(data, amount);
                            }

                            @Override
                            protected void onError(Disposable d, String errorMsg) {
                                addDisposable(d);
                                view.showError(errorMsg);
                            }
                        });
                break;
            // Alipay and WeChat return response objects for the view to hand to their payment
            // flows through showAliResult and showWechatResult.
            case "alipay":
                RetrofitClient.getService()
                        .payGameByAli(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<AliResponse>() {
                            @Override
                            protected void onSuccess(Disposable d, AliResponse data) {
                                addDisposable(d);
                                view.showAliResult(data);
                            }

                            @Override
                            protected void onError(Disposable d, String errorMsg) {
                                addDisposable(d);
                                view.showError(errorMsg);
                            }
                        });
                break;
            case "weixin":
                RetrofitClient.getService()
                        .payGameByWechat(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<WechatResponse>() {
                            @Override
                            protected void onSuccess(Disposable d, WechatResponse data) {
                                addDisposable(d);
                                view.showWechatResult(data);
                            }

                            @Override
                            protected void onError(Disposable d, String errorMsg) {
                                addDisposable(d);
                                view.showError(errorMsg);
                            }
                        });
                break;
            // Any other pay mode sends no request and reports the error text straight to the view.
            default:
                view.showError("请选择正确的支付方式");
                break;
        }
    }

    /**
     * 完成订单
     */
    public void finishOrder(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        // Finishing sends mode "xfinish" and reports "xfinish" through showMessage on success.
        map.put("mode", "xfinish");
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        view.showMessage("xfinish");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }
}
