/*
 * Loads one game's detail and a filtered, paged list of skills in a category for a GameView.
 * loadClassifySkills turns up to eight optional filters into request keys, sends only the
 * non-empty ones, and pages 15 items at a time. Both calls run on the io scheduler and deliver on
 * the main thread. Both pass the disposable to addDisposable when they end and skip the view when
 * it is null.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.syrevan.xianka.bean.response.ClassifySkillResponse;
import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.GameView;
import com.syrevan.xianka.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GameDetailPresenter extends BasePresenter<GameView> {

    //游戏详情
    public void loadGameDetail(String gameId) {
        Map<String, String> params = new HashMap<>();
        // The only parameter is the game id, and the GameDetailResponse goes to showGameDetail
        // unchanged.
        params.put("gameid", gameId);
        RetrofitClient.getService().getGameDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<GameDetailResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, GameDetailResponse data) {
                        onDetailLoaded(disposable, data);
                    }

                    protected void onDetailLoaded(Disposable disposable, GameDetailResponse response) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showGameDetail(response);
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

    //分类技能列表，空的筛选条件不提交
    public void loadClassifySkills(
            final String gameId, final int offset, String sorting, String sex, String online,
            String allPerson, String cpi, String price, String rateScore, String distance) {
        // Only categoryid, which carries gameId, plus offset and limit are always sent. The
        // filters map to differently named keys: sorting to order, online to onstate, allPerson to
        // area, cpi to adept, rateScore to level, and distance to city. sex keeps its name. For
        // example, offset 15 with only sex "2" non-empty sends categoryid, offset "15", limit "15"
        // and sex "2".
        Map<String, String> params = new HashMap<>();
        params.put("categoryid", gameId);
        params.put("offset", offset + "");
        params.put("limit", "15");
        if (!AppUtils.isEmptyString(sorting)) {
            params.put("order", sorting);
        }
        if (!AppUtils.isEmptyString(sex)) {
            params.put("sex", sex);
        }
        if (!AppUtils.isEmptyString(online)) {
            params.put("onstate", online);
        }
        if (!AppUtils.isEmptyString(allPerson)) {
            params.put("area", allPerson);
        }
        if (!AppUtils.isEmptyString(cpi)) {
            params.put("adept", cpi);
        }
        if (!AppUtils.isEmptyString(price)) {
            params.put("price", price);
        }
        if (!AppUtils.isEmptyString(rateScore)) {
            params.put("level", rateScore);
        }
        if (!AppUtils.isEmptyString(distance)) {
            params.put("city", distance);
        }
        RetrofitClient.getService().listClassifySkills(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<ClassifySkillResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, ClassifySkillResponse data) {
                        onClassifyLoaded(disposable, data);
                    }

                    protected void onClassifyLoaded(Disposable disposable, ClassifySkillResponse response) {
                        addDisposable(disposable);
                        if (view != null) {
                            // offset is passed back on success, and also with the error message on
                            // failure, so the view can tell which page the outcome belongs to.
                            view.showClassifySkills(response, offset);
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        if (view != null) {
                            view.showResult(errorMsg, offset);
                        }
                    }
                });
    }
}
