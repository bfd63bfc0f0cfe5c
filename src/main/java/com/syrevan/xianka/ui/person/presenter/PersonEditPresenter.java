/*
 * Backs the profile-editing screen: it uploads album photos, reorders and deletes them, saves
 * single profile fields, loads the album, loads the user's info into SharedPreferences, and sends
 * a signed nickname request. Each method assembles request parameters, runs the Retrofit call on
 * the io scheduler and handles the outcome on the main thread. Each callback first hands its
 * Disposable to addDisposable and then calls PersonEditView. The album and user-info requests read
 * the current user id from Prefs, and loadAndCacheUserinfo writes many Prefs keys that can be read
 * back elsewhere. Failures reach the view through showFailure, except in updateNickname, which
 * calls showWarning.
 */
package com.syrevan.xianka.ui.person.presenter;

import android.content.SharedPreferences;

import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.person.view.PersonEditView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PersonEditPresenter extends BasePresenter<PersonEditView> {

    /**
     * 上传相册图片
     * @param photoPath
     * 本地图片路径
     */
    public void uploadPhoto( String photoPath) {
        // Plain form fields also travel as multipart RequestBody parts, so the extra field type,
        // fixed to "1", is wrapped the same way as the file.
        HashMap<String, RequestBody> map = new HashMap<>();
        //请求提交的参数
        map.put("type", RequestBody.create(MediaType.parse("multipart/form-data"), "1"));
        // Declared final because the error callback below reads the same File again after the
        // request fails.
        final File file = new File(photoPath);
        // 限制最大上传文件2M
        MultipartBody.Part photoPart = null;
        // A missing file skips both branches and leaves photoPart null, which the check below
        // reports as not found.
        if (file.exists()) {
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A file of exactly that size is still
            // accepted because the test is strictly greater.
            if (file.length() > 1024 * 1024 * 2) {
                view.showFailure("该图片过大，最大限制为2M");
                return;
            }else {
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The part uses the field name "upfile[]" and the file's own name as its filename.
                photoPart = MultipartBody.Part.createFormData("upfile[]", file.getName(), requestBody);
            }

        }

        // This is reached with a null part only when the file does not exist, because the
        // oversized case has already returned.
        if (photoPart == null) {
            view.showFailure("该图片不存在！");
            return;
        }

        RetrofitClient.getService()
                .uploadPhoto(map,photoPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<UploadPhotoResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, UploadPhotoResponse uploadPhotoResponse) {
                        addDisposable(disposable);
                        view.showUploadResult(uploadPhotoResponse);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        // The local file at photoPath is removed only on this error path. A
                        // successful upload leaves it in place.
                        addDisposable(disposable);
                        // 上传失败删除文件
                        if (file.exists()) {
                            file.delete();
                        }
                        view.showFailure(errorMessage);
                    }
                });
    }

    /**
     * 删除、排序相册
     * @param photos
     * 集合中图片顺序就是现在最新的修改顺序
     * @param deletedPhotos
     * 遍历删除队列，如果删除队列不为空，则每一项拼接成 "pid":"delete"
     */
    public void sortPhotos(final List<UploadPhotoResponse.PhotoBean> photos, Map<UploadPhotoResponse.PhotoBean,Integer> deletedPhotos) {
        // Builds the order value by hand as JSON-like text: each deleted photo maps to "delete"
        // and each remaining photo maps to its list index. For example, deleted pid 7 with
        // remaining pids 3 and 9 gives {"7":"delete","3":0,"9":1}.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");

        // 拼成 {"pid":"delete",...,"pid":序号} 的格式，先拼接删除的图片
        if (deletedPhotos.size() > 0) {
            // Only the keys of deletedPhotos are used; their Integer values are ignored. Deletions
            // are written in the map's keySet order and always come before the positions.
            for (UploadPhotoResponse.PhotoBean key : deletedPhotos.keySet()) {
                stringBuffer.append("\"" + key.getPid() + "\":\"delete\"");
                stringBuffer.append(",");
            }
        }

        // The index i is the new position, so the caller's list order is exactly the order sent.
        for (int i = 0; i < photos.size(); i++) {
            stringBuffer.append("\"" + photos.get(i).getPid() + "\":" + i);
            stringBuffer.append(",");
        }
        // Removes the comma left after the last appended entry.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        // append refers to the same StringBuffer, so its toString holds the complete braced text.
        StringBuffer append = stringBuffer.append("}");
        HashMap<String, String> map = new HashMap<>();
        map.put("order",append.toString() );

        RetrofitClient.getService().editPhoto(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        // photos is final so this callback can read its first element after the
                        // request returns. That element goes to the view together with the server
                        // result.
                        addDisposable(disposable);
                        // 删除、排序完成后，通知界面并传入第一张图
                        view.showUploadedPhoto(result, photos.get(0));

                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showFailure( errorMessage);
                    }
                });
    }

    /**
     * 修改单个资料字段
     * @param field
     * 要修改的字段名
     * @param value
     * 字段的新值
     */
    public void saveProfileField( final String field,String value) {
        //value给什么 修改什么
        LogUtil.log(field + ": " + value);
        // The field name becomes the multipart part name. The request therefore carries exactly
        // one part keyed by whatever name the caller passes, for example field "intro" sends
        // intro=value.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), value);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put(field,body);

        RetrofitClient.getService()
                .updateUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        // value is read inside the anonymous class, which Java allows only because
                        // it is effectively final. The view gets back the field, the value sent
                        // and the server's result string.
                        view.showPhotoInfo(field, value,result);
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showFailure(errorMessage);
                    }

        });

}
    /**
     * 加载个人相册
     */
    public void loadMyPhotos() {
        Map<String,String> map = new HashMap<>();
        // Uses the logged-in user's id cached in Prefs under "userid". ProfilePresenter.loadPhotos
        // instead takes the id as an argument.
        map.put("userid",Prefs.getString("userid"));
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
                        view.showFailure(errorMessage);
                    }
                });

    }

    /**
     * 加载当前用户信息并缓存到本地
     */
    public void loadAndCacheUserinfo() {
        Map<String,String> map = new HashMap<>();
        // Same request shape as ProfilePresenter.loadUserinfo, but the id comes from Prefs rather
        // than from the caller.
        map.put("userid",Prefs.getString("userid"));
        map.put("category","userinfo");
        RetrofitClient.getService()
                .getUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<UserinfoResponse>() {
                    @Override
                    protected void onSuccess(Disposable disposable, UserinfoResponse result) {
                        addDisposable(disposable);
                        // A null body or a missing userinfo object is treated as no data. Nothing
                        // is written to Prefs in that case.
                        if(result == null || result.getUserinfo() == null){
                            view.showFailure("暂无用户信息");
                        } else {
                            UserinfoResponse.UserinfoBean userinfo = result.getUserinfo();

                            //加载完成后，需要缓存到sp中
                            SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                            // Some Prefs keys differ from the getter names, for example the icon
                            // is stored under "aevter". Code that reads these values back must use
                            // exactly these keys.
                            editor.putString("nickname",userinfo.getNickname());//名字
                            editor.putString("aevter",userinfo.getIcon());//头像
                            editor.putString("intro",userinfo.getIntro());//自我介绍
                            editor.putString("age",userinfo.getAge());//年龄

                            editor.putString("vorates",userinfo.getVorates());
                            // A status of "0" stores audio_toggle=true and any other value stores
                            // false. video_toggle below follows the same rule with vistatus.
                            if(userinfo.getVostatus().equals("0")) {
                                editor.putBoolean("audio_toggle", true);
                            }else {
                                editor.putBoolean("audio_toggle", false);
                            }

                            editor.putString("virates",userinfo.getVirates());//视频金额
                            if(userinfo.getVistatus().equals("0")) {
                                editor.putBoolean("video_toggle", true);
                            }else {
                                editor.putBoolean("video_toggle", false);
                            }

                            editor.putString("sephoto",userinfo.getSecretphoto());
                            editor.putString("sevideo",userinfo.getSecretvideo());

                            editor.putString("Chatstatus",userinfo.getChatstatus());
                            editor.putString("Chatforbid",userinfo.getChatforbid());

                            editor.putString("auth",userinfo.getIsauth());//认证状态
                            editor.putString("Viprecord",userinfo.getViprecord());//是否有vip记录
                            editor.putString("vip",userinfo.getIsvip());//vip会员状态
                            editor.putString("Vipexpired",userinfo.getVipexpired());//vip到期时间

                            editor.putString("master",userinfo.getIsmaster());
                            editor.putString("ordernumber",userinfo.getOrdernumber());

                            //当请求到绑定的手机号，并且本地登录类型是open，保存本地登录手机号
                            if (!AppUtils.isEmptyString(userinfo.getBindnumber()) && !AppUtils.isEmptyString(Prefs.getString("login_openid"))) {
                                try {
                                    // The bound number arrives as AES-encrypted hex and is
                                    // decrypted with the value stored under "token", then trimmed
                                    // of surrounding whitespace. If decryption throws,
                                    // openid_phone is left as it was and the other edits are still
                                    // committed.
                                    String trim = CryptoUtils.aesDecryptHex(userinfo.getBindnumber(), Prefs.getString("token")).trim();
                                    editor.putString("openid_phone",trim);//绑定手机号
                                } catch (Exception e) {
                                }
                            }
                            // commit writes synchronously, so every key above is stored together
                            // before the view is updated.
                            editor.commit();

                            // Because this call follows the commit, the view can read the new
                            // values straight from Prefs.
                            view.showUserInfo(result.getUserinfo());
                        }
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        view.showFailure(errorMessage);
                    }
                });
    }


    //修改昵称
    public void updateNickname(String nick){
        // One time string feeds both the signature and the token, so the two always describe the
        // same moment.
        String dataformat = DateUtil.formatNow();
        String openid = Prefs.getString("login_openid", "");
        String phone = Prefs.getString("login_phone");
        String token = "";
        String sig = "";
        // The signing identity is the stored openid when there is one, otherwise the login phone.
        // sig is the MD5 hex of identity + fixed salt + time, and token is the Base64 of identity
        // + "$" + time. For example, phone p at time t gives the token Base64("p$t").
        if (!AppUtils.isEmptyString(openid)) {
            sig = CryptoUtils.md5Hex(openid + "SIGN_SALT_PLACEHOLDER" + dataformat);
            String psd = CryptoUtils.base64Encode((openid + "$" + dataformat).getBytes());
            token = psd;
        } else {
            sig = CryptoUtils.md5Hex(phone + "SIGN_SALT_PLACEHOLDER" + dataformat);
            String psd = CryptoUtils.base64Encode((phone + "$" + dataformat).getBytes());
            token = psd;
        }

        Map<String,String> map = new HashMap<>();
        map.put("nickname",nick);
        map.put("sig",sig);

        // The token is passed as its own argument to testNickname. The map carries only nickname
        // and sig.
        RetrofitClient.getService()
                .testNickname(token, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable disposable, String result) {
                        addDisposable(disposable);
                        view.dismissProgress();
                    }

                    @Override
                    protected void onError(Disposable disposable, String errorMessage) {
                        addDisposable(disposable);
                        // On error the view receives the rejected nickname, not the server's error
                        // message.
                        view.showWarning(nick);
                    }


                });
    }

}
