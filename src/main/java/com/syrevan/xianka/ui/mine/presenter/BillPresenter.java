/*
 * Issues two bill requests and routes their results to BillDetailView on the main thread.
 * loadBillDetail fetches the details of one order by id. requestRefund posts the "jrefund"
 * operation with a refund status of "1". Network work runs on the io scheduler, and failures from
 * either call go to showMessage.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.BillDetailView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BillPresenter extends BasePresenter<BillDetailView> {

    /**
     * 加载订单详情
     */
    public void loadBillDetail(String orderId, boolean isOrder) {
        Map<String, String> map = new HashMap<>();
        // Only the order id is sent; the isOrder argument does not affect the request.
        map.put("orderid", orderId);
        RetrofitClient.getService()
                .getGameBillDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<BillDetailResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, BillDetailResponse data) {
                        addDisposable(d);
                        view.showBillDetail(data);
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showMessage(errorMsg);
                    }
                });
    }

    /**
     * 申请退款
     */
    public void requestRefund(String orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderId);
        map.put("mode", "jrefund");
        // The refund request always carries refundstatus "1" together with the "jrefund" mode.
        map.put("refundstatus", "1");
        RetrofitClient.getService()
                .operateGame(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        addDisposable(d);
                        // On success the view receives the literal mode string "jrefund" rather
                        // than the server data.
                        view.showError("jrefund");
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        // Failures from both requests surface through showMessage with the server
                        // or network error text.
                        view.showMessage(errorMsg);
                    }
                });
    }

}
