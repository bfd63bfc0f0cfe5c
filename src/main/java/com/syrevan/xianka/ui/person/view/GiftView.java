/*
 * Screen callbacks, on top of BaseView, that deliver photos, user info and share data, report gift
 * outcomes together with the gift and a count or result text, and show follow status and plain
 * messages.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface GiftView extends BaseView {
    void showPhotos(PhotosResponse photosResponse);

    void showUserInfo(UserinfoResponse.UserinfoBean userInfo);

    void showMessage(String msg);

    void showGiftResult(String msg, GiftBean gift, String giveCount);

    void showShare(ShareResponse shareResponse);

    void showGiftSent(GiftBean gift, String result);

    void showFollowStatus(String status);
}
