/*
 * Uploads an identity check: the real name and ID number go as two text parts, and each image path
 * in the list becomes one file part, all sent together through uploadAuthIdentity. The call runs
 * on the IO scheduler, its outcome arrives on the main thread, and both callbacks register their
 * Disposable before passing the reply or message text to the StatusView.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.StatusView;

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

public class IdentityPresenter extends BasePresenter<StatusView> {

    public void submitIdentity(String realname, String idnumber, List<String> images) {
        // Both strings must be non-null, because RequestBody.create reads their bytes.
        RequestBody realnameBody = RequestBody.create(MediaType.parse("multipart/form-data"), realname);
        RequestBody idnumberBody = RequestBody.create(MediaType.parse("multipart/form-data"), idnumber);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("realname", realnameBody);
        map.put("idnumber", idnumberBody);

        List<MultipartBody.Part> parts = new ArrayList<>();
        // One part per path, in list order; an empty list sends just the two text fields with no
        // file parts.
        for (String p : images) {
            File file = new File(p);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Every image shares the field name upfile[], and each keeps its file's own name as
            // filename.
            MultipartBody.Part part = MultipartBody.Part.createFormData("upfile[]", file.getName(), body);
            parts.add(part);
        }

        RetrofitClient.getService().uploadAuthIdentity(map, parts).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver() {
            @Override
            protected void onSuccess(Disposable d, Object response) {
                handleResponse(d, (String) response);
            }

            protected void handleResponse(Disposable d, String response) {
                addDisposable(d);
                view.showError(response);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                view.showMessage(msg);
            }
        });
    }
}
