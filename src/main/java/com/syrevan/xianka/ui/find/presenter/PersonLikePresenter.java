/*
 * Pages through a list of liked persons twenty at a time, keeping a merged copy of every loaded
 * page in CacheManager under "cache_like". The "lm_like" preference holds the time of the last
 * successful load and is sent with each request. The onCache hook either shows the cached copy or
 * clears that time when no copy exists. A page-zero load replaces the cache, later pages append to
 * it, and a failed page-zero load empties the cached list.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.PersonLikeResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.find.view.PersonLikeView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PersonLikePresenter extends BasePresenter<PersonLikeView> {
    public void loadLikes(final int offset){
        Map<String,String> map=new HashMap<>();
        map.put("offset",offset+"");
        map.put("limit","20");
        // The stored "lm_like" value is passed as the first argument of listMatchLog, alongside
        // the paging map.
        RetrofitClient.getService().listMatchLog(Prefs.getString("lm_like"),map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<PersonLikeResponse>() {
            @Override
            protected void onRequestStart(Disposable d) {
                addDisposable(d);
            }

            @Override
            protected void onSuccess(PersonLikeResponse bean) {
                handleSuccess(bean);
            }

            @Override
            protected void onError(String msg) {
                if(view!=null){
                    //刷新失败，清空缓存
                    if(offset==0){
                        // Only a page-zero failure empties the cache. The emptied response object
                        // is written back rather than removed, so onCache still finds a non-null
                        // entry and shows an empty list.
                        CacheManager cm=CacheManager.getInstance(MyApplication.appContext);
                        PersonLikeResponse cache= (PersonLikeResponse) cm.get("cache_like");
                        if(cache!=null){
                            cache.getList().clear();
                            cm.put("cache_like",cache);
                        }
                    }

                    view.showError(msg);
                }
            }

            @Override
            protected void onCache() {
                CacheManager cm=CacheManager.getInstance(MyApplication.appContext);
                PersonLikeResponse cache= (PersonLikeResponse) cm.get("cache_like");
                if(cache!=null){
                    view.showPersonLike(cache);
                }else{
                    // With no cached response, "lm_like" is cleared to an empty string, and the
                    // next request sends that instead of a time.
                    Prefs.putString("lm_like","");
                }
            }

            @Override
            protected void onNetError() {
                if(view!=null){
                    view.showError("");
                }
            }

            @Override
            protected void onRequestEnd() {

            }

            protected void handleSuccess(PersonLikeResponse bean){
                //请求成功
                Prefs.putString("lm_like",Prefs.getCurrentTime());
                CacheManager cm=CacheManager.getInstance(MyApplication.appContext);
                // Example: a load at offset 0 with 20 entries replaces the cache, and the
                // following load at offset 20 with 15 entries is appended, leaving 35 cached
                // entries. If nothing was cached, a later page is stored on its own.
                if(offset==0){
                    cm.put("cache_like",bean);
                }else{
                    PersonLikeResponse cache= (PersonLikeResponse) cm.get("cache_like");
                    if(cache!=null){
                        cache.getList().addAll(bean.getList());
                        cm.put("cache_like",cache);
                    }else{
                        cm.put("cache_like",bean);
                    }
                }

                if(view!=null){
                    // The view receives only the newly loaded page and its offset, not the merged
                    // cached list.
                    view.showPersonLikeAt(bean,offset);
                }
            }
        });
    }
}
