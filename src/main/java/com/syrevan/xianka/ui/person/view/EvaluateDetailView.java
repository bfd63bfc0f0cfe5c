/*
 * Screen callbacks, on top of BaseView, that deliver one evaluation's details or an error text,
 * and end the progress display.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.EvaluateDetailResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface EvaluateDetailView extends BaseView {
    void showEvaluateDetail(EvaluateDetailResponse evaluateDetail);


    void showError(String error);

    void dismissProgress();
}
