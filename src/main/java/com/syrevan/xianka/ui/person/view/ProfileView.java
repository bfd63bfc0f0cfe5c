/*
 * Screen callbacks, on top of BaseView, that deliver photos, user info, share data and follow
 * status, a dynamics response for a position, single-item updates with a like text, removals by
 * position, plain messages and a progress-dismiss signal.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface ProfileView extends BaseView {
    void showPhotos(PhotosResponse photosResponse);

    void showUserInfo(UserinfoResponse.UserinfoBean userInfo);

    void showDynamicItem(DynamicBeanResponse.DynamicBean remove, String likeStr, int position);

    void showDynamics(int position, DynamicBeanResponse dynamicBeanResponse);

    void showMessage(String msg);

    void showShare(ShareResponse shareResponse);

    void dismissProgress();

    void showFollowStatus(String status);

    void onDynamicRemoved(int position);
}
