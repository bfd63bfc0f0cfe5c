/*
 * Fetches update information and passes it to the UpdateView on the main thread, storing two
 * values from the reply in preferences first. Failures go to showUpdateError rather than a generic
 * message.
 */
package com.syrevan.xianka.ui.enter.presenter;

import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.enter.view.UpdateView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdatePresenter extends BasePresenter<UpdateView> {

    public void checkUpdate() {
        RetrofitClient.getService().getUpdateInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        UpdateResponse response = (UpdateResponse) o;
                        handleUpdate(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showUpdateError(msg);
                        }
                    }

                    protected void handleUpdate(Disposable d, UpdateResponse response) {
                        addDisposable(d);
                        // goodluck gates both writes: faceluck is stored only alongside a non-null
                        // goodluck, even if faceluck itself is null. Otherwise both keys keep
                        // their old values.
                        if (response.getGoodluck() != null) {
                            Prefs.putString("kucool", response.getGoodluck());
                            Prefs.putString("faceluck", response.getFaceluck());
                        }
                        // showUpdate receives the response whether or not goodluck was present.
                        if (view != null) {
                            view.showUpdate(response);
                        }
                    }
                });
    }
}
