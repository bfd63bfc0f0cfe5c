/*
 * Fetches one page of recommendations, ten items from the given offset, and hands the result or
 * failure back to a RecommendView on the main thread. The request's Disposable goes to
 * addDisposable as soon as the request starts.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.find.view.RecommendView;
import com.syrevan.xianka.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FindRecommendPresenter extends BasePresenter<RecommendView> {

    public void loadRecommend(final int offset,String token){
        Map<String, String> map = new HashMap<>();
        // The offset is sent as a decimal string, so 20 becomes "20". With the page size fixed at
        // ten, the next page starts at offset plus ten.
        map.put("offset", offset + "");
        map.put("limit", "10");
        // The match filter is added only when AppUtils.isEmptyString rejects the token, so an
        // empty token leaves the request unfiltered.
        if(!AppUtils.isEmptyString(token)){
            map.put("match", token);
        }

        RetrofitClient.getService().listFindRecommend(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<FindRecommendResponse>() {
            @Override
            protected void onRequestStart(Disposable d) {
                addDisposable(d);
            }

            @Override
            protected void onSuccess(FindRecommendResponse bean) {
                handleSuccess(bean);
            }

            @Override
            protected void onError(String msg) {
                // Errors go through showFollowResult together with the captured offset, so the
                // view learns which page failed.
                view.showFollowResult(msg,offset);
            }

            @Override
            protected void onCache() {

            }

            @Override
            protected void onNetError() {
                // A network failure asks the view to refresh instead of showing a message.
                view.refresh();
            }

            @Override
            protected void onRequestEnd() {

            }

            protected void handleSuccess(FindRecommendResponse bean){
                view.showRecommend(offset,bean);
            }
        });
    }
}
