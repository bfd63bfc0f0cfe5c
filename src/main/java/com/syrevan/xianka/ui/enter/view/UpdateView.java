/*
 * Receives the result of an update check: either the UpdateResponse data or an error message.
 */
package com.syrevan.xianka.ui.enter.view;

import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface UpdateView extends BaseView {

    void showUpdate(UpdateResponse data);

    void showUpdateError(String errorMsg);

}
