/*
 * Issues the profile-setup network calls (tag list, game tags, profile upload and nickname check)
 * and reports each result to the attached TagView on the main thread. Each call runs on the io
 * scheduler through a SimpleResultObserver. Both its success and error handlers register the
 * Disposable with addDisposable and skip the view when it is null. The upload also writes the
 * returned value, nickname, sex and tag into preferences. The nickname check signs its request
 * from the login openid, or from the phone when no openid is stored, combined with the current
 * date.
 */
package com.syrevan.xianka.ui.enter.presenter;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.GameTagResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.enter.view.TagView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilePresenter extends BasePresenter<TagView> {

    public void loadTags() {
        RetrofitClient.getService().setPlables().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver() {
            @Override
            protected void onSuccess(Disposable d, Object data) {
                // The cast assumes this endpoint delivers a JsonElement.
                handleTagsResponse(d, (JsonElement) data);
            }

            protected void handleTagsResponse(Disposable d, JsonElement data) {
                addDisposable(d);
                List<String> tags = new ArrayList<>();
                try {
                    // The response is treated as an object whose values are string arrays, and all
                    // arrays are flattened into one list in the order keys() yields them; for
                    // example, {"a":["x","y"],"b":["z"]} can give [x, y, z].
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray jsonArray = jsonObject.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String tag = jsonArray.getString(i);
                            tags.add(tag);
                        }
                    }
                } catch (Exception e) {
                    // After a parse failure the message is shown, and showTagNames still runs with
                    // whatever tags were collected before the failure, possibly none.
                    if (view != null) view.showSavedTag("解析数据出错");
                }

                if (view != null) view.showTagNames(tags);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                if (view != null) view.showSavedTag(msg);
            }
        });
    }

    public void loadGameTags() {
        RetrofitClient.getService().listGameTags().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver() {
            @Override
            protected void onSuccess(Disposable d, Object data) {
                // Unchecked cast; it relies on the observer delivering a list of GameTagResponse
                // for this endpoint.
                handleGameTagsResponse(d, (List<GameTagResponse>) data);
            }

            protected void handleGameTagsResponse(Disposable d, List<GameTagResponse> data) {
                addDisposable(d);
                if (view != null) view.showGameTags(data);
            }

            @Override
            protected void onError(Disposable d, String msg) {
                addDisposable(d);
                if (view != null) view.showSavedTag(msg);
            }
        });
    }

    public void uploadProfile(Uri imageUri, String nickname, String sex, String gametag, String tag) {
        LogUtil.log("imageUri: " + imageUri + "\t");
        LogUtil.log("nickname: " + nickname + "\t");
        LogUtil.log("sex: " + sex + "\t");
        LogUtil.log("gametag: " + gametag + "\t");
        LogUtil.log("tag: " + tag + "\t");

        // imageUri must be non-null and carry a local file path, because its path is opened
        // directly as a File.
        File file = new File(imageUri.getPath());
        // Each text field becomes its own multipart part, keyed in params as nickname, sex,
        // gametag and tag, while the image is sent separately.
        RequestBody requestBodyNickname = RequestBody.create(MediaType.parse("multipart/form-data"), nickname);
        RequestBody requestBodySex = RequestBody.create(MediaType.parse("multipart/form-data"), sex);
        RequestBody requestBodytag = RequestBody.create(MediaType.parse("multipart/form-data"), tag);
        RequestBody requestBodyGametag = RequestBody.create(MediaType.parse("multipart/form-data"), gametag);

        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("nickname", requestBodyNickname);
        params.put("sex", requestBodySex);
        params.put("gametag", requestBodyGametag);
        params.put("tag", requestBodytag);

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The image goes under the form field "ico" with the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("ico", file.getName(), fileBody);

        RetrofitClient.getService().uploadUserUpdate(params, part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object data) {
                        handleUploadResponse(d, (String) data);
                    }

                    protected void handleUploadResponse(Disposable d, String data) {
                        addDisposable(d);

                        //全部存入本地
                        SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                        // The response string is saved as "aevter", and "head_signature" gets the
                        // current time in milliseconds. The tag is saved as "tag_id", while
                        // gametag is not stored locally.
                        editor.putString("aevter", data);
                        editor.putString("head_signature", System.currentTimeMillis() + "");
                        editor.putString("nickname", nickname);
                        editor.putString("sex", sex);
                        editor.putString("tag_id", tag);
                        // commit writes synchronously on the main thread, so the values are stored
                        // before the view is notified.
                        editor.commit();

                        // The view receives the server's response string through showError.
                        if (view != null) view.showError(data);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) view.showSavedTag(msg);
                    }
                });
    }

    public void checkNickname(String nickname) {
        // The same date string feeds both sig and tag.
        String date = DateUtil.formatNow();
        String key = Prefs.getString("login_openid", "");
        String phone = Prefs.getString("login_phone");
        String tag = "", sig = "";
        if (!AppUtils.isEmptyString(key)) {
            // sig is the MD5 hex of key, a fixed salt and the date, while tag is the Base64 of
            // "key$date"; for example, key "k" gives the Base64 of "k$" followed by the date.
            sig = CryptoUtils.md5Hex(key + "<SIGN_SALT>" + date);
            tag = CryptoUtils.base64Encode((key + "$" + date).getBytes());
        } else {
            // Without a stored openid, the login phone takes the key's place in both values.
            sig = CryptoUtils.md5Hex(phone + "<SIGN_SALT>" + date);
            tag = CryptoUtils.base64Encode((phone + "$" + date).getBytes());
        }
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("sig", sig);
        RetrofitClient.getService().testNickname(tag, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object data) {
                        handleNicknameResponse(d, (String) data);
                    }

                    protected void handleNicknameResponse(Disposable d, String data) {
                        addDisposable(d);
                        // Any successful response is shown as a duplicate-nickname message, while
                        // an error only hides the loading indicator.
                        if (view != null) {
                            view.showMessage("存在同名昵称，请更换试试");
                        }
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) view.hideLoading();
                    }
                });
    }

}
