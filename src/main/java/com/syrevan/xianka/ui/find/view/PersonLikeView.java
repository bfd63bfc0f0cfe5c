/*
 * Declares what a recommended-person screen displays: a full response, a response tied to one list
 * position, or an error.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.PersonLikeResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface PersonLikeView extends BaseView {

    /**
     * 展示大咖推荐
     */
    void showPersonLike(PersonLikeResponse personLikeResponse);
    /**
     * 展示大咖推荐
     */
    void showPersonLikeAt(PersonLikeResponse personLikeResponse, int pos);

    /**
     * 展示失败
     */
    void showError(String error);

}
