/*
 * Screen callbacks, on top of BaseView, that deliver photos and user info, an upload result, an
 * uploaded photo with its local path and returned entry, a photo's id, title and description,
 * warnings, failures and a progress-dismiss signal.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface PersonEditView extends BaseView {
    void showPhotos(PhotosResponse photosResponse);

    void showUserInfo(UserinfoResponse.UserinfoBean userInfo);

    void showUploadResult(UploadPhotoResponse uploadPhotoResponse);

    void showWarning(String msg);

    void showFailure(String s);

    void dismissProgress();

    void showUploadedPhoto(String path, UploadPhotoResponse.PhotoBean photo);

    void showPhotoInfo(String photoId, String title, String desc);

}
