/*
 * Handles wish topics, publishing, wish details, the like mode of a wish and reward payment for a
 * ContactView, each as a single request observed on the main thread. loadParams flattens the topic
 * JSON into a string map. payReward picks one of three payment endpoints by pay mode and routes
 * each response to its own view method. Every success and error callback registers its Disposable
 * through addDisposable before reaching the view.
 */
package com.syrevan.xianka.ui.find.presenter;

import com.google.gson.JsonElement;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.bean.response.WishInfoResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.find.view.ContactView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WishPresenter extends BasePresenter<ContactView> {
    public void loadParams(){
        RetrofitClient.getService().listWishTopics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<JsonElement>() {
            @Override
            protected void onSuccess(Disposable d, JsonElement json) {
                handleSuccess(d,json);
            }

            protected void handleSuccess(Disposable d,JsonElement bean){
                addDisposable(d);
                Map<String,String> map=new HashMap<>();
                try {
                    // The Gson element is turned back into text and parsed with org.json so its
                    // top-level keys can be walked. For example, {"1":"a","2":"b"} becomes a map
                    // of 1 to a and 2 to b.
                    JSONObject jsonObject=new JSONObject(bean.toString());
                    Iterator<String> iterator=jsonObject.keys();
                    while (iterator.hasNext()){
                        String key=iterator.next();
                        map.put(key,jsonObject.getString(key));
                    }

                } catch (Exception e) {
                    // After a parse failure the error is shown, and showContacts below still runs
                    // with whatever entries were copied before the exception, possibly none.
                    view.showError("解析数据出错");
                }

                view.showContacts(map);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void publishWish(String wish, String bonus, String topicId, boolean publicity){
        Map<String,String> map=new HashMap<>();
        map.put("content",wish);
        map.put("rates",bonus);
        map.put("topicid",topicId);
        // A true publicity flag is sent as privacy "1" and false as "0".
        if(publicity){
            map.put("privacy","1");
        }else{
            map.put("privacy","0");
        }
        RetrofitClient.getService().sendWish(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {
            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String value){
                addDisposable(d);
                // The string returned by sendWish is passed to the view unchanged.
                view.showSuccess(value);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void loadWishInfo(final String wishId){
        Map<String,String> map=new HashMap<>();
        map.put("wishid",wishId);
        RetrofitClient.getService().getWishInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<WishInfoResponse>() {
            @Override
            protected void onSuccess(Disposable d, WishInfoResponse bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,WishInfoResponse result){
                addDisposable(d);
                view.showWishInfo(result);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void setWishMode(final String toUserId, String wishId, final String mode){
        Map<String,String> map=new HashMap<>();
        map.put("touserid",toUserId);
        map.put("wishid",wishId);
        map.put("mode",mode);
        RetrofitClient.getService().likeWish(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {
            @Override
            protected void onSuccess(Disposable d, String bean) {
                handleSuccess(d,bean);
            }

            protected void handleSuccess(Disposable d,String result){
                addDisposable(d);
                // The view receives the mode that was sent in the request, not a value taken from
                // the server response.
                view.showWishMode(mode);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showError(msg);
            }
        });
    }

    public void payReward(String payMode, String touserId, final String reward, String wishId){
        Map<String,String> map=new HashMap<>();
        // The map is built once, and all four values go to whichever payment endpoint the switch
        // selects.
        map.put("paymode",payMode);
        map.put("wishid",wishId);
        map.put("touserid",touserId);
        map.put("reward",reward);
        // A pay mode matching none of the three cases sends no request and never notifies the
        // view. A null payMode throws NullPointerException at this switch, as Java does for a
        // string switch.
        switch (payMode){
            case "alipay": {
                RetrofitClient.getService().payWishByAli(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<AliResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, AliResponse bean) {
                        handleSuccess(d, bean);
                    }

                    protected void handleSuccess(Disposable d, AliResponse result) {
                        addDisposable(d);
                        // An Alipay payment yields an AliResponse, which goes to showAli. The
                        // WeChat branch below does the same with showWechat.
                        view.showAli(result);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
            }
            break;
            case "weixin":{
                RetrofitClient.getService().payWishByWechat(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<WechatResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, WechatResponse bean) {
                        handleSuccess(d, bean);
                    }

                    protected void handleSuccess(Disposable d, WechatResponse result) {
                        addDisposable(d);
                        view.showWechat(result);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
            }
            break;
            case "wallet":{
                RetrofitClient.getService().payWishByWallet(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver<String>() {

                    @Override
                    protected void onSuccess(Disposable d, String bean) {
                        handleSuccess(d, bean);
                    }

                    protected void handleSuccess(Disposable d,String result){
                        addDisposable(d);
                        // A wallet payment returns a plain string, which is passed to
                        // showContactUpdate together with the reward amount captured from the
                        // call.
                        view.showContactUpdate(result,reward);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
            }
            break;
        }
    }
}
