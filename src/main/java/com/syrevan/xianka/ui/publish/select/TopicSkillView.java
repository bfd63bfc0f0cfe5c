package com.syrevan.xianka.ui.publish.select;

import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * 话题技能页面View接口
 */
public interface TopicSkillView extends BaseView {

    void showPublished(String msg);

    void showTopics(List<TopicResponse> topics);

    void showError(String msg);

    void showSkills(List<SkillResponse> skills);

    /**
     * The skill list failed to load; publish and topic failures go to showError.
     */
    void showSkillError(String msg);
}
