/*
 * Loads one skill by user id and skill id, and lets the skill page follow or unfollow that user.
 * Every request runs on an IO thread, registers its subscription through addDisposable, and
 * reports to SkillView on the main thread. Failures go to showMessage. The follow calls send only
 * followedid and report the resulting state as "1" or "0".
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.SkillView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 技能详情
 */
public class SkillPresenter extends BasePresenter<SkillView> {

    /**
     * 获取技能
     *
     * @param userid  用户id
     * @param skillid 技能id
     */
    public void loadSkill(String userid, String skillid) {
        // Both ids are sent together to select the skill. The SkillResponse is passed whole to
        // showSkill.
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("skillid", skillid);
        RetrofitClient.getService().getSkill(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<SkillResponse>() {
                    @Override
                    protected void onSuccess(Disposable d, SkillResponse response) {
                        addDisposable(d);
                        // The view is called only while it is non-null, in every callback of this
                        // presenter.
                        if (view != null) view.showSkill(response);
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) view.showMessage(message);
                    }
                });
    }

    /**
     * 关注用户
     *
     * @param followedid 用户id
     */
    public void followUser(String followedid) {
        // Only the followed user's id is sent; the signed-in user is not part of the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("followedid", followedid);
        RetrofitClient.getService().followUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // A successful follow is reported through showFollowStatus with "1", and
                        // unfollow with "0". The view tells them apart by that string, and the
                        // server's response body is ignored.
                        if (view != null) view.showFollowStatus("1");
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        if (view != null) view.showMessage(message);
                    }
                });
    }

    /**
     * 取消关注用户
     *
     * @param followedid 用户id
     */
    public void unfollowUser(String followedid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("followedid", followedid);
        // Uses the unfollowUser endpoint with the same single parameter as followUser.
        RetrofitClient.getService().unfollowUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String response) {
                        addDisposable(d);
                        // A successful unfollow reports "0", and the server's reply is not read.
                        if (view != null) view.showFollowStatus("0");
                    }

                    @Override
                    protected void onError(Disposable d, String message) {
                        addDisposable(d);
                        // A failed follow or unfollow leaves the view's follow state alone, since
                        // showFollowStatus is called only on success.
                        if (view != null) view.showMessage(message);
                    }
                });
    }
}
