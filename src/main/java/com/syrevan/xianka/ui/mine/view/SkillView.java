package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * showSkills replaces the whole list. showSkill updates one row, so index must match the list
 * already shown.
 */
public interface SkillView extends BaseView {

    /**
     * 显示游戏列表
     * @param responseList
     */
    void showSkills(List<SkillResponse> responseList);

    /**
     * 更新index位置列表
     * @param item
     * @param isSelect
     * @param index
     */
    void showSkill(SkillResponse item, boolean isSelect, int index);

    /**
     * 处理网络请求异常
     * @param msg
     */
    void showError(String msg);

}
