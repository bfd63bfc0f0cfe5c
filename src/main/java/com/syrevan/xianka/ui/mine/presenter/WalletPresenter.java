/*
 * Loads the data for the wallet screen: the current balances and a per-month income total.
 * loadWalletBalance stores balance, cafecoin and income in Prefs, then hands the whole
 * WalletResponse to the view. loadRecords asks listIncome for one page of a month's records and
 * forwards only the sum. Both run on the io scheduler and report on the main thread.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.WalletView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Description: 我的钱包
 */
public class WalletPresenter extends BasePresenter<WalletView> {
    /**
     * 请求余额信息
     */
    public void loadWalletBalance() {
        RetrofitClient.getService()
                .getWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleWalletBalance(d, (WalletResponse) response);
                    }

                    protected void handleWalletBalance(Disposable d, WalletResponse response) {
                        addDisposable(d);
                        // A null response returns right after registering the disposable, so
                        // neither Prefs nor the view changes.
                        if (response == null) {
                            return;
                        }
                        // money and rent_money are the same keys MemberPresenter.loadWallet
                        // writes; income is stored only here.
                        Prefs.putFloat("money", response.getBalance());
                        Prefs.putFloat("rent_money", response.getCafecoin());
                        Prefs.putFloat("income", response.getIncome());
                        if (view != null) {
                            view.showWallet(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        // Balance errors go to showWalletError, separate from the month total,
                        // whose errors are turned into "0".
                        if (view != null) view.showWalletError(msg);
                    }
                });
    }

    /**
     * 请求指定月份的记录合计
     */
    public void loadRecords(String time, int index) {
        Map<String, String> map = new HashMap<>();
        // mode is fixed at "3" and limit at "10"; offset carries index as text unchanged, so an
        // index of 20 is sent as "20".
        map.put("mode", "3");
        map.put("month", time);
        map.put("offset", index + "");
        map.put("limit", "10");
        RetrofitClient.getService()
                .listIncome(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleRecords(d, (RecordResponse)response);
                    }

                    protected void handleRecords(Disposable d, RecordResponse response) {

                        addDisposable(d);
                        // The month sum reaches the view through showMonthIncome. A null or empty
                        // list, or any request error, sends "0" instead, so the view always
                        // receives a value.
                        if (response.getList() != null && response.getList().size() > 0) {
                            // getSum is passed on as the server returned it, without any
                            // arithmetic on the client.
                            view.showMonthIncome(response.getSum());

                        } else {
                            view.showMonthIncome("0");
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {

                        addDisposable(d);
                        view.showMonthIncome("0");
                    }
                });

    }

}
