/*
 * Backs a user profile screen. It loads a user's photos, paged dynamics, user info and share info,
 * and deletes dynamics, follows or unfollows the user, and changes a dynamic's mode. Each public
 * method builds a String map, runs its Retrofit call on the io scheduler and handles the reply on
 * the main thread, with errors reported through showMessage. All methods except loadDynamics use
 * SimpleResultObserver and register the Disposable in both success and error. loadDynamics uses
 * ResultObserver, which supplies the Disposable in onRequestStart and adds cache, network-error
 * and end hooks. Arguments such as offset, position and mode are captured by the callbacks and
 * handed back to the view unchanged.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.ResultObserver;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.person.view.ProfileView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProfilePresenter extends BasePresenter<ProfileView> {

    /**
     * The target user's id is taken as an argument, so the same call works for any profile, not
     * just the logged-in user.
     */
    public void loadPhotos(String userId) {
        Map<String,String> map = new HashMap<>();
        map.put("userid",userId);

        RetrofitClient.getService()
                .listPhotos(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<PhotosResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, PhotosResponse result) {
                        addDisposable(disposable);
                        view.showPhotos(result);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showMessage(errorMessage);

                    }
                });

    }


    /**
     * 加载动态
     * @param offset
     * @param limit
     * @param touserid
     */
    public void loadDynamics(int offset, String limit, String touserid) {
        // offset is an int turned into text by concatenation, so 20 becomes "20". limit is already
        // a string and is sent as given.
        Map<String,String> map = new HashMap<>();
        map.put("offset",offset +"");
        map.put("limit",limit);
        map.put("touserid",touserid);
        RetrofitClient.getService()
                .listNewsFeed(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<DynamicBeanResponse>() {

                    @Override
                    protected void onSuccess(DynamicBeanResponse dynamicBeanResponse) {
                        handleSuccess(dynamicBeanResponse);
                    }

                    // In this observer type the Disposable arrives here, so the success and error
                    // hooks below do not register it themselves.
                    @Override
                    protected void onRequestStart(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    // Local helper, not an override. It passes the requested offset back to the
                    // view together with the response.
                    protected void handleSuccess(DynamicBeanResponse dynamicBeanResponse) {
                        view.showDynamics(offset,dynamicBeanResponse);
                    }

                    @Override
                    protected void onError(String errorMessage) {
                        view.showMessage(errorMessage);
                    }

                    @Override
                    protected void onCache() {

                    }

                    @Override
                    protected void onNetError() {
                        // On a network failure only the progress is dismissed and no message is
                        // shown. General errors go through onError above instead.
                        view.dismissProgress();
                    }

                    @Override
                    protected void onRequestEnd() {

                    }
                });

    }


    public void loadUserinfo(String userid){
        Map<String, String> map = new HashMap<>();
        map.put("userid",userid);
        //请求提交的参数
        map.put("category","userinfo");

        RetrofitClient.getService()
                .getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<UserinfoResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, UserinfoResponse result) {
                        addDisposable(disposable);
                        // A null response or a missing userinfo object shows a fixed message and
                        // returns before showUserInfo.
                        if(result == null || result.getUserinfo() == null){
                            view.showMessage("暂无用户信息");
                            return;
                        }
                        view.showUserInfo(result.getUserinfo());
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showMessage(errorMessage);
                    }
                });
    }

    /**
     * 删除动态的接口
     * @param newsid
     * @param position
     */
    public void updateNewsState(String newsid, int position) {

        // Despite the method name, this calls deleteNews. position is kept for the success
        // callback, which hands it to onDynamicRemoved.
        Map<String,String> map = new HashMap<>();
        map.put("newsid",newsid);

        RetrofitClient.getService()
                .deleteNews(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>(){
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        view.onDynamicRemoved(position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showMessage(errorMessage);
                    }
                });
    }

    /**
     * 关注用户
     * @param userid
     */
    public void followUser(String userid) {

        Map<String, String> map = new HashMap<>();
        // The target id is sent under the key followedid. unfollowUser uses the same key.
        map.put("followedid", userid);

        RetrofitClient.getService()
                .followUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        // Success reports follow status "1" here and "0" in unfollowUser. The view
                        // is null-checked before each call in both methods.
                        if (view != null) view.showFollowStatus("1");
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        if (view != null) view.showMessage(errorMessage);
                    }

                });
    }

    /**
     * 取消关注
     * @param userid
     */
    public void unfollowUser(String userid) {

        Map<String, String> map = new HashMap<>();
        map.put("followedid", userid);

        RetrofitClient.getService()
                .unfollowUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        if (view != null) view.showFollowStatus("0");
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        if (view != null) view.showMessage(errorMessage);
                    }
                });
    }

    /**
     * 动态权限相关
     * @param dynamicBean
     * @param mode
     * @param position
     */
    public void changeDynamicMode(DynamicBeanResponse.DynamicBean dynamicBean, String mode, int position) {
        Map<String, String> map = new HashMap<>();
        // touserid is the dynamic's author taken from its userinfo, not the current user. newsid
        // is the dynamic's own id.
        map.put("touserid", dynamicBean.getUserinfo().getUserid());
        map.put("newsid", dynamicBean.getId());
        map.put("mode", mode);

        // The caller's mode is sent to likeNews, so one method covers every mode value the caller
        // passes.
        RetrofitClient.getService()
                .likeNews(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        // dynamicBean, mode and position are captured from the call, so the view
                        // gets back the same item, the mode that was sent and the item's position.
                        view.showDynamicItem(dynamicBean, mode, position);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showMessage(errorMessage);
                    }
                });
    }

    public void loadShareInfo(String userId) {
        Map<String,String> map = new HashMap<>();
        map.put("userid",userId);
        // sharemode is fixed to "news" for this share request. Only the user id varies between
        // calls.
        map.put("sharemode","news");
        RetrofitClient.getService()
                .shareUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<ShareResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, ShareResponse result) {
                        addDisposable(disposable);
                        view.showShare(result);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showMessage(errorMessage);
                    }
                });
    }
}
