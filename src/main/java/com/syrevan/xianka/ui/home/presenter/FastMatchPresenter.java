/*
 * Backs the fast-match screen with three independent requests: the tag list, the rolling banner
 * tips, and queuing a match. Each request is built on the io scheduler and delivered on the main
 * thread through a SimpleResultObserver. Each passes its disposable to addDisposable when the call
 * ends. Each updates the FastMatchView only while view is non-null.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.syrevan.xianka.bean.response.FastMatchBannerResponse;
import com.syrevan.xianka.bean.response.FastMatchResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.FastMatchView;
import com.syrevan.xianka.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FastMatchPresenter extends BasePresenter<FastMatchView> {

    //快速匹配列表
    public void loadFastMatchList() {
        // listTopTags returns the entries shown for fast matching, and they are passed to
        // showFastMatches unchanged.
        RetrofitClient.getService().listTopTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<FastMatchResponse>>() {
                    @Override
                    protected void onSuccess(Disposable disposable, List<FastMatchResponse> data) {
                        onFastMatchLoaded(disposable, data);
                    }

                    protected void onFastMatchLoaded(Disposable disposable, List<FastMatchResponse> data) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showFastMatches(data);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(errorMsg);
                        }
                    }
                });
    }

    //发起快速匹配，空的区服和段位不提交
    public void queueFastMatch(String gameId, String allPerson, String rateScore) {
        // Only gameid is always sent. allPerson goes under "gamearea" and rateScore under
        // "gamegrading", and each is left out when AppUtils.isEmptyString reports it empty. For
        // example, ("g1", "", "r2") sends gameid=g1 and gamegrading=r2 only.
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        if (!AppUtils.isEmptyString(allPerson)) {
            params.put("gamearea", allPerson);
        }
        if (!AppUtils.isEmptyString(rateScore)) {
            params.put("gamegrading", rateScore);
        }
        RetrofitClient.getService().matchGame(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onQueued(disposable, data);
                    }

                    // Success only ends the loading state, and the response body is not used.
                    protected void onQueued(Disposable disposable, String response) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.finishLoading();
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            // Queue failures are reported through showBannerError, not showError.
                            view.showBannerError(errorMsg);
                        }
                    }
                });
    }

    //加载横幅
    public void loadBanners() {
        // The banner list from listRollTips goes to showBanners as it is, and failures use the
        // general showError.
        RetrofitClient.getService().listRollTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<FastMatchBannerResponse>>() {
                    @Override
                    protected void onSuccess(Disposable disposable, List<FastMatchBannerResponse> data) {
                        onBannersLoaded(disposable, data);
                    }

                    protected void onBannersLoaded(Disposable disposable, List<FastMatchBannerResponse> response) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showBanners(response);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showError(errorMsg);
                        }
                    }
                });
    }
}
