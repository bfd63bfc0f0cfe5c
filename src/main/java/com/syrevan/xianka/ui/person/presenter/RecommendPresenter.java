/*
 * Loads the skills of one user and a page of recommendations requested with match set to "ai".
 * Each request runs on an IO thread, is registered through addDisposable, and is shown through
 * RecommendView on the main thread while the view is non-null.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.RecommendView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 推荐Presenter
 */
public class RecommendPresenter extends BasePresenter<RecommendView> {

    /**
     * 获取用户技能
     *
     * @param userid 用户id
     */
    public void loadSkills(String userid) {
        // The skill list arrives as a List<SkillResponse> and is handed to showSkills unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        RetrofitClient.getService().getSkills(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<SkillResponse>>() {
                    @Override
                    protected void onSuccess(Disposable d, List<SkillResponse> responses) {
                        addDisposable(d);
                        if (view != null)
                            view.showSkills(responses);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        // A failed skill request only registers its subscription; the view is not
                        // told, and no message is shown.
                        addDisposable(d);
                    }
                });
    }

    /**
     * 获取推荐约伴
     */
    public void loadRecommend(final int offset) {
        // Pages here are 10 items, half the size of the evaluation list. The offset is sent as
        // text and echoed back to showRecommends along with the response.
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", "10");
        // match is always "ai" for this call.
        params.put("match", "ai");
        RetrofitClient.getService().listFindRecommend(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<FindRecommendResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, FindRecommendResponse response) {
                        addDisposable(d);
                        if (view != null)
                            view.showRecommends(offset, response);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        // Unlike loadSkills, a failed recommendation request is reported through
                        // showFailure.
                        if (view != null)
                            view.showFailure(message);
                    }
                });
    }
}
