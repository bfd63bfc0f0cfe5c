/*
 * Screen callbacks, on top of BaseView, that deliver a recommendation response for a given
 * position, a list of skills, or a failure text.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface RecommendView extends BaseView {

    void showRecommends(int position, FindRecommendResponse findRecommendResponse);

    void showFailure(String failureMsg);

    void showSkills(List<SkillResponse> skillResponses);
}
