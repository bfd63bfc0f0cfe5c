package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.BillListView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for the bill screen. It loads pages of bills and expenses, pays an order with one of
 * three methods, and moves an order between states. Every outcome goes to the attached
 * BillListView.
 */
public class BillListPresenter extends BasePresenter<BillListView> {

    public BillListPresenter() {
    }

    /**
     * Loads one page of bills starting at offset. The page size is fixed at 100 rows, so
     * successive full pages start at offsets 0, 100, 200 and so on.
     */
    public void loadBills(final int offset) {
        Map<String, String> map = new HashMap<>();
        // The request map only holds strings, so the offset is sent as its decimal text.
        map.put("offset", "" + offset);
        map.put("limit", "100");
        // The request runs on the IO scheduler and the result comes back on the main thread, so
        // the callbacks below may touch the view directly.
        RetrofitClient.getService().listTakeOrders(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        onResult((BillListResponse) o);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        // ResultObserver hands over the subscription when the request starts, so
                        // it is registered before any reply or error arrives.
                        addDisposable(disposable);
                    }

                    protected void onResult(BillListResponse response) {
                        // The offset is passed back with the page so the view knows which page
                        // this reply belongs to.
                        view.showBillList(response, offset);
                    }

                    @Override
                    protected void onError(String error) {
                        view.showError(error);
                    }

                    @Override
                    protected void onNetError() {
                        view.onNetError();
                    }

                    // A cache hit and the end of the request need no handling in this presenter.
                    @Override
                    protected void onCache() {

                    }

                    @Override
                    protected void onRequestEnd() {

                    }
                });
    }

    /**
     * Same as loadBills, but against the expenses endpoint with the same page size of 100. The
     * result goes to the same showBillList callback.
     */
    public void loadExpenses(final int offset) {
        Map<String, String> map = new HashMap<>();
        map.put("offset", "" + offset);
        map.put("limit", "100");
        RetrofitClient.getService().listBookOrders(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        onResult((BillListResponse) o);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    protected void onResult(BillListResponse response) {
                        view.showBillList(response, offset);
                    }

                    @Override
                    protected void onError(String error) {
                        view.showError(error);
                    }

                    @Override
                    protected void onNetError() {
                        view.onNetError();
                    }

                    @Override
                    protected void onCache() {

                    }

                    @Override
                    protected void onRequestEnd() {

                    }
                });
    }

    /**
     * 账单付款
     */
    public void payOrder(String method, String id, final float money) {
        // method must be "alipay", "weixin" or "wallet", matched with exact case. Any other value
        // only reports an error and sends nothing. A null method throws a NullPointerException at
        // the switch. money is used only by the wallet branch.
        Map<String, String> map = new HashMap<>();
        map.put("paymode", method);
        // Every payment from this screen is sent with "fastpayment" set to "fast". The same map
        // goes to whichever endpoint the method selects.
        map.put("fastpayment", "fast");
        map.put("orderid", id);
        switch (method) {
            case "alipay":
                RetrofitClient.getService().payGameByAli(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver() {
                            @Override
                            protected void onSuccess(Disposable disposable, Object o) {
                                onResult(disposable, (AliResponse) o);
                            }

                            protected void onResult(Disposable disposable, AliResponse response) {
                                // In SimpleResultObserver the subscription arrives with the
                                // result, so it is registered only once a reply or an error has
                                // come back.
                                addDisposable(disposable);
                                view.showAliResult(response);
                            }

                            @Override
                            protected void onError(Disposable disposable, String error) {
                                addDisposable(disposable);
                                view.showError(error);
                            }
                        });
                break;
            case "weixin":
                RetrofitClient.getService().payGameByWechat(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver() {
                            @Override
                            protected void onSuccess(Disposable disposable, Object o) {
                                onResult(disposable, (WechatResponse) o);
                            }

                            protected void onResult(Disposable disposable, WechatResponse response) {
                                addDisposable(disposable);
                                view.showWechatResult(response);
                            }

                            @Override
                            protected void onError(Disposable disposable, String error) {
                                addDisposable(disposable);
                                view.showError(error);
                            }
                        });
                break;
            case "wallet":
                RetrofitClient.getService().payGameByWallet(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver() {
                            @Override
                            protected void onSuccess(Disposable disposable, Object o) {
                                onResult(disposable, (String) o);
                            }

                            protected void onResult(Disposable disposable, String response) {
                                addDisposable(disposable);
                                // Only the wallet branch hands the amount back to the view,
                                // together with the server's text reply.
                                view.showProgress(response, money);
                            }

                            @Override
                            protected void onError(Disposable disposable, String error) {
                                addDisposable(disposable);
                                view.showError(error);
                            }
                        });
                break;
            default:
                view.showError("请选择正确的支付方式");
                break;
        }
    }

    /**
     * The four order actions differ only in the mode string they send. position is the caller's
     * list row and is passed back unchanged for the view to update.
     */
    public void finishOrder(String orderId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "xfinish");
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        // The view receives the mode that was sent, not the server reply, which is
                        // ignored here.
                        view.showCount("xfinish", position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    /**
     * Same request as finishOrder with mode "jrefuse".
     */
    public void refuseOrder(String orderId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jrefuse");
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showCount("jrefuse", position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    /**
     * Same request as finishOrder with mode "jaccept".
     */
    public void acceptOrder(String orderId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jaccept");
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showCount("jaccept", position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    /**
     * Same request as finishOrder with mode "jserve".
     */
    public void serveOrder(String orderId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jserve");
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showCount("jserve", position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }
}
