/*
 * Drives the topic page from the home screen and from a hand-built intent for topic 4, checking
 * its header, its list of dynamics, its empty state and the two ways it hands off to the
 * publisher. The first test reaches the page by tapping a topic on the show page and starting the
 * intent that tap produced. The other two log in first and start the page from emptyTopic. Every
 * step that waits on a load goes through idleUntil, and posts are made with publishAs from outside
 * the page, so only a pull-to-refresh can bring a new dynamic into the list.
 */
package com.syrevan.xianka.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;
import com.syrevan.xianka.wdiget.StateView.StateView;

import org.junit.Test;

import java.util.Arrays;

/** A topic's page (J4). */
public class TopicTest extends HomeTestCase {

    @Test
    public void topicPageListsItsDynamicsAndJoinOpensThePublisherOnTheTopic() {
        MainActivity main = main();
        RecyclerView topics = fragment(main, HomeShowFragment.class).getView().findViewById(R.id.recycler_topic);
        // The topics row gets its adapter only once the topics have loaded, so tapping an item
        // before then would find nothing.
        idleUntil(() -> topics.getAdapter() != null);
        item(topics, "今日开黑").performClick();
        // The tap only records the start request, and the page is built here from that captured
        // intent.
        TopicActivity topic = start(TopicActivity.class, nextStarted());
        assertEquals("今日开黑", ((TextView) topic.findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("129人正在火热参与中", ((TextView) topic.findViewById(R.id.tv_topic_subtitle)).getText().toString());
        RecyclerView list = topic.findViewById(R.id.recycler);
        // Only the count is waited on because the dynamics arrive asynchronously after the header
        // is filled.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // A dynamic's text shows the topic title between # marks, followed by the post body.
        assertTrue(textsOf(list).contains("#今日开黑#周末开黑来人"));

        // Join does two things: it finishes the topic page and starts the publisher with the topic
        // already chosen.
        topic.findViewById(R.id.tv_join).performClick();
        assertTrue(topic.isFinishing());
        DynamicPublishActivity publish = start(DynamicPublishActivity.class, nextStarted());
        assertEquals("今日开黑", ((TextView) publish.findViewById(R.id.tv_topic)).getText().toString());
    }

    @Test
    public void emptyTopicOffersPublishingAndShowsANewDynamicOnPullToRefresh() throws Exception {
        loggedIn("13800000012", "123456", "1");
        TopicActivity topic = start(TopicActivity.class, emptyTopic());
        View root = topic.findViewById(R.id.refreshLayout);
        idleUntil(() -> stateView(root) != null);
        assertEquals(Arrays.asList("暂时没有相关动态", "去发布"), texts(stateView(root)));

        // This posts to topic 4 as a different user, outside the open page, so the page cannot
        // know about it until it reloads.
        publishAs("13800000013", "abc12345", "带新人上分", "4");
        pullToRefresh(root);
        RecyclerView list = topic.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(textsOf(list).contains("#新手求带#带新人上分"));
        // Once a row exists the empty state view is taken out of the layout, not just hidden, so
        // the lookup returns null.
        assertNull(stateView(root));

        // A second post followed by a refresh brings the count to 2, which shows that each refresh
        // reloads the topic's dynamics.
        publishAs("13800000013", "abc12345", "再来一局", "4");
        pullToRefresh(root);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    /** The page of topic 4, which nobody has posted in, as the show page's topics row opens it. */
    private Intent emptyTopic() {
        return new Intent(app, TopicActivity.class).putExtra("topicid", "4").putExtra("topicIcon", "")
                .putExtra("join", "0").putExtra("topicTitle", "新手求带");
    }

    @Test
    public void emptyTopicsPublishButtonOpensThePublisherOnTheTopic() {
        loggedIn("13800000012", "123456", "1");
        TopicActivity topic = start(TopicActivity.class, emptyTopic());
        idleUntil(() -> stateView(topic.findViewById(R.id.refreshLayout)) != null);
        StateView empty = stateView(topic.findViewById(R.id.refreshLayout));
        // The empty state's publish button does what join does: it passes the topic id "4" to the
        // publisher and closes the topic page.
        withText(empty, "去发布").performClick();
        Intent publish = nextStarted();
        assertEquals(DynamicPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("4", publish.getStringExtra("topicid"));
        assertTrue(topic.isFinishing());
    }
}
