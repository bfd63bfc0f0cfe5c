/*
 * Loads the game category menu and a paged dynamic list filtered by sex, and sends likes on
 * dynamics, reporting each result to a HomeDynamicView on the main thread. The menu response is a
 * JSON object whose values are arrays of categories. parseGameMenu flattens those arrays into one
 * list, stores it in CacheManager under "cache_game_menu", and then shows it. The menu call uses
 * ResultObserver and passes its disposable at request start. The other two calls use
 * SimpleResultObserver and pass their disposable when the call ends.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.HomeDynamicView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GameCategoryPresenter extends BasePresenter<HomeDynamicView> {

    //游戏
    public void loadGameMenu() {
        RetrofitClient.getService().listGameCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(JsonElement data) {
                        parseGameMenu(data);
                    }

                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    protected void onRequestEnd() {
                    }

                    protected void parseGameMenu(JsonElement data) {
                        Gson gson = new Gson();
                        List<GameCategoryResponse> list = new ArrayList<>();
                        // 解析复杂数据
                        try {
                            // Converting through toString lets org.json walk the keys of the Gson
                            // tree. Each key's value is read as a string and parsed by Gson as a
                            // List<GameCategoryResponse>. The lists are appended in the order the
                            // keys iterator yields them, so {"a":[x,y],"b":[z]} gives [x,y,z] when
                            // a comes first. The cache is written only after every key has parsed,
                            // and before the view is shown.
                            JSONObject obj = new JSONObject(data.toString());
                            Iterator<String> iter = obj.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // 多种数据
                                String json = obj.optString(key);
                                List<GameCategoryResponse> readList = gson.fromJson(json,
                                        new TypeToken<List<GameCategoryResponse>>() {
                                        }.getType());
                                // If a value is not a JSON array, Gson throws and control jumps to
                                // the catch below.
                                list.addAll(readList);
                            }
                            // 保存数据
                            CacheManager.getInstance(MyApplication.appContext)
                                    .put("cache_game_menu", list);
                            view.showGameCategories(list);
                        } catch (Exception e) {
                            // Catches org.json and Gson failures alike. In that case nothing is
                            // cached, the previous cache entry stays, and a fixed parse-error
                            // message is shown.
                            view.showError("解析数据出错");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        view.showError(errorMsg);
                    }

                    // onCache only ends the refresh indicator, and onNetError only ends load-more.
                    // No message is shown for either.
                    @Override
                    protected void onCache() {
                        view.finishRefresh();
                    }

                    @Override
                    protected void onNetError() {
                        view.finishLoadMore();
                    }
                });
    }

    /**
     * Same like request as in the dynamic feed: it reads the dynamic id and the author's user id,
     * so both dynamic and its userinfo must be non-null. mode is echoed back to
     * showDynamicComment.
     */
    public void praiseDynamic(final DynamicBeanResponse.DynamicBean dynamic, String mode, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("touserid", dynamic.getUserinfo().getUserid());
        params.put("newsid", dynamic.getId());
        params.put("mode", mode);
        RetrofitClient.getService().likeNews(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String data) {
                        onPraised(disposable, data);
                    }

                    protected void onPraised(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showDynamicComment(dynamic, mode, position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

    /**
     * Pages through listPushes ten items at a time, filtered by sex. offset is sent as text, for
     * example 30 becomes "30", and is returned with the result so the view can place that page.
     */
    public void loadDynamicBySex(final int offset, final String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", "10");
        params.put("sex", sex);
        RetrofitClient.getService().listPushes(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<DynamicBeanResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, DynamicBeanResponse data) {
                        onDynamicListLoaded(disposable, data);
                    }

                    protected void onDynamicListLoaded(Disposable disposable, DynamicBeanResponse response) {
                        addDisposable(disposable);
                        view.showDynamicList(offset, response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }
}
