/*
 * Builds and sends the game and skill requests for one GameDetailView: one method fetches a game's
 * detail by id, and three send form fields that create or edit a skill, two of them with one photo
 * file attached. Each method fills a map, calls the matching endpoint on RetrofitClient's service,
 * runs the call on the IO scheduler and delivers the outcome on the Android main thread. Every
 * observer passes its Disposable to addDisposable from BasePresenter on both success and error,
 * then forwards the result or message to the shared view field. No callback here checks view for
 * null, so a view must be attached whenever a response can arrive.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.mine.view.GameDetailView;
import com.syrevan.xianka.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GamePresenter extends BasePresenter<GameDetailView> {

    /**
     * Sends the id under the key gameid; onSuccess casts the response to GameDetailResponse, so
     * the endpoint must yield that type or the cast throws on the main thread.
     */
    public void loadGameDetail(String gameId) {
        Map<String, String> map = new HashMap<>();
        map.put("gameid", gameId);
        RetrofitClient.getService().getGameDetail(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (GameDetailResponse) response);
                    }

                    // Called only from onSuccess above; it registers the Disposable with the
                    // presenter before the view is touched, matching the order used in onError.
                    protected void handleResponse(Disposable d, GameDetailResponse response) {
                        addDisposable(d);
                        view.showGameDetail(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Creates a skill for a game. gameid and gameprice are always sent, the other text fields only
     * when AppUtils.isEmptyString reports them non-empty, and the photo goes as a single file
     * part.
     */
    public void publishGame(String gameid, String skillmode, String gameprice, String skilllevel, String skilllabel,
                            String skillgoodprofession, String skillarea, String pointslevel, String photo) {

        HashMap<String, RequestBody> map = new HashMap<>();
        // Each value is wrapped as a multipart/form-data RequestBody so the map can be sent as
        // named parts; RequestBody.create needs a non-null string, so gameid and gameprice must
        // not be null.
        map.put("gameid", RequestBody.create(MediaType.parse("multipart/form-data"), gameid));
        map.put("gameprice", RequestBody.create(MediaType.parse("multipart/form-data"), gameprice));

        // Optional fields are left out of the map rather than sent blank; for example, an empty
        // skillmode adds no skillmode part at all.
        if (!AppUtils.isEmptyString(skillmode)) {
            map.put("skillmode", RequestBody.create(MediaType.parse("multipart/form-data"), skillmode));
        }

        if (!AppUtils.isEmptyString(skilllevel)) {
            map.put("skilllevel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllevel));
        }

        if (!AppUtils.isEmptyString(skilllabel)) {
            map.put("skilllabel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllabel));
        }
        if (!AppUtils.isEmptyString(skillgoodprofession)) {
            // The value of skillgoodprofession is sent under the form key skillgoodrole.
            map.put("skillgoodrole", RequestBody.create(MediaType.parse("multipart/form-data"), skillgoodprofession));
        }
        if (!AppUtils.isEmptyString(skillarea)) {
            map.put("skillarea", RequestBody.create(MediaType.parse("multipart/form-data"), skillarea));
        }
        if (!AppUtils.isEmptyString(pointslevel)) {
            map.put("pointslevel", RequestBody.create(MediaType.parse("multipart/form-data"), pointslevel));
        }

        // photo must be a file path; the part is named upfile and its filename is the file's own
        // name, so /sdcard/a.jpg is sent as a.jpg. The file's bytes are read only when OkHttp
        // writes the body, so an unreadable path fails during the request, not here.
        File file = new File(photo);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("upfile", file.getName(), body);
        // applyGame takes the text map and the one file part; the reply is cast to String and
        // shown through showMessage.
        RetrofitClient.getService().applyGame(map, part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Edits a skill by skillid without a photo. Only skillid is always sent; every other field,
     * gameprice included, is optional, so an update carries just the fields the caller filled in.
     */
    public void updateSkill(String skillid, String skillmode, String gameprice, String skilllevel,
                            String skilllabel, String skillgoodprofession, String skillarea, String pointslevel) {

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("skillid", RequestBody.create(MediaType.parse("multipart/form-data"), skillid));

        if (!AppUtils.isEmptyString(gameprice)) {
            map.put("gameprice", RequestBody.create(MediaType.parse("multipart/form-data"), gameprice));
        }

        if (!AppUtils.isEmptyString(skillmode)) {
            map.put("skillmode", RequestBody.create(MediaType.parse("multipart/form-data"), skillmode));
        }

        if (!AppUtils.isEmptyString(skilllevel)) {
            map.put("skilllevel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllevel));
        }

        if (!AppUtils.isEmptyString(skilllabel)) {
            map.put("skilllabel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllabel));
        }
        if (!AppUtils.isEmptyString(skillgoodprofession)) {
            // As in publishGame, skillgoodprofession goes out under the key skillgoodrole.
            map.put("skillgoodrole", RequestBody.create(MediaType.parse("multipart/form-data"), skillgoodprofession));
        }
        if (!AppUtils.isEmptyString(skillarea)) {
            map.put("skillarea", RequestBody.create(MediaType.parse("multipart/form-data"), skillarea));
        }
        if (!AppUtils.isEmptyString(pointslevel)) {
            map.put("pointslevel", RequestBody.create(MediaType.parse("multipart/form-data"), pointslevel));
        }

        // editGameFields takes only the map, so no file part is built for this request.
        RetrofitClient.getService().editGameFields(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }

    /**
     * Same optional fields as updateSkill plus one photo part, sent to editGame; the photo is
     * required here, since new File(photo) runs unconditionally and throws on a null path before
     * any request is made.
     */
    public void publishSkill(String skillid, String skillmode, String gameprice, String skilllevel,
                             String skilllabel, String skillgoodprofession, String skillarea, String pointslevel, String photo) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("skillid", RequestBody.create(MediaType.parse("multipart/form-data"), skillid));
        if (!AppUtils.isEmptyString(gameprice)) {
            map.put("gameprice", RequestBody.create(MediaType.parse("multipart/form-data"), gameprice));
        }

        if (!AppUtils.isEmptyString(skillmode)) {
            map.put("skillmode", RequestBody.create(MediaType.parse("multipart/form-data"), skillmode));
        }

        if (!AppUtils.isEmptyString(skilllevel)) {
            map.put("skilllevel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllevel));
        }

        if (!AppUtils.isEmptyString(skilllabel)) {
            map.put("skilllabel", RequestBody.create(MediaType.parse("multipart/form-data"), skilllabel));
        }
        if (!AppUtils.isEmptyString(skillgoodprofession)) {
            map.put("skillgoodrole", RequestBody.create(MediaType.parse("multipart/form-data"), skillgoodprofession));
        }
        if (!AppUtils.isEmptyString(skillarea)) {
            map.put("skillarea", RequestBody.create(MediaType.parse("multipart/form-data"), skillarea));
        }
        if (!AppUtils.isEmptyString(pointslevel)) {
            map.put("pointslevel", RequestBody.create(MediaType.parse("multipart/form-data"), pointslevel));
        }

        File file = new File(photo);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file part uses the same field name upfile as publishGame, with the file's own name
        // as filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData("upfile", file.getName(), body);
        RetrofitClient.getService().editGame(map, part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object response) {
                        handleResponse(d, (String) response);
                    }

                    protected void handleResponse(Disposable d, String response) {
                        addDisposable(d);
                        view.showMessage(response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        view.showError(msg);
                    }
                });
    }
}
