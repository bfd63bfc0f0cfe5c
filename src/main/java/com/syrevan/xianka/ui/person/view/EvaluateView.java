/*
 * Screen callbacks, on top of BaseView, that deliver an evaluation response for a given position,
 * or a failure text.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface EvaluateView extends BaseView {

    void showEvaluates(int position, EvaluateResponse evaluateResponse);

    void showFailure(String failureMsg);
}
