// Stands in for RongCloud's IM SDK (not served): IMKit's entry point over RongIMClient, plus the open chat views.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> TEMPLATES = new ConcurrentHashMap<>();
    private static final Map<String, UserInfo> USERS = new ConcurrentHashMap<>();
    /** The conversation views and lists now showing (they add and remove themselves); told of new or changed messages. */
    public static final List<Fragment> OPEN_VIEWS = new ArrayList<>();

    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static LocationProvider locationProvider;
    private ConversationClickListener conversationClickListener;
    private OnSendMessageListener sendMessageListener;

    static {
        registerMessageTemplate(new TextMessageItemProvider());
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(final Message message, int left) {
                if (receiveListener != null) {
                    receiveListener.onReceived(message, left);
                }
                // cached after the listener, which may name the sender (the app names its system accounts)
                UserInfo user = message.getContent().getUserInfo();
                if (user != null && user.getUserId() != null) {
                    USERS.put(user.getUserId(), user);
                }
                // a listener that blanks the target keeps the message out of the views (refreshed on the main thread)
                if (message.getTargetId() != null && !message.getTargetId().isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyViews(message);
                        }
                    });
                }
                return false;
            }
        });
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Registers the default extension module (the app removes it and adds its own). */
    public static void init(Context context) {
        // Only the default extension module is registered; nothing else is set up here, unlike
        // IMKit's init, which also initializes the IM client with the app key read from the
        // manifest.
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The provider shows the content class named by its ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        TEMPLATES.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** The provider registered for a content class, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentType) {
        return TEMPLATES.get(contentType);
    }

    /** A user met through setCurrentUserInfo, refreshUserInfoCache or a received message, or null. */
    public static UserInfo getUserInfo(String userId) {
        return userId == null ? null : USERS.get(userId);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** Kept; no location is shared here. */
    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        USERS.put(userInfo.getUserId(), userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        USERS.put(userInfo.getUserId(), userInfo);
    }

    /** Display switches of IMKit's own chat screen; this one has no such icons. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** Read receipts are not carried by the backend. */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
    }

    /** There are no notifications here; the quiet hours are accepted as set. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, RongIMClient.OperationCallback callback) {
        // The callback succeeds at once and the hours are neither kept nor sent anywhere, unlike
        // IMKit, which stores them through the server and reports the server's result;
        // removeNotificationQuietHours below behaves the same way.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Opens the app's conversation screen: rong://{package}/conversation/{type}?targetId=&title= (ACTION_VIEW). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** Passes the message through the OnSendMessageListener (null or a blanked target: not sent), then sends it. */
    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
        }
        if (message == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) {
                    callback.onSuccess(m);
                }
                if (listener != null) {
                    listener.onSent(m, null);
                }
                notifyViews(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
                if (listener != null) {
                    // Every failure reaches onSent as UNKNOWN, whatever errorCode says, unlike
                    // IMKit, whose SentMessageErrorCode has its own values for cases such as a
                    // blacklist rejection or not being in the group.
                    listener.onSent(m, SentMessageErrorCode.UNKNOWN);
                }
            }
        });
    }

    /** The backend keeps no files: the media's Uri is sent as it is. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        // The callback's onProgress is never called here, unlike IMKit, which uploads the media
        // first and reports upload progress before the message is sent.
        sendMessage(message, pushContent, pushData, callback);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(type, targetId, callback);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, sentTime,
                refreshing(type, targetId, callback));
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime,
                refreshing(type, targetId, callback));
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, refreshing(null, null, callback));
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, refreshing(type, targetId, callback));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, refreshing(type, targetId, callback));
    }

    /** The callback, then the open views of that conversation (all of them when type is null) are refreshed. */
    private static <T> RongIMClient.ResultCallback<T> refreshing(final Conversation.ConversationType type, final String targetId,
                                                                 final RongIMClient.ResultCallback<T> callback) {
        return new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                if (callback != null) {
                    callback.onSuccess(t);
                }
                notifyViews(type == null ? null : Message.obtain(targetId, type, null));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    private static void notifyViews(Message message) {
        for (Fragment f : new ArrayList<>(OPEN_VIEWS)) {
            if (f instanceof ConversationFragment) {
                ((ConversationFragment) f).onEventMainThread(message);
            } else if (f instanceof ConversationListFragment && message != null) {
                ((ConversationListFragment) f).onEventMainThread(message);
            }
        }
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send; null (or a message whose target was blanked) is not sent. */
        Message onSend(Message message);

        /** errorCode is null when the message went out. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        UNKNOWN
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
