/*
 * Fetches statistics for the stored userid through setStatistic and passes the StatisticResponse,
 * or the error message, to a StatisticView on the main thread.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.StatisticResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.StatisticView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class StatisticPresenter extends BasePresenter<StatisticView> {

    /**
     * 获取统计数据
     */
    public void loadStatistics() {
        Map<String, String> map = new HashMap<>();
        // The only parameter is the userid read from Prefs when the call is made.
        map.put("userid", Prefs.getString("userid"));
        RetrofitClient.getService()
                .setStatistic(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleStatistics(d, (StatisticResponse) response);
                    }

                    protected void handleStatistics(Disposable d, StatisticResponse response) {
                        // The disposable is registered when the result arrives, since
                        // SimpleResultObserver supplies it only then.
                        addDisposable(d);
                        // The response goes to showStatistic as received, including when it is
                        // null.
                        view.showStatistic(response);
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }
}
