/*
 * Loads search hints and runs paged user searches for a SearchView, both on the io scheduler with
 * results delivered on the main thread. The hints response is a JSON object whose values are
 * arrays, and parseSearchHints flattens every array into one list of strings. Disposables are
 * passed to addDisposable when each call ends.
 */
package com.syrevan.xianka.ui.home.presenter;

import com.google.gson.JsonElement;
import com.syrevan.xianka.bean.response.SearchResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.home.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearchPresenter extends BasePresenter<SearchView> {

    public void loadSearchHints() {
        RetrofitClient.getService().listSearchHints()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(Disposable disposable, JsonElement data) {
                        parseSearchHints(disposable, data);
                    }

                    protected void parseSearchHints(Disposable disposable, JsonElement data) {
                        addDisposable(disposable);
                        List<String> hints = new ArrayList<>();
                        try {
                            // Each key must hold a JSON array, otherwise getJSONArray throws.
                            // Items are added in the order the keys iterator yields their arrays.
                            JSONObject obj = new JSONObject(data.toString());
                            Iterator<String> iter = obj.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // 多种数据
                                JSONArray array = obj.getJSONArray(key);
                                for (int i = 0; i < array.length(); i++) {
                                    String value = array.getString(i);
                                    hints.add(value);
                                }
                            }
                        } catch (Exception e) {
                            // After a parse failure the error is shown, but execution continues,
                            // so showHistory still receives the hints gathered before the failure,
                            // possibly none. For example, {"a":["x"],"b":3} gives ["x"] when a is
                            // read first.
                            view.showError("解析数据出错");
                        }
                        view.showHistory(hints);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showError(errorMsg);
                    }
                });
    }

    //首页搜索
    public void searchUsers(String sexCode, String keywords, final int offset) {
        // sexCode and keywords are sent unchanged, and no limit is sent, unlike the other paged
        // lists. offset is sent as text and returned with both the result and the error message.
        Map<String, String> params = new HashMap<>();
        params.put("sex", sexCode);
        params.put("keyword", keywords);
        params.put("offset", offset + "");
        RetrofitClient.getService().searchUsers(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<SearchResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, SearchResponse data) {
                        onSearchLoaded(disposable, data);
                    }

                    protected void onSearchLoaded(Disposable disposable, SearchResponse response) {
                        addDisposable(disposable);
                        view.showSearchResult(response, offset);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMsg) {
                        addDisposable(disposable);
                        view.showResult(errorMsg, offset);
                    }

                });
    }

}
