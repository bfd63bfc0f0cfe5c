/*
 * Loads income data for a ShareView: a page of income records filtered by mode and month, and
 * share details for one user. Both calls run on the IO scheduler, report on the main thread, and
 * register their Disposable through addDisposable before updating the view.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.ShareView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class IncomePresenter extends BasePresenter<ShareView> {

    /**
     * offset is final so both callbacks can hand it back, and the view receives the offset that
     * each result or error belongs to. The limit is fixed at 20, so consecutive pages would use
     * offsets 0, 20 and 40.
     */
    public void loadRecords(String mode, String month, final int offset) {
        Map<String, String> map = new HashMap<>();
        // The map holds strings only; "" + offset turns 40 into "40".
        map.put("offset", "" + offset);
        map.put("limit", "20");
        map.put("month", month);
        map.put("mode", mode);
        RetrofitClient.getService().listIncome(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (RecordResponse) response);
                    }

                    protected void handleResponse(Disposable d, RecordResponse response) {
                        addDisposable(d);
                        view.showRecords(response, offset);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showRecordsError(msg, offset);
                    }
                });
    }

    /**
     * userid is sent as given next to a fixed sharemode value; the reply is cast to ShareResponse,
     * and an error is shown with showMessage.
     */
    public void loadShareIncome(String userid){
        HashMap<String,String> map = new HashMap<>();
        map.put("userid",userid);
        map.put("sharemode","incom");
        RetrofitClient.getService().shareUser(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d,(ShareResponse) response);
                    }

                    protected void handleResponse(Disposable d, ShareResponse response){
                        addDisposable(d);
                        view.showShare(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showMessage(msg);
                    }
                });
    }
}
