/*
 * Callbacks for a game screen: a presenter delivers the game's detail, pages of classified skills
 * tagged with their page number, errors, and a result text with an int telling which request it
 * answers.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.ClassifySkillResponse;
import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface GameView extends BaseView {
void showError(String error);

    /**
     * 显示游戏信息
     * @param response
     */
    void showGameDetail(GameDetailResponse response);

    /**
     * 分类技能列表
     * @param response
     * @param pagnum
     */
    void showClassifySkills(ClassifySkillResponse response, int pagnum);


    void showResult(String content, int forwhat);
}
