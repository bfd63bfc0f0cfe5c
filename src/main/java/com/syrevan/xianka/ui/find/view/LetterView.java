/*
 * Declares the two callbacks a letter screen displays: a loaded letter or an error text.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.LetterResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface LetterView extends BaseView {

    /**
     * 展示信件
     */
    void showLetter(LetterResponse letterResponse);

    /**
     * 展示失败
     */
    void showError(String error);
}
