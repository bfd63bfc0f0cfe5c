/*
 * Handles refund actions for a ReviewView: it loads the refund reasons for a mode, and sends three
 * kinds of refund request through the same operateGame endpoint, told apart by the mode value
 * xrefund, xrefundxg or jrefund. Each request sends orderid, mode and reason, and adds
 * refundremark only when it is non-empty. On success the view gets that mode string through
 * showMessage rather than the server reply, so one handler can tell the three actions apart.
 * Errors pass the server message to showError, and no callback checks view for null.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.ReviewView;
import com.syrevan.xianka.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RefundPresenter extends BasePresenter<ReviewView> {

    /**
     * mode is final so the observer can hand it back with the list; the response is cast unchecked
     * to List<String>.
     */
    public void loadRefundReasons(final String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);
        RetrofitClient.getService().getGameReasons(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (List<String>) response);
                    }

                    protected void handleResponse(Disposable d, List<String> list) {
                        addDisposable(d);
                        // A null or empty list updates nothing, so the view gets neither
                        // showImages nor an error.
                        if (list != null && list.size() > 0) {
                            view.showImages(mode, list);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Sends mode xrefund; the server reply is discarded, and the view receives the string xrefund
     * on success.
     */
    public void refundOrder(String orderid, String reason, String refundremark) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderid);
        map.put("mode", "xrefund");
        map.put("reason", reason);
        // A null or empty remark leaves the refundremark key out of the request entirely.
        if (!AppUtils.isEmptyString(refundremark)) {
            map.put("refundremark", refundremark);
        }
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage("xrefund");
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Same request as refundOrder except for mode xrefundxg, which is also the string the view
     * receives on success.
     */
    public void refundOrderAgain(String orderid,String reason, String refundremark) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid",orderid);
        map.put("mode", "xrefundxg");
        map.put("reason",reason);
        if (!AppUtils.isEmptyString(refundremark)) {
            map.put("refundremark", refundremark);
        }
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage("xrefundxg");
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Sends mode jrefund plus a refundstatus field, and reports jrefund to the view on success.
     */
    public void refundByMerchant(String orderid,String reason, String refundremark) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid",orderid);
        map.put("mode", "jrefund");
        // 2+"" turns the number into the string "2", since the map holds strings only.
        map.put("refundstatus",2+"");
        map.put("reason",reason);
        if (!AppUtils.isEmptyString(refundremark)) {
            map.put("refundremark", refundremark);
        }
        RetrofitClient.getService().operateGame(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage("jrefund");
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }
}
