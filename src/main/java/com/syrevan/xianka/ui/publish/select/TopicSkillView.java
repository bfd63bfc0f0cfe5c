package com.syrevan.xianka.ui.publish.select;

import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * 话题技能页面View接口
 */
public interface TopicSkillView extends BaseView {

    void showTopicError(String msg);

    void showTopics(List<TopicResponse> topics);

    void showSkillError(String msg);

    void showSkills(List<SkillResponse> skills);

    /**
     * Publish failures get their own callback, separate from topic and skill loading errors.
     */
    void showPublishError(String msg);
}
