/*
 * Callbacks for a video upload: the upload response on success, otherwise an error message.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.UploadVideoResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface VideoUploadView extends BaseView {

    void showUploadResult(UploadVideoResponse response);

    void showError(String msg);

}
