/*
 * Fetches game categories and flattens them into one list for the category menu. The response is a
 * JSON object whose keys are category titles and whose values are arrays of games. Each key
 * becomes a name-only entry followed by that category's games, in the object's key order. The flat
 * list then goes to the view, and any parse failure reports an error instead.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.GameCategoryView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ClassifyMenuPresenter extends BasePresenter<GameCategoryView> {
    public void loadGameCategories() {
        RetrofitClient.getService().listGameCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        // The cast expects the observer to hand back the raw JsonElement for this
                        // call.
                        handleSuccess(d, (JsonElement) o);
                    }

                    protected void handleSuccess(Disposable d, JsonElement response) {
                        addDisposable(d);
                        addDisposable(d);
                        Gson gson = new Gson();
                        List<GameCategoryResponse> games = new ArrayList<>();
                        try {
                            // Re-parsed with org.json to walk the keys; e.g.
                            // {"A":[g1,g2],"B":[g3]} becomes [A, g1, g2, B, g3].
                            JSONObject object = new JSONObject(response.toString());
                            Iterator<String> iterator = object.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // each key is a category title, followed by the games it contains
                                games.add(new GameCategoryResponse(key));
                                // optString gives the array's JSON text, which Gson maps to a list
                                // of game entries through the generic TypeToken.
                                List<GameCategoryResponse> gameBeans = gson.fromJson(object.optString(key), new TypeToken<List<GameCategoryResponse>>() {
                                }.getType());
                                games.addAll(gameBeans);
                            }
                            view.showGameCategories(games);
                        } catch (Exception e) {
                            // Any exception while walking or mapping lands here; the view then
                            // gets a Chinese parse-error message and no list.
                            view.showError("解析数据出错");
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        // The disposable is registered on failure too, so it is kept with the
                        // presenter's others.
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }
}
