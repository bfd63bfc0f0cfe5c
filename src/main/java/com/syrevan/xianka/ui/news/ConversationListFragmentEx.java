/*
 * Narrows RongIM's conversation list to conversations whose target id passes one startsWith check.
 * The same check is applied to incoming messages, to the loaded list and to update decisions, so
 * all three agree.
 */
package com.syrevan.xianka.ui.news;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragmentEx extends ConversationListFragment {

    @Override
    public void onEventMainThread(final Message message) {
        String targetId = message.getTargetId();

        // Messages for other targets are dropped, so they neither add nor refresh an entry.
        if (targetId.startsWith("")) {
            super.onEventMainThread(message);
        } else
            return;
    }

    @Override
    public void getConversationList(final Conversation.ConversationType[] conversationTypes,
                                    final IHistoryDataResultCallback<List<Conversation>> resultCallback) {
        // Loads all conversations of the requested types, then keeps those that pass the prefix
        // check, in their original order.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null conversation list triggers no callback at all, neither a result nor an
                // error.
                if (resultCallback != null && conversations != null) {
                    List<Conversation> newConversations = new ArrayList<>();

                    for (Conversation conversation : conversations) {
                        String targetId = conversation.getTargetId();
                        if (targetId.startsWith("")) {
                            newConversations.add(conversation);
                        }
                    }

                    resultCallback.onResult(newConversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (resultCallback != null) {
                    resultCallback.onError();
                }
            }
        }, conversationTypes);
    }

    @Override
    public boolean shouldUpdateConversation(Message message, int position) {
        String targetId = message.getTargetId();
        // This is the same prefix check as above, so only listed conversations are updated.
        if (targetId.startsWith("")) {
            return true;
        }
        return false;
    }
}
