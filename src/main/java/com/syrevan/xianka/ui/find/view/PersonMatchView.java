/*
 * Declares how a match screen receives results: a response tagged with a refresh type, an error,
 * or an end to loading.
 */
package com.syrevan.xianka.ui.find.view;

import com.syrevan.xianka.bean.response.PersonMatchResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface PersonMatchView extends BaseView {

    void showPersonMatch(int refreshType, PersonMatchResponse personMatchResponse);

    void showError(String error);

    void dismissLoading();
}
