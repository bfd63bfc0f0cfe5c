/*
 * Uploads a local video file for a skill as a multipart request and reports the outcome to a
 * VideoUploadView. uploadVideo checks the file on the calling thread and returns early through
 * showError when it is missing or over the size limit. Only after those checks does it start the
 * upload on the io scheduler; the result or error message comes back on the main thread.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.UploadVideoResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.VideoUploadView;

import java.io.File;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VideoUploadPresenter extends BasePresenter<VideoUploadView> {

    public void uploadVideo(String path, String skillid) {

        HashMap<String, RequestBody> params = new HashMap<>();
        // skillid and the fixed type "2" are sent as form parts in params, while the file travels
        // separately as the upfile part.
        params.put("skillid", RequestBody.create(MediaType.parse("multipart/form-data"), skillid));
        params.put("type", RequestBody.create(MediaType.parse("multipart/form-data"), "2"));
        RequestBody requestBody = null;
        MultipartBody.Part part = null;
        File file = new File(path);
        if (file.exists()) {
            // 10 * 1024 * 1024 is 10485760 bytes; a 12 MB file (12582912 bytes) exceeds it and
            // returns here before any request is built.
            if (file.length() > 10 * 1024 * 1024) { // > 10M
                view.showError("该视频过大，最大限制为5M");
                return;
            }
            requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            part = MultipartBody.Part.createFormData("upfile", file.getName(), requestBody);
        }
        // part is still null only when the file does not exist, because an oversized file has
        // already returned above.
        if (part == null) {
            view.showError("该视频不存在！");
            return;
        }
        RetrofitClient.getService()
                .uploadVideo(params, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleUploadVideo(d, (UploadVideoResponse) response);
                    }

                    protected void handleUploadVideo(Disposable d, UploadVideoResponse response) {
                        // The disposable is registered together with the result; the upload
                        // response is passed on as received.
                        addDisposable(d);
                        view.showUploadResult(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }


}
