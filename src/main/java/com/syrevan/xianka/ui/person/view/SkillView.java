/*
 * Screen callbacks, on top of BaseView, that deliver one skill response, a message text or a
 * follow status.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface SkillView extends BaseView {
    void showSkill(SkillResponse skillResponse);

    void showMessage(String msg);

    void showFollowStatus(String status);
}
