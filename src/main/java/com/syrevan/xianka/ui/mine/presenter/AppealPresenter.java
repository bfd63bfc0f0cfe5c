/*
 * Submits an appeal as one multipart request. It sends three text fields (the appealed order's id,
 * a mode chosen from isOrder, and the remark) plus one file part for each image path. The call
 * runs on the io scheduler, and the result is delivered to AppealView on the main thread:
 * onSuccess on success, showError with the message on failure.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.AppealView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AppealPresenter extends BasePresenter<AppealView> {

    /**
     * 提交申诉
     */
    public void submitAppeal(String orderId, boolean isOrder, String appealRemark, List<String> images) {
        // Text fields are keyed by their form field name and sent as separate multipart bodies
        // alongside the file parts.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("appealid", RequestBody.create(MediaType.parse("multipart/form-data"), orderId));
        // isOrder true sends "Xiadan" as the appeal mode, false sends "Jiedan".
        RequestBody mode = isOrder ? RequestBody.create(MediaType.parse("multipart/form-data"), "Xiadan") : RequestBody.create(MediaType.parse("multipart/form-data"), "Jiedan");
        map.put("appealmode", mode);
        map.put("appealremark", RequestBody.create(MediaType.parse("multipart/form-data"), appealRemark));

        List<MultipartBody.Part> uploadFiles = new ArrayList<>();
        // images must not be null; an empty list sends the appeal with no file parts.
        for (String image : images) {
            File file = new File(image);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Every image uses the same field name "upfile[]" and is named after the last segment
            // of its path.
            MultipartBody.Part part = MultipartBody.Part.createFormData("upfile[]", file.getName(), requestBody);
            uploadFiles.add(part);
        }

        RetrofitClient.getService()
                .appealGame(map, uploadFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String data) {
                        // The subscription is registered with BasePresenter through addDisposable
                        // in both outcomes.
                        addDisposable(d);
                        view.onSuccess();
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addDisposable(d);
                        view.showError(errorMsg);
                    }
                });
    }
}
