// Stands in for RongCloud's IM SDK (not served): one conversation, listed through the registered providers, with the input bar.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Uri is rong://{package}/conversation/{type}?targetId=... . The view is the app's layout "rc_fr_conversation"
 * when the app has one (holding ids rc_list and rc_extension), else a list above the input bar built in code.
 * The newest 50 messages are shown, oldest at the top; the list is read again when a message of this conversation
 * arrives or changes, and opening it marks the conversation read.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private AutoRefreshListView listView;
    private RongExtension extension;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    protected void initFragment(Uri uri) {
        if (uri != null) {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            targetId = uri.getQueryParameter("targetId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragment(uri);
        Context context = inflater.getContext();
        int layout = context.getResources().getIdentifier("rc_fr_conversation", "layout", context.getPackageName());
        int listId = context.getResources().getIdentifier("rc_list", "id", context.getPackageName());
        int extensionId = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        View root;
        if (layout != 0) {
            root = inflater.inflate(layout, container, false);
            listView = root.findViewById(listId);
            extension = root.findViewById(extensionId);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            listView = new AutoRefreshListView(context);
            extension = new RongExtension(context);
            if (listId != 0) {
                listView.setId(listId);
            }
            if (extensionId != 0) {
                extension.setId(extensionId);
            }
            box.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            box.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root = box;
        }
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        extension.setFragment(this, conversationType, targetId);
        return root;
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

    /** A new or changed message: read the list again if it is of this conversation (null: always). */
    public void onEventMainThread(Message message) {
        if (message == null || (message.getConversationType() == conversationType && targetId != null
                && targetId.equals(message.getTargetId()))) {
            load();
        }
    }

    private void load() {
        if (conversationType == null || targetId == null) {
            return;
        }
        // Only the newest 50 are read; pulling the list down loads nothing older, unlike IMKit's
        // conversation view, which pages older history in as the user scrolls up.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        messages.clear();
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Message m = list.get(i);
                            if (m.getContent() != null && RongIM.getMessageTemplate(m.getContent().getClass()) != null) {
                                messages.add(m);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (!messages.isEmpty()) {
                            listView.setSelection(messages.size() - 1);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (extension != null) {
            extension.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /** The input bar's emoticon button; there is no built-in emoticon board. */
    public void onEmoticonToggleClick(View v, ViewGroup extensionBoard) {
    }

    public boolean showMoreClickItem() {
        return false;
    }

    /** Read receipts are not carried by the backend. */
    public void onReadReceiptStateClick(Message message) {
    }

    public void onWarningDialog(String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Sends a message again. */
    public void onResendItemClick(Message message) {
        RongIM.getInstance().sendMessage(message, null, null, null);
    }

    /** Announcements of a customer-service chat (the backend sends none). */
    public void onShowAnnounceView(String announceMsg, String announceUrl) {
    }

    /** Nothing of this view takes the back key. */
    public boolean onBackPressed() {
        return false;
    }

    /** No location is shared here. */
    public boolean isLocationSharing() {
        return false;
    }

    public void showQuitLocationSharingDialog(Activity activity) {
        // Finishes the activity at once with no dialog, unlike IMKit, which first asks whether to
        // quit location sharing.
        activity.finish();
    }

    /** One row per message: the provider's view, with the sender's portrait beside it unless the ProviderTag says not. */
    private class MessageAdapter extends BaseAdapter {
        private final List<Class<?>> types = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return 32;
        }

        @Override
        public int getItemViewType(int position) {
            Class<?> type = messages.get(position).getContent().getClass();
            if (!types.contains(type)) {
                types.add(type);
            }
            return types.indexOf(type) % 32;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            final Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null || ((Row) row.getTag()).provider != provider) {
                row = new LinearLayout(context);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setTag(new Row(provider, provider.newView(context, parent)));
            }
            final View content = ((Row) row.getTag()).content;
            row.removeAllViews();
            boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
            ImageView portrait = null;
            if (tag.centerInHorizontal()) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                row.setGravity(send ? Gravity.END : Gravity.START);
                if (tag.showPortrait()) {
                    portrait = portrait(context, message);
                }
            }
            if (portrait != null && !send) {
                row.addView(portrait);
            }
            row.addView(content);
            if (portrait != null && send) {
                row.addView(portrait);
            }
            final UIMessage uiMessage = UIMessage.obtain(message);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationClickListener l = RongIM.getInstance().getConversationClickListener();
                    if (l == null || !l.onMessageClick(context, v, message)) {
                        provider.onItemClick(v, position, message.getContent(), uiMessage);
                    }
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationClickListener l = RongIM.getInstance().getConversationClickListener();
                    if (l == null || !l.onMessageLongClick(context, v, message)) {
                        provider.onItemLongClick(v, position, message.getContent(), uiMessage);
                    }
                    return true;
                }
            });
            provider.bindView(content, position, message.getContent(), uiMessage);
            return row;
        }

        private ImageView portrait(final Context context, final Message message) {
            ImageView view = new ImageView(context);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            UserInfo user = message.getContent().getUserInfo();
            final UserInfo userInfo = user != null ? user : RongIM.getUserInfo(message.getSenderUserId());
            if (userInfo != null && userInfo.getPortraitUri() != null) {
                Glide.with(context).load(userInfo.getPortraitUri()).into(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationClickListener l = RongIM.getInstance().getConversationClickListener();
                    if (l != null) {
                        l.onUserPortraitClick(context, conversationType, userInfo, message.getSenderUserId());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationClickListener l = RongIM.getInstance().getConversationClickListener();
                    return l != null && l.onUserPortraitLongClick(context, conversationType, userInfo, message.getSenderUserId());
                }
            });
            return view;
        }
    }

    private static class Row {
        final Object provider;
        final View content;

        Row(Object provider, View content) {
            this.provider = provider;
            this.content = content;
        }
    }
}
