/*
 * Wraps gift, gift-list and follow requests for a GiftView. sendGift deducts the gift's price from
 * a locally stored balance once the server accepts the gift. loadGifts keeps the gift list in
 * CacheManager and records the time of the last successful load under "lm_gift". followUser and
 * unfollowUser report the new follow state to the view as "1" or "0". Each request registers its
 * Disposable through addDisposable.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.find.view.GiftView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GiftPresenter extends BasePresenter<GiftView> {
    public void sendGift(final String touserId, final GiftBean gift){
        final Map<String,String> map = new HashMap<>();
        map.put("touserid",touserId);
        map.put("giftid",gift.getGiftid());
        // Scene id "1" and a quantity of one are fixed, so each call sends exactly one gift.
        map.put("sceneid","1");
        map.put("number","1");
        RetrofitClient.getService().sendGift(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {
            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String result){
                addDisposable(d);
                // The balance is read from the "rent_money" preference, defaulting to 0.0 when
                // absent, and then reduced by the gift price parsed as a float.
                float rent=Prefs.getFloat("rent_money",0.0f);
                rent-=Float.parseFloat(gift.getPrice());
                // The balance is clamped at zero. With a stored 5.0 and a price of 8.0, the result
                // -3.0 becomes 0.0 before it is saved.
                rent= rent<0?0:rent;
                Prefs.putFloat("rent_money",rent);
                view.showGift(gift);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void loadGifts(){
        // The request both subscribes and observes on the io scheduler, so every callback runs off
        // the main thread. None of them touches the view, only preferences and the cache.
        RetrofitClient.getService().listGifts("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResultObserver<GiftListResponse>() {
            @Override
            protected void onRequestStart(Disposable d) {
                addDisposable(d);
            }

            @Override
            protected void onSuccess(GiftListResponse bean) {
                handleSuccess(bean);
            }

            @Override
            protected void onError(String msg) {

            }

            @Override
            protected void onCache() {
                // The TypeToken carries the generic List<GiftBean> type so CacheManager can
                // rebuild the cached list.
                Type type=new TypeToken<List<GiftBean>>(){}.getType();
                List<GiftBean> giftList= CacheManager.getInstance(MyApplication.appContext).get("cache_giftlist",type);
                // When the cached list is missing or empty, the "lm_gift" timestamp is reset to an
                // empty string, keeping it in step with the cache.
                if(giftList==null||giftList.size()==0){
                    Prefs.putString("lm_gift","");
                }
            }

            @Override
            protected void onNetError() {

            }

            @Override
            protected void onRequestEnd() {

            }

            protected void handleSuccess(GiftListResponse bean){
                if(bean!=null){
                    // The timestamp is written for any non-null response. The cache is replaced
                    // only when the list has at least one entry, so an empty or null server list
                    // leaves the previously cached list in place.
                    Prefs.putString("lm_gift",Prefs.getCurrentTime());
                    List<GiftBean> giftList=bean.getGiftlist();
                    if(giftList!=null&&giftList.size()>0){
                        CacheManager cm=CacheManager.getInstance(MyApplication.appContext);
                        cm.put("cache_giftlist",giftList);
                    }
                }
            }
        });
    }

    public void followUser(String touserId) {
        HashMap<String,String> map=new HashMap<>();
        map.put("followedid",touserId);
        RetrofitClient.getService().followUser(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {
            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String result){
                addDisposable(d);
                // A successful follow reports "1" through showGiftSent. The call is skipped when
                // no view is attached.
                if(view!=null) view.showGiftSent("1");
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                if(view!=null) view.showError(msg);
            }
        });
    }

    public void unfollowUser(String touserId) {
        HashMap<String,String> map=new HashMap<>();
        map.put("followedid",touserId);
        RetrofitClient.getService().unfollowUser(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {
            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String result){
                addDisposable(d);
                // A successful unfollow reports "0" through the same view method used by
                // followUser.
                if(view!=null) view.showGiftSent("0");
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                if(view!=null) view.showError(msg);
            }
        });
    }
}
