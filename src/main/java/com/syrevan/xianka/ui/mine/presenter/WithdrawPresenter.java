/*
 * Submits a withdrawal request with an amount, an account, a real name and a phone number, and
 * reports the outcome to an OrderActionView. The request runs on the IO scheduler with results on
 * the main thread. Its disposable is registered with the base presenter when a result or error
 * arrives.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.OrderActionView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WithdrawPresenter extends BasePresenter<OrderActionView> {

    public WithdrawPresenter() {}

    public void requestWithdraw(String money, final String alipay, String name, String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("money", money);
        // The alipay argument is sent under the key account; all four values are passed through
        // unchanged.
        map.put("account", alipay);
        map.put("realname", name);
        map.put("phone", phone);
        RetrofitClient.getService().exchangeCoins(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showError(alipay);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        // A failure is shown through showMessage; the reply string from a success
                        // is not used.
                        view.showMessage(error);
                    }
                });
    }
}
