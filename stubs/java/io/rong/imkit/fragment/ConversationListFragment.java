// Stands in for RongCloud's IM SDK (not served): the user's conversations, shown through a ConversationListAdapter.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The Uri's query names the conversation types to list (e.g. ?private=false&system=true); without a Uri, or
 * without such names, every type is listed. The list is read again on resume and when a message arrives.
 * A tap opens the conversation unless the ConversationListBehaviorListener takes it.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new ConversationListAdapter(inflater.getContext());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation c = adapter.getItem(position);
                RongIM.ConversationListBehaviorListener l = RongIM.getInstance().getConversationListBehaviorListener();
                if (l == null || !l.onConversationClick(view.getContext(), view, c)) {
                    RongIM.getInstance().startConversation(view.getContext(), c.getConversationType(),
                            c.getConversationTargetId(), c.getUIConversationTitle());
                }
            }
        });
        // Without a listener, or when it returns false, a long press does nothing here, unlike
        // IMKit, which offers a menu to pin or remove the conversation. Portraits never call
        // onConversationPortraitClick or onConversationPortraitLongClick.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener l = RongIM.getInstance().getConversationListBehaviorListener();
                return l != null && l.onConversationLongClick(view.getContext(), view, adapter.getItem(position));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.OPEN_VIEWS.add(this);
        load();
    }

    @Override
    public void onPause() {
        RongIM.OPEN_VIEWS.remove(this);
        super.onPause();
    }

    /** A new or changed message. */
    public void onEventMainThread(Message message) {
        if (shouldUpdateConversation(message, 0)) {
            load();
        }
    }

    public boolean shouldUpdateConversation(Message message, int left) {
        return true;
    }

    public void getConversationList(Conversation.ConversationType[] conversationTypes,
                                    final IHistoryDataResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                callback.onResult(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onError();
            }
        }, conversationTypes);
    }

    private void load() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (uri != null && uri.getQueryParameter(t.getName()) != null) {
                types.add(t);
            }
        }
        getConversationList(types.toArray(new Conversation.ConversationType[0]), new IHistoryDataResultCallback<List<Conversation>>() {
            @Override
            public void onResult(List<Conversation> data) {
                if (getContext() == null) {
                    return;
                }
                List<UIConversation> list = new ArrayList<>();
                for (Conversation c : data) {
                    list.add(UIConversation.obtain(getContext(), c));
                }
                adapter.removeAll();
                adapter.addCollection(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
            }
        });
    }
}
