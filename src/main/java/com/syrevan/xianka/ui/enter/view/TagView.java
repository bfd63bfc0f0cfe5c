/*
 * Callbacks through which a presenter hands the tag screen tag names, game tag responses, a saved
 * tag id, messages and errors, and tells it to hide loading.
 */
package com.syrevan.xianka.ui.enter.view;

import com.syrevan.xianka.bean.response.GameTagResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface TagView extends BaseView {

    void showMessage(String message);

    void showTagNames(List<String> nameList);

    void showGameTags(List<GameTagResponse> gameTagList);

    void showSavedTag(String id);

    void showError(String message);

    void hideLoading();

}
