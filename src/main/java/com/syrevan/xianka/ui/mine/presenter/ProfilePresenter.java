/*
 * Sends profile changes to the server as multipart form data and reports the reply to a
 * ReportView. updateField changes one named field, and updateProfile sends nickname, sex and intro
 * together. uploadProfile sends the same three text fields plus an image file under the part name
 * ico. Each text value is wrapped in a multipart/form-data RequestBody and put in a map keyed by
 * form field name. All three methods run on the IO scheduler, return on the main thread, register
 * the disposable when the result or error arrives, and pass failures to showError.
 */
package com.syrevan.xianka.ui.mine.presenter;

import android.net.Uri;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.ReportView;
import com.syrevan.xianka.util.log.LogUtil;

import java.io.File;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfilePresenter extends BasePresenter<ReportView> {

    public ProfilePresenter() {}

    /**
     * 通过字段设置资料
     */
    public void updateField(final String field, final String value) {
        // Logs the pair as "field: value" before the request is built.
        LogUtil.log(field + ": " + value);
        RequestBody what = RequestBody.create(MediaType.parse("multipart/form-data"), value);
        HashMap<String, RequestBody> map = new HashMap<>();
        // The caller's field name is used directly as the form key, so this request carries that
        // one field only.
        map.put(field, what);
        RetrofitClient.getService().updateUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        // The view gets back the field and value it asked to change, together with
                        // the server's reply.
                        view.showReport(field, value, response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    public void uploadProfile(Uri imgUri, String nickname, String usersex, String intro) {
        // The URI's path component is used directly as a local file path, and that file's own name
        // becomes the file name of the ico part.
        File file = new File(imgUri.getPath());
        RequestBody nick = RequestBody.create(MediaType.parse("multipart/form-data"), nickname);
        RequestBody sex = RequestBody.create(MediaType.parse("multipart/form-data"), usersex);
        RequestBody profileIntro = RequestBody.create(MediaType.parse("multipart/form-data"), intro);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("nickname", nick);
        map.put("sex", sex);
        map.put("intro", profileIntro);
        // The image body takes its bytes from the file and carries the same multipart/form-data
        // media type as the text fields.
        RequestBody picBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("ico", file.getName(), picBody);
        RetrofitClient.getService().uploadUserUpdate(map, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        // Empty strings go in place of field and value because several fields
                        // changed at once; updateProfile reports the same way.
                        view.showReport("", "", response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }

    /**
     * 修改资料 ( 昵称、性别 )
     */
    public void updateProfile(String nickname, String usersex, String intro) {
        RequestBody nick = RequestBody.create(MediaType.parse("multipart/form-data"), nickname);
        RequestBody sex = RequestBody.create(MediaType.parse("multipart/form-data"), usersex);
        RequestBody profileIntro = RequestBody.create(MediaType.parse("multipart/form-data"), intro);
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("nickname", nick);
        map.put("sex", sex);
        map.put("intro", profileIntro);
        // Same updateUser endpoint as updateField, but with three keys and no image part.
        RetrofitClient.getService().updateUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable disposable, Object o) {
                        onResult(disposable, (String) o);
                    }

                    protected void onResult(Disposable disposable, String response) {
                        addDisposable(disposable);
                        view.showReport("", "", response);
                    }

                    @Override
                    protected void onError(Disposable disposable, String error) {
                        addDisposable(disposable);
                        view.showError(error);
                    }
                });
    }
}
