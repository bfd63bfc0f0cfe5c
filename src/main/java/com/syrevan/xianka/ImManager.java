/*
 * Sets up the RongIM chat SDK once for the app and acts as its listener for conversation-list
 * clicks, location, user info, connection state and incoming messages. init builds the single
 * instance, which registers the listeners, removes the default extension module, enables read
 * receipts for four conversation types, listens for an "exit" broadcast and initialises
 * DatabaseManager. Incoming messages reach this object only after createConnectCallback's success
 * handler or setReceiveMessageListener registers it. onReceived routes each message by sender and
 * content: host updates, customer-service copies, keyword filtering, red-packet status updates,
 * system sender names and icons, and an order popup. Both logout paths clear preferences and
 * restart at LoginActivity in a fresh task.
 */
package com.syrevan.xianka;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.message.RedPackCallBackMessage;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.FastBillDialog.TakingBillView;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ImManager implements
        RongIM.ConversationListBehaviorListener, RongIM.LocationProvider, RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {

    private Context context;
    /**
     * Static list of tracked activities, shared by addActivity, removeActivity and
     * finishAllActivities. It is replaced with a new list whenever an instance is built.
     */
    private static ArrayList<Activity> activities;
    private static ImManager instance;
    /**
     * Kept so that a later order message updates the open popup instead of opening a second one.
     */
    private TakingBillView takingBillView;

    /**
     * Listeners are registered before the activity list and database exist. DatabaseManager.init
     * must run here because onReceived calls DatabaseManager.getInstance, which needs the instance
     * to exist.
     */
    public ImManager(Context context) {
        this.context = context;
        setupRongIm();
        activities = new ArrayList<Activity>();
        // 初始化数据库
        DatabaseManager.init(context);
    }

    /**
     * Builds at most one instance. The second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager(context);
                }
            }
        }
    }

    /**
     * Null until init has run.
     */
    public static ImManager getInstance() {
        return instance;
    }

    private void setupRongIm() {
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);

        RongIM.setLocationProvider(this);

        removeDefaultExtensionModule();
        //开启已读回执功能
        setReadReceiptConversationTypes();
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);

        // 注册广播接收器
        BroadcastManager.getInstance(context).register("exit", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An "exit" broadcast counts as a voluntary logout, so exit gets isKicked false.
                exit(false);
            }
        });
    }


    /**
     * Read receipts are switched on only for private, customer service, group and discussion
     * conversations.
     */
    private void setReadReceiptConversationTypes() {
        Conversation.ConversationType[] types = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.CUSTOMER_SERVICE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION
        };
        RongIM.getInstance().setReadReceiptConversationTypeList(types);
    }

    /**
     * Unregisters only the first DefaultExtensionModule found; a null module list leaves
     * everything unchanged.
     */
    private void removeDefaultExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
            }
        }
    }

    /**
     * Returns false for conversations whose target id starts with youzu and true for all others.
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        String targetId = uiConversation.getConversationTargetId();
        if (targetId.startsWith("youzu")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {

    }

    /**
     * The steps run in a fixed order and several return early, so later steps only see messages
     * the earlier ones let through. Any message from hold6 returns at once. For a text starting
     * with http, the text is stored as the host preference and RetrofitClient.resetService is
     * called before returning false. Any other hold6 message returns true.
     */
    @Override
    public boolean onReceived(final Message message, int i) {
        LogUtil.debug("onReceived: " + message.getContent());
        String senderUserId = message.getSenderUserId();
        if (senderUserId.equals("hold6")) {
            MessageContent messageContent = message.getContent();
            if (messageContent != null && messageContent instanceof TextMessage) {
                String content = ((TextMessage) message.getContent()).getContent();
                if (!AppUtils.isEmpty(content) && content.startsWith("http")) {
                    // A host text without a trailing slash gets one, so the stored value always
                    // ends with /.
                    if (!content.endsWith("/")) {
                        content += "/";
                    }
                    Prefs.putString("host", content);
                    RetrofitClient.resetService();
                    message.setTargetId("");
                    return false;
                }
            }
            return true;
        }

        // The message's content is inserted as a new incoming message in a CUSTOMER_SERVICE
        // conversation, with fankui5 as target and sender and the current time. The original's
        // target id is then cleared. Unlike the branch above, processing continues to the checks
        // below.
        if (senderUserId.equals("fankui5")) {
            // 客服
            BroadcastManager.getInstance(context).sendAction("customer_message");
            message.setConversationType(Conversation.ConversationType.CUSTOMER_SERVICE);
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE,
                    "fankui5", "fankui5", new Message.ReceivedStatus(0), message.getContent(), System.currentTimeMillis(), new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Message feedback = (Message) o;
                            handleFeedback(feedback);
                        }

                        private void handleFeedback(Message feedback) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

            message.setTargetId("");
        } else if (message.getTargetId().startsWith("youzu")) {
            List<String> keywords = DatabaseManager.getInstance().getFilterKeywords();
            if (keywords != null && keywords.size() > 0 && message.getContent() instanceof TextMessage) {
                String content = ((TextMessage) message.getContent()).getContent();
                for (String keyword : keywords) {
                    if (content.contains(keyword)) {
                        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Boolean result = (Boolean) o;
                                handleDeleteResult(result);
                            }

                            private void handleDeleteResult(Boolean result) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                        return false;
                    }
                }
            }

        }
        // A red-packet callback updates the red packet it refers to. The private conversation is
        // searched for the packet id, and the first hit, if it is a RedPackMessage, takes the
        // callback's status.
        if (message.getContent() instanceof RedPackCallBackMessage) {
            String redPacketId = ((RedPackCallBackMessage) message.getContent()).getRedPacketId();
            RongIMClient.getInstance().searchMessages(Conversation.ConversationType.PRIVATE, message.getTargetId(), redPacketId, 0, 0L, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    List<Message> messages = (List<Message>) o;
                    handleSearchResult(messages);
                }

                public void handleSearchResult(List<Message> messages) {
                    if (messages != null && messages.size() > 0) {
                        Message original = messages.get(0);
                        MessageContent messageContent = original.getContent();
                        if (messageContent instanceof RedPackMessage) {
                            ((RedPackMessage) messageContent).setStatus(((RedPackCallBackMessage) message.getContent()).getStatus());
                            // The updated content is inserted as a sent outgoing message with the
                            // original sent time, and then the original is deleted. The packet is
                            // thus replaced by a copy carrying the new status.
                            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, original.getTargetId(), Message.SentStatus.SENT, messageContent, original.getSentTime(), null);
                            RongIM.getInstance().deleteMessages(new int[]{original.getMessageId()}, null);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }

        if (message.getContent().getUserInfo() == null) {
            Resources resources = context.getResources();
            Uri uri;
            switch (message.getSenderUserId()) {
                case "tongzhi1"://系统通知
                    uri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.news_icon_service)
                            + "/" + resources.getResourceTypeName(R.drawable.news_icon_service)
                            + "/" + resources.getResourceEntryName(R.drawable.news_icon_service));
                    message.getContent().setUserInfo(new UserInfo("tongzhi1", "系统通知", uri));
                    break;
                case "dingdan2"://订单通知
                    uri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.news_ic_order)
                            + "/" + resources.getResourceTypeName(R.drawable.news_ic_order)
                            + "/" + resources.getResourceEntryName(R.drawable.news_ic_order));
                    message.getContent().setUserInfo(new UserInfo("dingdan2", "订单通知", uri));
                    break;
                case "tonggao3"://邀约通告
                    uri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.news_ic_notice)
                            + "/" + resources.getResourceTypeName(R.drawable.news_ic_notice)
                            + "/" + resources.getResourceEntryName(R.drawable.news_ic_notice));
                    message.getContent().setUserInfo(new UserInfo("tonggao3", "邀约通告", uri));
                    break;
                case "fankui5"://人工客服
                    uri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.news_icon_service)
                            + "/" + resources.getResourceTypeName(R.drawable.news_icon_service)
                            + "/" + resources.getResourceEntryName(R.drawable.news_icon_service));
                    message.getContent().setUserInfo(new UserInfo("fankui5", "人工客服", uri));
                    break;
            }
        }

        // 抢单消息
        if (message.getContent() instanceof TakingBillMessage) {
            // ordertime is in seconds, so it is scaled to milliseconds before the comparison. An
            // order 5 minutes old gives 300000 ms, which is under the 600000 ms limit, so it is
            // shown. One 11 minutes old gives 660000 ms and is skipped, but the method still
            // returns true.
            long ordertime = ((TakingBillMessage) message.getContent()).getOrdertime() * 1000L;
            if (System.currentTimeMillis() - ordertime < 10 * 60 * 1000) {
                // From Android 6.0 the popup needs permission to draw over other apps. Without it,
                // JPushInterface.requestPermission is called and false is returned with no popup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(MyApplication.appContext)) {
                        JPushInterface.requestPermission(MyApplication.appContext);
                        return false;
                    }
                }

                // the popup is a window: made and shown on the main thread, so the receive thread goes on
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                // If a popup is already showing, only its content is replaced; otherwise a new one
                // is built on the application context and shown.
                if (takingBillView != null && takingBillView.isShowing()) {
                    takingBillView.setContent((TakingBillMessage) message.getContent());
                } else {
                    takingBillView = new TakingBillView(MyApplication.appContext);
                    takingBillView.setContent((TakingBillMessage) message.getContent());
                    takingBillView.show();
                }
                    }
                });
            }

            return true;
        }

        // Messages that pass every check above return false.
        return false;
    }

    /**
     * Being kicked by another client logs out with isKicked true. An incorrect token triggers a
     * reconnect with the stored im_token, and an empty token is only logged. Other statuses are
     * ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            exit(true);
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
                String imToken = Prefs.getString("im_token");
                if (!TextUtils.isEmpty(imToken)) {
                    RongIM.connect(imToken,
                            createConnectCallback());
                } else {
                    LogUtil.error("token is empty, can not reconnect");
                }
        }
    }

    /**
     * Supplies no user info for any id.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        return null;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the activity as well as untracking it, and only when it is tracked.
     */
    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activity.finish();
            activities.remove(activity);
        }
    }

    /**
     * Finishes each tracked non-null activity and then empties the list. An exception is caught
     * and printed, and if it comes before clear the list stays as it was.
     */
    public void finishAllActivities() {
        try {
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful connect stores the user id under im_id and registers this object for incoming
     * messages. Until then, or until setReceiveMessageListener is called, onReceived gets nothing.
     */
    public RongIMClient.ConnectCallback createConnectCallback() {
        return new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                onConnectSuccess(userId);
            }

            @Override
            public void onTokenIncorrect() {
                LogUtil.info("ConnectCallback connect onTokenIncorrect");
                // Uses current() rather than getInstance(), so this call does not open the store.
                DatabaseManager.current().reserved();
            }

            public void onConnectSuccess(String userId) {
                LogUtil.info("ConnectCallback connect onSuccess" + userId);
                Prefs.putString("im_id", userId);
                // 设置接收消息监听
                RongIM.setOnReceiveMessageListener(ImManager.this);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.info("ConnectCallback connect onError-ErrorCode=" + errorCode);
            }
        };
    }

    /**
     * Preferences are cleared first. getAllUserInfoState 0, and exit true on a voluntary logout,
     * are written after the clear so it cannot remove them.
     */
    private void exit(boolean isKicked) {
        Log.d("MyAppContext", "quit isKicked " + isKicked);
        Prefs.clear();
        Prefs.clearCache();
        Prefs.putInt("getAllUserInfoState", 0);
        if (!isKicked) {
            // 退出的时候更改状态
            Prefs.putBoolean("exit", true);
        }
        RongIM.getInstance().logout();
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the existing
        // task's activities so that login is the only screen left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isKicked)
            intent.putExtra("kickedByOtherClient", true);
        context.startActivity(intent);
    }

    /**
     * Registers this object for incoming messages without connecting, the same registration the
     * connect success handler makes.
     */
    public void setReceiveMessageListener() {
        RongIM.setOnReceiveMessageListener(this);
    }
}
