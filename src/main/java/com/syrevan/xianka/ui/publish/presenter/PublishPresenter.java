/*
 * Talks to the backend for the publish screen through RetrofitClient. It sends a new post as a
 * multipart request and loads the topic and skill lists, passing each result to the attached
 * TopicSkillView. Every call subscribes on the io scheduler and observes on the Android main
 * thread, so the view methods run on the UI thread. Each SimpleResultObserver passes its
 * Disposable to addDisposable from BasePresenter in both the success and error callbacks.
 */
package com.syrevan.xianka.ui.publish.presenter;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.ui.publish.select.TopicSkillView;
import com.syrevan.xianka.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PublishPresenter extends BasePresenter<TopicSkillView> {

    public void publish(String notes, String eventType, String topicId, String skillId
            , String location, String lnglat, List<String> pathList) {
        // Text fields go in as named parts typed multipart/form-data. Title and type are always
        // sent, and the others only when non-empty.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("title", RequestBody.create(MediaType.parse("multipart/form-data"), notes));
        params.put("type", RequestBody.create(MediaType.parse("multipart/form-data"), eventType));
        if (!AppUtils.isEmptyString(topicId))
            params.put("topicid", RequestBody.create(MediaType.parse("multipart/form-data"), topicId));
        if (!AppUtils.isEmptyString(skillId))
            params.put("skillid", RequestBody.create(MediaType.parse("multipart/form-data"), skillId));
        // lnglat travels with location: it is sent only when location is non-empty, and then
        // whatever value was passed goes along.
        if (!AppUtils.isEmptyString(location)) {
            params.put("location", RequestBody.create(MediaType.parse("multipart/form-data"), location));
            params.put("lnglat", RequestBody.create(MediaType.parse("multipart/form-data"), lnglat));
        }
        List<MultipartBody.Part> fileList = new ArrayList<>();
        // Each path becomes one part under the shared field name upfile[], with the file's own
        // name as the filename. An empty pathList sends no file parts, and OkHttp reads the file
        // contents when the request body is written.
        for (String path : pathList) {
            File file = new File(path);
            RequestBody photoBody = RequestBody
                    .create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData(
                    "upfile[]", file.getName(), photoBody);
            fileList.add(part);
        }
        RetrofitClient.getService()
                .sendNews(params, fileList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String success) {
                        // The success path goes through onPublished, which registers the
                        // Disposable before showing the server's success string.
                        onPublished(d, success);
                    }

                    protected void onPublished(Disposable d, String success) {
                        addDisposable(d);
                        view.showPublished(success);
                    }

                    @Override
                    protected void onError(Disposable d, String errMsg) {
                        // Errors arrive as a message string and go to the same showError that
                        // loadTopics uses.
                        addDisposable(d);
                        view.showError(errMsg);
                    }
                });
    }

    public void loadTopics() {
        RetrofitClient.getService()
                .listTopics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<TopicResponse>>() {
                    @Override
                    protected void onSuccess(Disposable d, List<TopicResponse> topics) {
                        onTopicsLoaded(d, topics);
                    }

                    protected void onTopicsLoaded(Disposable d, List<TopicResponse> topics) {
                        addDisposable(d);
                        // view is called here without a null check, so the presenter must still be
                        // attached when the reply arrives.
                        view.showTopics(topics);
                    }

                    @Override
                    protected void onError(Disposable d, String errMsg) {
                        addDisposable(d);
                        view.showError(errMsg);
                    }
                });
    }

    public void loadSkills() {
        Map<String, String> param = new HashMap<>();
        // The skills request is scoped to the userid stored in Prefs.
        param.put("userid", Prefs.getString("userid"));
        RetrofitClient.getService()
                .getSkills(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<List<SkillResponse>>() {
                    @Override
                    protected void onSuccess(Disposable d, List<SkillResponse> skills) {
                        onSkillsLoaded(d, skills);
                    }

                    protected void onSkillsLoaded(Disposable d, List<SkillResponse> skills) {
                        addDisposable(d);
                        // Unlike publish and loadTopics, this path skips the view when it is null,
                        // and errors go to showSkillError rather than showError.
                        if (view != null)
                            view.showSkills(skills);
                    }

                    @Override
                    protected void onError(Disposable d, String errMsg) {
                        addDisposable(d);
                        if (view != null)
                            view.showSkillError(errMsg);
                    }
                });
    }


}
