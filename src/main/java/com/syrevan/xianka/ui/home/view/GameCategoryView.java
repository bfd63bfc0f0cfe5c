/*
 * Callbacks through which a presenter hands a screen either a list of game categories or an error
 * message.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface GameCategoryView extends BaseView {
void showError(String error);
    void showGameCategories(List<GameCategoryResponse> responses);
}
