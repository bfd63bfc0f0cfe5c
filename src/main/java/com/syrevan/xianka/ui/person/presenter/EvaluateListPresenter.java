/*
 * Fetches one page of a user's evaluations on an IO thread. The page, or the error message, is
 * then delivered to the attached EvaluateView on the main thread.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.EvaluateView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 评价列表
 */
public class EvaluateListPresenter extends BasePresenter<EvaluateView> {

    /**
     * 获取评价列表
     *
     * @param offset offset
     * @param userid 用户id
     */
    public void loadEvaluates(final int offset, String userid) {
        // Every value is sent as text, so an offset of 40 goes out as "40". The page size is fixed
        // at 20.
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", "20");
        params.put("userid", userid);
        RetrofitClient.getService().listComments(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<EvaluateResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, EvaluateResponse response) {
                        // Both callbacks pass the subscription to addDisposable from
                        // BasePresenter. They call the view only while it is non-null.
                        addDisposable(d);
                        // The offset is handed back with the response so the view knows which
                        // offset this page was requested for.
                        if (view != null)
                            view.showEvaluates(offset, response);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null)
                            view.showFailure(message);
                    }
                });
    }
}
