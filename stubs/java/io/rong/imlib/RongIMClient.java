// Stands in for RongCloud's IM SDK (not served): the client, which keeps messages on the backend's /im/ paths.
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrevan.xianka.common.Prefs;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every call goes to POST {host}im/{path}/ with a JSON body that carries the connected user's "imtoken"; the
 * reply is {"Status","Message","Values"}. Network work runs on background threads, callbacks on the main thread.
 * After connect, /im/receive/ is polled every 500 ms and new messages go to the OnReceiveMessageListener on the
 * polling thread (the SDK's receive thread). Contents whose MessageTag flag is STATUS are delivered but not stored.
 * When the same user connects elsewhere, the server ends this session ("409") and the status becomes
 * KICKED_OFFLINE_BY_OTHER_CLIENT.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(daemon("rong-io"));
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static final RongIMClient INSTANCE = new RongIMClient();

    /** The server last named by Prefs "host", kept while the setting is empty (the app's exit clears all settings). */
    private static volatile String host = "https://app.example/";
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static TypingStatusListener typingStatusListener;

    private volatile String token;
    private volatile String userId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile long lastReceivedId;
    private volatile long session;
    /** Counts logouts: a connect still under way when the user logs out is dropped. */
    private volatile int logouts;
    private ScheduledExecutorService poller;
    /** Messages met so far by their UId, for getMessageByUid (the backend has no path for one message). */
    private final Map<String, Message> byUid = new ConcurrentHashMap<>();
    /** Ids of messages inserted as failed (the backend keeps no sent status). */
    private final Set<Long> failedIds = ConcurrentHashMap.newKeySet();

    static {
        registerMessageType(TextMessage.class);
        // Only these four contents can be read from the start, whereas the real SDK also registers
        // its other built-in contents, such as location and rich-content messages. Any other
        // object name stays unreadable until it is registered here.
        registerMessageType(ImageMessage.class);
        registerMessageType(SightMessage.class);
        registerMessageType(VoiceMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Content classes by their MessageTag object name, for reading received messages. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Kept; the backend carries no typing status, so it is never called. */
    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    /**
     * Checks the token with /im/connect/; after the callback's onSuccess, polls from the newest message the
     * backend has handed to this user, so messages that arrived while the user was offline are received first.
     */
    public static void connect(final String imtoken, final ConnectCallback callback) {
        final int logouts = INSTANCE.logouts;
        IO.execute(new Runnable() {
            @Override
            public void run() {
                if (imtoken != null && imtoken.equals(INSTANCE.token)
                        && INSTANCE.status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    // this client is already connected with the token: the same session, no new connect
                    final String id = INSTANCE.userId;
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                        }
                    });
                    return;
                }
                try {
                    JsonObject connected = post("connect/", imtoken).getAsJsonObject();
                    final String id = connected.get("userid").getAsString();
                    if (logouts != INSTANCE.logouts) {
                        return;
                    }
                    INSTANCE.token = imtoken;
                    INSTANCE.userId = id;
                    INSTANCE.lastReceivedId = connected.get("received").getAsLong();
                    INSTANCE.session = connected.get("session").getAsLong();
                    INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                            if (logouts == INSTANCE.logouts) {
                                INSTANCE.startPolling();
                            }
                        }
                    });
                } catch (final ImError e) {
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            if (e.code == ErrorCode.TOKEN_INCORRECT) {
                                callback.onTokenIncorrect();
                            } else {
                                callback.onError(e.code);
                            }
                        }
                    });
                }
            }
        });
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        logouts++;
        token = null;
        userId = null;
        stopPolling();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are dropped, both here and in the overload below, whereas the
        // real SDK uses them for the offline push notification.
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /** /im/send/; a message without a target is not sent (onError PARAMETER_ERROR). */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // onAttached gets the message before it has an id, UId or sent time. Those are set only
        // once /im/send/ answers, and a failed send gets none and is kept nowhere, whereas the
        // real SDK first saves the message locally with an id.
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        if (callback != null) {
            callback.onAttached(message);
        }
        IO.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode error = null;
                try {
                    if (message.getTargetId() == null || message.getTargetId().isEmpty()) {
                        throw new ImError(ErrorCode.PARAMETER_ERROR);
                    }
                    JsonObject sent = call("send/", "type", message.getConversationType().getValue(),
                            "target", message.getTargetId(), "objectname", objectName(message.getContent()),
                            "content", wire(message.getContent()), "extra", message.getExtra(),
                            "status", message.getContent().getClass().getAnnotation(MessageTag.class).flag() == MessageTag.STATUS)
                            .getAsJsonObject();
                    long id = sent.get("id").getAsLong();
                    message.setMessageId((int) id);
                    message.setUId(String.valueOf(id));
                    message.setSenderUserId(str(sent, "sender"));
                    message.setSentTime(sent.get("sentTime").getAsLong());
                    message.setSentStatus(Message.SentStatus.SENT);
                    byUid.put(message.getUId(), message);
                } catch (ImError e) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    error = e.code;
                }
                final ErrorCode code = error;
                main(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (code == null) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message, code);
                        }
                    }
                });
            }
        });
    }

    /** The backend carries no typing status; nothing is sent. */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
    }

    /** A message met in this run (sent, received or listed), else onError. */
    public void getMessageByUid(final String uid, ResultCallback<Message> callback) {
        run(callback, new Task<Message>() {
            @Override
            public Message run() throws ImError {
                Message m = byUid.get(uid);
                if (m == null) {
                    throw new ImError(ErrorCode.PARAMETER_ERROR);
                }
                return m;
            }
        });
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, final Conversation.ConversationType... types) {
        run(callback, new Task<List<Conversation>>() {
            @Override
            public List<Conversation> run() throws ImError {
                List<Conversation.ConversationType> wanted = types == null ? new ArrayList<Conversation.ConversationType>() : Arrays.asList(types);
                List<Conversation> list = new ArrayList<>();
                for (JsonElement e : call("conversations/").getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Conversation.ConversationType type = Conversation.ConversationType.setValue(o.get("type").getAsInt());
                    if (!wanted.isEmpty() && !wanted.contains(type)) {
                        continue;
                    }
                    JsonElement latest = o.get("latest");
                    list.add(new Conversation(type, str(o, "target"), o.get("unread").getAsInt(),
                            latest != null && latest.isJsonObject() ? parse(latest.getAsJsonObject()) : null));
                }
                return list;
            }
        });
    }

    /** Takes an argument of any type; there is no customer-service evaluation here. */
    public void setCustomServiceHumanEvaluateListener(Object listener) {
    }

    public void getUnreadCount(final Conversation.ConversationType type, final String targetId, ResultCallback<Integer> callback) {
        run(callback, new Task<Integer>() {
            @Override
            public Integer run() throws ImError {
                return call("unread/", "type", type.getValue(), "target", targetId).getAsInt();
            }
        });
    }

    /** Messages of the conversation whose content holds the keyword (count and time are not narrowed). */
    public void searchMessages(final Conversation.ConversationType type, final String targetId, final String keyword,
                               int count, long beginTime, ResultCallback<List<Message>> callback) {
        run(callback, new Task<List<Message>>() {
            @Override
            public List<Message> run() throws ImError {
                return parseAll(call("search/", "type", type.getValue(), "target", targetId, "keyword", keyword));
            }
        });
    }

    /** Up to count messages older than oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId, final int oldestMessageId,
                                   final int count, ResultCallback<List<Message>> callback) {
        run(callback, new Task<List<Message>>() {
            @Override
            public List<Message> run() throws ImError {
                return parseAll(call("history/", "type", type.getValue(), "target", targetId,
                        "before", oldestMessageId, "count", count));
            }
        });
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    public void insertIncomingMessage(final Conversation.ConversationType type, final String targetId, final String senderUserId,
                                      final Message.ReceivedStatus receivedStatus, final MessageContent content, final long sentTime,
                                      ResultCallback<Message> callback) {
        run(callback, new Task<Message>() {
            @Override
            public Message run() throws ImError {
                // The message is written to the backend through /im/insert/, whereas the real SDK
                // writes it only to the local store. Of receivedStatus, only isRead() is kept.
                return parse(insert(type, targetId, senderUserId, "receive", content, sentTime, receivedStatus.isRead()));
            }
        });
    }

    public void insertOutgoingMessage(final Conversation.ConversationType type, final String targetId, final Message.SentStatus sentStatus,
                                      final MessageContent content, final long sentTime, ResultCallback<Message> callback) {
        run(callback, new Task<Message>() {
            @Override
            public Message run() throws ImError {
                JsonObject o = insert(type, targetId, userId, "send", content, sentTime, true);
                // Of sentStatus, only FAILED is remembered, and only in memory for this run.
                // parse() gives every other stored message SENT, so after a restart a failed
                // insert reads as SENT, unlike the real SDK's stored status.
                if (sentStatus == Message.SentStatus.FAILED) {
                    failedIds.add(o.get("id").getAsLong());
                }
                return parse(o);
            }
        });
    }

    public void deleteMessages(final int[] messageIds, ResultCallback<Boolean> callback) {
        run(callback, new Task<Boolean>() {
            @Override
            public Boolean run() throws ImError {
                return call("delete/", "ids", messageIds).getAsBoolean();
            }
        });
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId, ResultCallback<Boolean> callback) {
        run(callback, new Task<Boolean>() {
            @Override
            public Boolean run() throws ImError {
                return call("clear/", "type", type.getValue(), "target", targetId).getAsBoolean();
            }
        });
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId, ResultCallback<Boolean> callback) {
        run(callback, new Task<Boolean>() {
            @Override
            public Boolean run() throws ImError {
                return call("read/", "type", type.getValue(), "target", targetId).getAsBoolean();
            }
        });
    }

    private JsonObject insert(Conversation.ConversationType type, String targetId, String sender, String direction,
                              MessageContent content, long sentTime, boolean read) throws ImError {
        return call("insert/", "type", type.getValue(), "target", targetId, "sender", sender, "direction", direction,
                "objectname", objectName(content), "content", wire(content), "sentTime", sentTime, "read", read).getAsJsonObject();
    }

    private synchronized void startPolling() {
        stopPolling();
        poller = Executors.newSingleThreadScheduledExecutor(daemon("rong-receive"));
        poller.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    poll();
                } catch (RuntimeException e) {
                    Log.e(TAG, "receive", e);
                }
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    /** One /im/receive/ round: every message newer than the last one seen goes to the listener, oldest first. */
    private void poll() {
        String t = token;
        if (t == null) {
            return;
        }
        long current = session;
        JsonArray array;
        try {
            array = post("receive/", t, "after", lastReceivedId, "session", current).getAsJsonArray();
        } catch (ImError e) {
            if (e.code == ErrorCode.TOKEN_INCORRECT && t.equals(token)) {
                token = null;
                stopPolling();
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            } else if (e.kicked && t.equals(token) && current == session) {
                token = null;
                stopPolling();
                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
            // Any other error, a lost network included, is dropped here: the status stays
            // CONNECTED and the next round comes 500 ms later, whereas the real SDK reports
            // NETWORK_UNAVAILABLE.
            return;
        }
        final List<Message> received = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            long id = o.get("id").getAsLong();
            if (id <= lastReceivedId) {
                continue;
            }
            lastReceivedId = id;
            Message m = parse(o);
            if (m != null) {
                received.add(m);
            }
        }
        for (int i = 0; i < received.size(); i++) {
            if (receiveListener != null) {
                receiveListener.onReceived(received.get(i), received.size() - 1 - i);
            }
        }
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        main(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onChanged(s);
                }
            }
        });
    }

    private List<Message> parseAll(JsonElement values) {
        List<Message> list = new ArrayList<>();
        for (JsonElement e : values.getAsJsonArray()) {
            Message m = parse(e.getAsJsonObject());
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    /** A backend message as a Message; null when its object name is not registered. */
    private Message parse(JsonObject o) {
        Class<? extends MessageContent> type = TYPES.get(str(o, "objectname"));
        if (type == null) {
            // An unregistered object name gives null, and such messages are left out of lists and
            // received batches. poll() has already moved lastReceivedId past them, so they are
            // never delivered, whereas the real SDK hands them over as UnknownMessage.
            return null;
        }
        String json = str(o, "content");
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot read " + type.getName(), e);
            return null;
        }
        if (content.getUserInfo() == null && json != null) {
            JsonElement body = new JsonParser().parse(json);
            JsonElement user = body.isJsonObject() ? body.getAsJsonObject().get("user") : null;
            if (user != null && user.isJsonObject()) {
                String portrait = str(user.getAsJsonObject(), "portrait");
                content.setUserInfo(new UserInfo(str(user.getAsJsonObject(), "id"), str(user.getAsJsonObject(), "name"),
                        portrait == null ? null : Uri.parse(portrait)));
            }
        }
        long id = o.get("id").getAsLong();
        Message m = Message.obtain(str(o, "target"), Conversation.ConversationType.setValue(o.get("type").getAsInt()), content);
        m.setMessageId((int) id);
        m.setUId(String.valueOf(id));
        m.setMessageDirection("receive".equals(str(o, "direction")) ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND);
        m.setSenderUserId(str(o, "sender"));
        m.setSentTime(o.get("sentTime").getAsLong());
        m.setSentStatus(failedIds.contains(id) ? Message.SentStatus.FAILED : Message.SentStatus.SENT);
        m.setExtra(str(o, "extra"));
        byUid.put(m.getUId(), m);
        return m;
    }

    private static String objectName(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class).value();
    }

    /** The content's own JSON, with its UserInfo as "user" when encode() left that out. */
    private static String wire(MessageContent content) {
        String json = new String(content.encode(), StandardCharsets.UTF_8);
        UserInfo user = content.getUserInfo();
        JsonElement body = new JsonParser().parse(json);
        if (user == null || !body.isJsonObject() || body.getAsJsonObject().has("user")) {
            return json;
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", user.getUserId());
        u.addProperty("name", user.getName());
        u.addProperty("portrait", user.getPortraitUri() == null ? null : user.getPortraitUri().toString());
        body.getAsJsonObject().add("user", u);
        return body.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A call as the connected user. */
    private JsonElement call(String path, Object... keyValues) throws ImError {
        String t = token;
        if (t == null) {
            throw new ImError(ErrorCode.NOT_CONNECTED);
        }
        return post(path, t, keyValues);
    }

    /** POST {host}im/{path} with {imtoken, key: value...}; returns "Values". Background threads only. */
    private static JsonElement post(String path, String imtoken, Object... keyValues) throws ImError {
        String named = Prefs.getString("host", "");
        if (!named.isEmpty()) {
            host = named;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("imtoken", imtoken);
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder()
                .url(host + "im/" + path)
                .post(RequestBody.create(JSON, GSON.toJson(body)))
                .build();
        try (Response response = HTTP.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new ImError(ErrorCode.SERVER_ERROR);
            }
            JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
            String s = str(envelope, "Status");
            if ("401".equals(s)) {
                throw new ImError(ErrorCode.TOKEN_INCORRECT);
            }
            if ("409".equals(s)) {
                throw new ImError(ErrorCode.NOT_CONNECTED, true);
            }
            if (!"200".equals(s)) {
                Log.e(TAG, path + ": " + s + " " + str(envelope, "Message"));
                throw new ImError(ErrorCode.SERVER_ERROR);
            }
            return envelope.get("Values");
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, path, e);
            throw new ImError(ErrorCode.NETWORK_ERROR);
        }
    }

    private static <T> void run(final ResultCallback<T> callback, final Task<T> task) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.run();
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final ImError e) {
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e.code);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    private interface Task<T> {
        T run() throws ImError;
    }

    private static class ImError extends Exception {
        final ErrorCode code;
        /** The session was ended by a connect of the same user elsewhere. */
        final boolean kicked;

        ImError(ErrorCode code) {
            this(code, false);
        }

        ImError(ErrorCode code, boolean kicked) {
            super(code.getMessage());
            this.code = code;
            this.kicked = kicked;
        }
    }

    /**
     * There are six codes here, each with only a message, whereas the real ErrorCode has many more
     * and a numeric code from getValue(), which this one lacks.
     */
    public enum ErrorCode {
        REJECTED_BY_BLACKLIST("rejected by blacklist"),
        NOT_CONNECTED("not connected"),
        TOKEN_INCORRECT("token incorrect"),
        PARAMETER_ERROR("parameter error"),
        SERVER_ERROR("server error"),
        NETWORK_ERROR("network unavailable");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many of this batch come after this one. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            /**
             * There are only four statuses, whereas the real enum also has CONNECTING,
             * NETWORK_UNAVAILABLE and SERVER_INVALID, none of which this client ever reports.
             */
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }
}
