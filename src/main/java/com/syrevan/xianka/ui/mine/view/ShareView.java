package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Share screen. showRecords also gets the page number of the records, and showRecordsError the page
 * whose request failed, with the error message ("300" when there are no more records).
 */
public interface ShareView extends BaseView {

    /**
     * 显示分享页面
     * @param response
     */
    void showShare(ShareResponse response);

    /**
     * Prompt text for the user.
     */
    void showMessage(String msg);

    /**
     * 分享记录
     * @param response
     */
    void showRecords(RecordResponse response, int page);

    /**
     * 记录请求失败
     * @param msg
     * @param page
     */
    void showRecordsError(String msg, int page);

}
