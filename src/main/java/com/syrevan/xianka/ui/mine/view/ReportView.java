/*
 * Callbacks for a report screen; success echoes back the target id, report id and content.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

public interface ReportView extends BaseView {

    /**
     * 提交成功
     */
    void showReport(String targetId, String reportId, String content);

    /**
     * 网络请求失败
     */
    void showError(String msg);

}
