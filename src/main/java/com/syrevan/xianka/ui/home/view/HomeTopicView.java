/*
 * Callbacks through which a presenter gives a home screen its banner page entries, its topic list,
 * or an error message.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface HomeTopicView extends BaseView {
void showError(String error);
    /**
     * banner
     * @param responses
     */
    void showHomePages(List<HomePage> responses);

    void showTopics(List<TopicResponse> topicResponses);
}
