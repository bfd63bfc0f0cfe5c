/*
 * Runs one chat screen on top of the RongIM kit. It reads the conversation type, target id and
 * title from the launching URI and sets up the header for private, system or customer-service
 * chats. It then makes sure the IM client is connected, reconnecting with the stored token or
 * sending the user to login, and only after that attaches a ConversationFragmentEx for the target.
 * Once attached, the activity is the kit's send and click listener: outgoing messages pass through
 * onSend's customer-service, keyword and chat-ban checks, and taps on tips, gifts, images, videos
 * and red packs come back here. NewsPresenter answers through the UserProfileView callbacks to
 * fill the header, bind skills, finish gift sends and unlock paid private media, and a Handler
 * built in initConversation carries title and toast updates posted from those asynchronous
 * callbacks.
 */
package com.syrevan.xianka.ui.news;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dongtu.store.DongtuStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.ImManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.LoginResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.message.HelpMessage;
import com.syrevan.xianka.message.NoticeMessage;
import com.syrevan.xianka.message.RedPackCallBackMessage;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.message.SelfIntroductionMessage;
import com.syrevan.xianka.message.TipsMessage;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.ui.home.VideoPlayerActivity;
import com.syrevan.xianka.ui.mine.VipActivity;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.news.presenter.NewsPresenter;
import com.syrevan.xianka.ui.news.view.UserProfileView;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.ui.person.ShowPhotoActivity;
import com.syrevan.xianka.ui.publish.CaptureVideoActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.cache.CacheUtils;
import com.syrevan.xianka.util.cache.StorageType;
import com.syrevan.xianka.util.Dialog.ChatMoreDialog;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.GiftDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.RedPackOpenDialog;
import com.syrevan.xianka.util.Dialog.RedPackTextDialog;
import com.syrevan.xianka.util.Dialog.ReportDialog;
import com.syrevan.xianka.util.log.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implementing the kit's send and conversation-click listeners lets showConversationFragment
 * register this activity, so every outgoing message and every tap in the message list comes
 * through the overrides below.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener, UserProfileView, RongIM.ConversationClickListener, RongIM.OnSendMessageListener {
    @Override
    protected Presenter createPresenter() {
        // Delegates to createNewsPresenter, which is why every later cast of presenter to
        // NewsPresenter holds.
        return createNewsPresenter();
    }

    /**
     * The dialogs are kept as fields so that onDestroy can dismiss any that are still showing and
     * drop the references.
     */
    private LoadingDialog loadingDialog;
    private CommonDialog promptDialog;
    private GiftDialog giftDialog;
    private ChatMoreDialog moreDialog;
    private ReportDialog reportDialog;
    private PayDialog coinDialog;
    private RedPackOpenDialog redPackDialog;
    private RedPackTextDialog redPackReplyDialog;
    /**
     * Stays null until showConversationFragment runs, which may happen only after an asynchronous
     * reconnect, so handleBack, setAnnounceListener and the presenter callbacks check for null
     * first.
     */
    private ConversationFragmentEx conversationFragment;
    private ImageView backIcon;
    private TextView titleText;
    private ImageView genderIcon;
    private TextView locationText;
    private TextView onlineText;
    private ImageView followIcon;
    private ImageView moreIcon;
    private ImageView clearIcon;
    private RelativeLayout announceLayout;
    private TextView announceText;
    private ImageView announceDeleteIcon;
    private LinearLayout customerServiceLayout;
    private ImageView customerIcon;
    private EditText customerInput;
    private ImageView customerSendToggle;
    /**
     * Read from the URI's targetId query parameter and used as-is for IM calls; presenter calls
     * get it with the "youzu" prefix removed.
     */
    private String targetId;
    /**
     * Parsed from the URI path in initView, then rewritten to CUSTOMER_SERVICE by initConversation
     * when the target is "fankui5".
     */
    private Conversation.ConversationType conversationType;
    private String title;
    /**
     * Created in initConversation; what 0 restores the title, 1 and 2 show the typing and talking
     * hints, and 3 toasts the String in obj.
     */
    private Handler handler;
    private Intent intent;
    /**
     * Shown in the title bar in place of the chat title while the peer is typing text or recording
     * voice.
     */
    private final String typingHint = "对方正在输入...";
    private final String talkingHint = "对方正在讲话...";
    /**
     * Inserted as an incoming message in the customer-service chat, and also matched by exact text
     * so older copies can be found and deleted first.
     */
    private final String welcomeMessage = "欢迎你成为大家庭中的一员，在这你可以无所顾虑，畅所欲言，因为你是我的陌生人。";

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void initView() {
        // Setup only happens when the activity was opened with a data URI; without one the views
        // stay unbound and no listeners are registered.
        intent = getIntent();
        if (intent != null && intent.getData() != null) {
            // The last path segment names the type, so ".../conversation/private" becomes PRIVATE;
            // valueOf throws IllegalArgumentException for a segment that is not a ConversationType
            // name.
            conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
            // Created before initConversation because handleIntent may show it while a reconnect
            // is pending.
            loadingDialog = new LoadingDialog(this, false, "加载中");
            // Views must be bound before initConversation, which toggles their visibility and sets
            // the title.
            initViews();
            initConversation();
            // Each "show_gift" broadcast builds a fresh GiftDialog from the "String" extra, and
            // the dialog is skipped when the activity is already finishing so it is not shown on a
            // closing window.
            BroadcastManager.getInstance(this).register("show_gift", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String url = intent.getStringExtra("String");
                    giftDialog = new GiftDialog(ConversationActivity.this, 1.0f, Gravity.CENTER, url);
                    if (!isFinishing()) {
                        giftDialog.show();
                    }
                }
            });
            // A "handup" broadcast posts what 500 with the title in obj, delivered to the handler
            // 2500 ms later.
            BroadcastManager.getInstance(this).register("handup", new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String conversationTitle = intent.getStringExtra("String");
                    Message msg = new Message();
                    msg.what = 500;
                    msg.obj = conversationTitle;
                    handler.sendMessageDelayed(msg, 2500);
                }
            });
            // Loaded here and paired with DongtuStore.destroy in onDestroy.
            DongtuStore.load();
        }
    }

    private void initConversation() {
        // Guards against being called before initView has parsed a type.
        if (conversationType == null) {
            return;
        }
        Uri intentData = intent.getData();
        // The URI must carry both targetId and title query parameters; toString is called on each
        // result, so a missing parameter throws a NullPointerException.
        targetId = intentData.getQueryParameter("targetId").toString();
        title = intentData.getQueryParameter("title").toString();
        // handleIntent runs before the header is adjusted. It may attach the chat fragment at
        // once, or only after a reconnect finishes.
        handleIntent(intent);
        // Gender, location and online status come from a user profile, so they are hidden for any
        // target without the "youzu" prefix.
        if (!targetId.startsWith("youzu")) {
            onlineText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
            genderIcon.setVisibility(View.GONE);
        }
        // This target is forced into customer-service mode and gets the separate input bar at the
        // bottom of the screen.
        if (targetId.equals("fankui5")) {
            conversationType = Conversation.ConversationType.CUSTOMER_SERVICE;
            customerServiceLayout.setVisibility(View.VISIBLE);
        }
        // The final type picks the header. Customer service shows an announcement and a clear
        // button, system hides the more menu, and a private "youzu" chat loads the peer's profile.
        if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            title = "专属客服";
            moreIcon.setVisibility(View.GONE);
            clearIcon.setVisibility(View.VISIBLE);
            // Installs the announcement listener only if the fragment already exists, which is the
            // case only when handleIntent attached it synchronously.
            setAnnounceListener();
            announceLayout.setVisibility(View.VISIBLE);
            announceText.setText("工作时间：上午9:00到下午18:00，其它时间请留言");
        } else if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {
            moreIcon.setVisibility(View.GONE);
            clearIcon.setVisibility(View.VISIBLE);
            announceLayout.setVisibility(View.GONE);
            // followStatus "3" is the value ChatMoreDialog receives for targets that are not app
            // users, distinct from the "0" and "1" set by the follow callbacks.
            followStatus = "3";
        } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            // The prefix is stripped for the presenter, so "youzu42" loads user "42"; the results
            // arrive in loadUserinfo and loadRentinfo.
            if (targetId.startsWith("youzu")) {
                ((NewsPresenter) presenter).loadUserInfo(targetId.replace("youzu", ""));
                ((NewsPresenter) presenter).loadRentInfo(targetId.replace("youzu", ""));
                moreIcon.setVisibility(View.VISIBLE);
            } else {
                if (targetId.equals("fankui5")) {
                    title = "专属客服";
                    conversationType = Conversation.ConversationType.CUSTOMER_SERVICE;
                }
                moreIcon.setVisibility(View.GONE);
                clearIcon.setVisibility(View.VISIBLE);
                followStatus = "3";
            }
        }
        // Initial title. loadUserinfo later replaces it with the nickname, and typing updates
        // temporarily overwrite it through the handler.
        titleText.setText("" + title);
        // All UI updates coming from IM and payment callbacks go through this Handler, created on
        // the activity's thread; the callback returns true for every what so no message falls
        // through.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        titleText.setText("" + title);
                        break;
                    case 1:
                        titleText.setText(typingHint);
                        break;
                    case 2:
                        titleText.setText(talkingHint);
                        break;
                    case 3:
                        // The toast text travels in obj, as posted by onSend when chat is
                        // forbidden and by the pay dialogs on payment failure.
                        String forbidText = (String) msg.obj;
                        ToastUtil.showToast(ConversationActivity.this, forbidText);
                        break;
                }
                return true;
            }
        });
        // Registers a process-wide typing listener, cleared again in onDestroy. Events for other
        // conversations are ignored by comparing both the type and the target id.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatuses) {
                if (type.equals(conversationType) && targetId.equals(ConversationActivity.this.targetId)) {
                    if (typingStatuses.size() > 0) {
                        // Only the first status in the collection is examined. Its content type is
                        // compared with the MessageTag values of TextMessage and VoiceMessage to
                        // choose the typing or talking hint.
                        String typingStatusType = typingStatuses.iterator().next().getTypingContentType();
                        MessageTag textMessageTag = TextMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voiceMessageTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                        if (typingStatusType.equals(textMessageTag.value())) {
                            handler.sendEmptyMessage(1);
                        } else if (typingStatusType.equals(voiceMessageTag.value())) {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        // An empty status collection means the peer stopped typing, so the real
                        // title comes back.
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
        // Registered so that ImManager.finishAllActivities can close this screen together with the
        // other IM screens; onDestroy removes it.
        ImManager.getInstance().addActivity(this);
    }

    private void setAnnounceListener() {
        if (conversationFragment != null) {
            // When the fragment reports an announcement, the bar shows its title and is made
            // non-clickable.
            conversationFragment.setOnShowAnnounceBarListener(new ConversationFragmentEx.ShowAnnounceListener() {
                @Override
                public void showAnnounce(String title, String announce) {
                    announceLayout.setVisibility(View.VISIBLE);
                    announceText.setText(title);
                    announceLayout.setClickable(false);
                }
            });
        }
    }

    /**
     * Chooses among three routes. A push launch always reconnects; a disconnected client either
     * reconnects or, for a system conversation, hands over to MainActivity; a connected client
     * attaches the fragment straight away.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        // A "rong" scheme URI with an isFromPush parameter comes from a notification; a plain
        // launch takes the else branch below.
        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // Remembered so that handleBack opens MainActivity when the user leaves, since a
                // push launch may have no screen beneath this one.
                fromPush = true;
                reconnectWithToken();
            } else if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // System conversations are not shown here: MainActivity is opened with
                // "systemconversation" set, and every IM activity, this one included, is closed.
                if (intent.getData().getPath().contains("conversation/system")) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("systemconversation", true);
                    startActivity(i);
                    ImManager.getInstance().finishAllActivities();
                } else {
                    reconnectWithToken();
                }
            } else {
                if (intent.getData().getPath().contains("conversation/system")) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("systemconversation", true);
                    startActivity(i);
                    ImManager.getInstance().finishAllActivities();
                } else {
                    showConversationFragment(conversationType, targetId);
                }
            }
        } else {
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // A disconnected client on a normal launch reconnects after a 300 ms delay, with
                // the loading dialog already showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reconnectWithToken();
                    }
                }, 300);
            } else {
                showConversationFragment(conversationType, targetId);
            }
        }
    }

    /**
     * A stored "im_token" equal to "default" is treated as having no token, so the user is sent to
     * login and all IM activities are closed.
     */
    private void reconnectWithToken() {
        String token = Prefs.getString("im_token");
        if (token.equals("default")) {
            LogUtil.debug("ConversationActivity push push2");
            startActivity(new Intent(this, LoginActivity.class));
            ImManager.getInstance().finishAllActivities();
        } else {
            LogUtil.debug("ConversationActivity push push3");
            connectRongIm(token);
        }
    }

    /**
     * Success and error both dismiss the loading dialog and attach the fragment, so the chat
     * screen appears even when the connection attempt fails; only an incorrect token leads back to
     * login.
     */
    private void connectRongIm(String token) {
        LogUtil.debug("---token ： " + token);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtil.info("---onSuccess--" + userId);
                LogUtil.debug("ConversationActivity push push4");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showConversationFragment(conversationType, targetId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.debug("---onError--" + errorCode);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showConversationFragment(conversationType, targetId);
            }

            @Override
            public void onTokenIncorrect() {
                LogUtil.debug("---onTokenIncorrect--");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                startActivity(new Intent(ConversationActivity.this, LoginActivity.class));
                ImManager.getInstance().finishAllActivities();
            }
        });
    }

    /**
     * Must run once per screen, because it adds a new fragment each time. It registers this
     * activity as the send listener before the fragment exists, so no outgoing message skips
     * onSend.
     */
    private void showConversationFragment(final Conversation.ConversationType conversationType, final String targetId) {
        RongIM.getInstance().setSendMessageListener(this);
        conversationFragment = new ConversationFragmentEx();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("conversationType", conversationType.getName())
                .build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, conversationFragment);
        // commitAllowingStateLoss is used because this can run from an asynchronous connect
        // callback after the activity state has been saved, where commit would throw.
        transaction.commitAllowingStateLoss();
        if (conversationType.equals(Conversation.ConversationType.SYSTEM)
                || conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            // System and customer-service chats get no input extension, because customer service
            // uses its own input bar.
            conversationFragment.hideExtension();
        }
        RongIM.getInstance().setConversationClickListener(this);
        if (targetId.startsWith("youzu")) {
            // Scans the last 16 messages for self-introduction or tips messages, which this screen
            // inserts locally, to decide whether this chat has already been seeded.
            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 16, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (o != null && o instanceof ArrayList) {
                        ArrayList list = (ArrayList) o;
                        List<Integer> ids = new ArrayList<>();
                        for (io.rong.imlib.model.Message message : (ArrayList<io.rong.imlib.model.Message>) list) {
                            if ((message.getContent() instanceof SelfIntroductionMessage) || (message.getContent() instanceof TipsMessage)) {
                                ids.add(message.getMessageId());
                            }
                        }
                        if (ids.size() > 0) {
                            int[] sourceIds = new int[ids.size()];
                            for (int i = 0; i < ids.size(); i++) {
                                sourceIds[i] = ids.get(i).intValue();
                            }
                        } else {
                            // No tips shown yet in this chat: insert a random tip and allow the self introduction
                            showIntroduction = true;
                            String chatTipsJson = Prefs.getString("chattips");
                            Gson gson = new Gson();
                            List<LoginResponse.SystemBean.ChattipsBean> chatTips = gson.fromJson(chatTipsJson, new TypeToken<List<LoginResponse.SystemBean.ChattipsBean>>() {
                            }.getType());
                            // Picks one stored tip at random, so with three tips nextInt(3) yields
                            // index 0, 1 or 2. The tip is inserted as if received from the peer,
                            // with the current time.
                            if (chatTips.size() > 0) {
                                Random random = new Random();
                                LoginResponse.SystemBean.ChattipsBean bean = chatTips.get(random.nextInt(chatTips.size()));
                                TipsMessage tipsMessage = TipsMessage.obtain(bean.getTxt(), bean.getName(), bean.getTarget());
                                RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId,
                                        new io.rong.imlib.model.Message.ReceivedStatus(1), tipsMessage, System.currentTimeMillis(), null);
                            }
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else if (targetId.equals("fankui5")) {
            // Looks at the last 15 customer-service messages and collects every help card and
            // every copy of the welcome text by exact match.
            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, 15, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (o != null && o instanceof ArrayList) {
                        ArrayList list = (ArrayList) o;
                        List<Integer> ids = new ArrayList<>();
                        for (io.rong.imlib.model.Message message : (ArrayList<io.rong.imlib.model.Message>) list) {
                            if (message.getContent() instanceof HelpMessage) {
                                ids.add(message.getMessageId());
                            } else if (message.getContent() instanceof TextMessage) {
                                if (((TextMessage) message.getContent()).getContent().equals(welcomeMessage)) {
                                    ids.add(message.getMessageId());
                                }
                            }
                        }
                        if (ids.size() > 0) {
                            int[] sourceIds = new int[ids.size()];
                            for (int i = 0; i < ids.size(); i++) {
                                sourceIds[i] = ids.get(i);
                            }
                            // Old copies are deleted before new ones are inserted, so the welcome
                            // text and help card appear once, at the bottom, on each visit.
                            RongIM.getInstance().deleteMessages(sourceIds, null);
                        }
                    }
                    TextMessage textMessage = TextMessage.obtain(welcomeMessage);
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, targetId,
                            new io.rong.imlib.model.Message.ReceivedStatus(1), textMessage, System.currentTimeMillis(), null);
                    HelpMessage helpMessage = HelpMessage.obtain();
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, targetId,
                            new io.rong.imlib.model.Message.ReceivedStatus(1), helpMessage, System.currentTimeMillis(), null);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtil.info("errorCode : " + errorCode.getMessage());
                    // On error the welcome text and help card are still inserted, without removing
                    // any earlier copies.
                    TextMessage textMessage = TextMessage.obtain(welcomeMessage);
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, targetId,
                            new io.rong.imlib.model.Message.ReceivedStatus(1), textMessage, System.currentTimeMillis(), null);
                    HelpMessage helpMessage = HelpMessage.obtain();
                    RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, targetId, targetId,
                            new io.rong.imlib.model.Message.ReceivedStatus(1), helpMessage, System.currentTimeMillis(), null);
                }
            });
        }
    }

    private void initViews() {
        backIcon = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        genderIcon = findViewById(R.id.iv_gender);
        locationText = findViewById(R.id.tv_location);
        onlineText = findViewById(R.id.tv_online);
        moreIcon = findViewById(R.id.iv_more);
        followIcon = findViewById(R.id.iv_follow);
        clearIcon = findViewById(R.id.iv_clear);
        announceLayout = findViewById(R.id.ll_annouce);
        announceText = findViewById(R.id.tv_announce_msg);
        announceDeleteIcon = findViewById(R.id.iv_announce_delete);
        customerServiceLayout = findViewById(R.id.ll_customer_service);
        customerIcon = findViewById(R.id.iv_customer);
        customerInput = findViewById(R.id.edit_text_customer);
        customerSendToggle = findViewById(R.id.send_toggle_customer);
        backIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        announceDeleteIcon.setOnClickListener(this);
        customerIcon.setOnClickListener(this);
        customerSendToggle.setOnClickListener(this);
        // The customer-service send button is visible only while the input holds at least one
        // character, so emptying the field hides it again.
        customerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (customerInput.getText().toString().length() == 0) {
                    customerSendToggle.setVisibility(View.GONE);
                } else {
                    customerSendToggle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Protected factory called by createPresenter; whatever it returns is cast to NewsPresenter
     * throughout this class.
     */
    protected NewsPresenter createNewsPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_more:
                // The more menu is rebuilt on each tap so it reflects the current followStatus,
                // and it gets the target id without the "youzu" prefix.
                moreDialog = new ChatMoreDialog(this, 1.0f, Gravity.BOTTOM, followStatus, targetId.replace("youzu", ""));
                moreDialog.init();
                moreDialog.getItemClickListener(new ChatMoreDialog.ChatMoreListener() {
                    @Override
                    public void onFollow() {
                        ((NewsPresenter) presenter).followUser(targetId.replace("youzu", ""));
                    }

                    @Override
                    public void onReport() {
                        reportDialog = new ReportDialog(ConversationActivity.this, 1.0f, Gravity.BOTTOM);
                        reportDialog.init();
                        reportDialog.getItemClickListener(new ReportDialog.ReportListener() {
                            @Override
                            public void onReasonSelected(int reason) {
                                // A reason of -1 is not reported; any other reason index is sent
                                // to the presenter as a string.
                                if (reason != -1) {
                                    ((NewsPresenter) presenter).reportUser(targetId.replace("youzu", ""), reason + "");
                                }
                            }
                        });
                        reportDialog.show();
                    }

                    @Override
                    public void onUnfollow() {
                        ((NewsPresenter) presenter).unfollowUser(targetId.replace("youzu", ""));
                    }

                    @Override
                    public void onBlack() {
                        ((NewsPresenter) presenter).addBlack(targetId.replace("youzu", ""));
                    }

                    @Override
                    public void onClearChat() {
                        // Clears this conversation's stored messages through the kit and reports
                        // the outcome with a toast, including the error code on failure.
                        RongIM.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                ToastUtil.showToast(ConversationActivity.this, "清除成功");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                ToastUtil.showToast(ConversationActivity.this, "清除失败" + errorCode);
                            }
                        });
                    }
                });
                moreDialog.show();
                break;
            case R.id.iv_clear:
                RongIM.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtil.showToast(ConversationActivity.this, "清除成功");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastUtil.showToast(ConversationActivity.this, "清除失败" + errorCode);
                    }
                });
                break;
            case R.id.iv_follow:
                ((NewsPresenter) presenter).followUser(targetId.replace("youzu", ""));
                break;
            case R.id.iv_announce_delete:
                announceLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_customer:
                // Gallery and camera permissions are checked together; if either is missing,
                // request code 601 makes onRequestPermissionsResult reopen the picker once access
                // is granted.
                String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
                if (PermissionCheckUtil.checkPermissions(this, permissions)) {
                    // Opens a picker for images and videos with camera capture and compression;
                    // the chosen file arrives in onActivityResult under request code 600.
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofAll())
                            .selectionMode(1)
                            .isCamera(true)
                            .compress(true)
                            .forResult(600);
                } else {
                    PermissionCheckUtil.requestPermissions(this, permissions, 601);
                }
                break;
            case R.id.send_toggle_customer:
                // Input is trimmed first, so whitespace-only text counts as empty and produces the
                // prompt toast instead of a send.
                String typeStr = customerInput.getText().toString().trim();
                if (AppUtils.isEmptyString(typeStr)) {
                    ToastUtil.showToast(this, "请输入咨询或反馈的内容");
                    return;
                }
                customerInput.setText("");
                customerSendToggle.setVisibility(View.GONE);
                TextMessage textMessage = TextMessage.obtain(typeStr);
                // The customer-service message is built with an explicit CUSTOMER_SERVICE type,
                // and its text doubles as the push content.
                io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.CUSTOMER_SERVICE, textMessage);
                RongIM.getInstance().sendMessage(message, textMessage.getContent(), (String) null, (IRongCallback.ISendMessageCallback) null);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks the requested permissions themselves instead of reading grantResults. Only
        // code 601 reopens the picker, while any denial shows the failure alert.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            if (requestCode == 601) {
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofAll())
                        .selectionMode(1)
                        .isCamera(true)
                        .cropCompressQuality(60)
                        .compress(true)
                        .forResult(600);
            }
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, "不开启权限无法正常使用");
        }
    }

    /**
     * If the fragment handles the back press itself, for example by closing a panel, nothing else
     * happens here.
     */
    private void handleBack() {
        if (conversationFragment != null && !conversationFragment.onBackPressed()) {
            // An active location share must be confirmed through the fragment's dialog before
            // leaving.
            if (conversationFragment.isLocationSharing()) {
                conversationFragment.showQuitLocationSharingDialog(this);
                return;
            }
            hideSoftInput();
            if (fromPush) {
                fromPush = false;
                startActivity(new Intent(this, MainActivity.class));
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Chatroom and customer-service screens only leave ImManager's list; every other type
            // closes all IM activities.
            if (conversationType.equals(Conversation.ConversationType.CHATROOM) || conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                ImManager.getInstance().removeActivity(this);
            } else {
                ImManager.getInstance().finishAllActivities();
            }
        } else if (conversationFragment == null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog still showing so none outlives the window, then unregisters the
        // broadcasts and clears the kit's global listeners, which would otherwise keep pointing at
        // this destroyed activity.
        DongtuStore.destroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog = null;
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        giftDialog = null;
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        moreDialog = null;
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        reportDialog = null;
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        coinDialog = null;
        if (redPackDialog != null && redPackDialog.isShowing()) {
            redPackDialog.dismiss();
        }
        redPackDialog = null;
        if (redPackReplyDialog != null && redPackReplyDialog.isShowing()) {
            redPackReplyDialog.dismiss();
        }
        redPackReplyDialog = null;
        BroadcastManager.getInstance(this).unregister("show_gift");
        BroadcastManager.getInstance(this).unregister("handup");
        RongIMClient.setTypingStatusListener(null);
        RongIM.getInstance().setSendMessageListener(null);
        RongIM.getInstance().setConversationClickListener(null);
        ImManager.getInstance().removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to handleBack. The method returns false for every key and does not
        // call super.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) handleBack();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 501 result code from any launched screen closes all IM activities, whatever the
        // request code was.
        if (resultCode == 501) {
            ImManager.getInstance().finishAllActivities();
        } else if (requestCode == 123) {
            if (resultCode == RESULT_OK && data != null) {
                handleCaptureResult(data);
            }
        } else if (requestCode == 600) {
            if (data == null) {
                return;
            }
            // Only the first selected file is used, and it is sent only if it still exists on
            // disk.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                File input = new File(selectList.get(0).getPath());
                if (input.exists()) {
                    String mimeType = PictureMimeType.fileToType(input);
                    if (mimeType.startsWith("video")) {
                        // The picker reports duration in milliseconds and SightMessage takes
                        // seconds, so 15400 ms becomes 15.
                        int duration = (int) (selectList.get(0).getDuration() / 1000);
                        SightMessage sightMessage = SightMessage.obtain(Uri.fromFile(input), duration);
                        // Extra "0" marks the video as free; receivers treat "0" or empty as
                        // viewable without payment in onMessageClick.
                        sightMessage.setExtra("0");
                        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, conversationType, sightMessage);
                        RongIM.getInstance().sendMediaMessage(message, "[小视频]", (String) null, (IRongCallback.ISendMediaMessageCallback) null);
                    } else if (mimeType.startsWith("image")) {
                        // Images go through SendImageManager, followed by an image typing status
                        // so the peer can show that an image is being sent.
                        SendImageManager.getInstance().sendImages(conversationType, targetId, Collections.singletonList(Uri.fromFile(input)), false);
                        RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:ImgMsg");
                    } else {
                        ToastUtil.showToast(this, "暂不支持该类型");
                    }
                }
            }
        }
    }

    /**
     * Handles the video recorded in reply to a video red pack. The "messageId" extra carries the
     * red pack message's UId, passed through CaptureVideoActivity by showRedPackReply.
     */
    private void handleCaptureResult(Intent data) {
        final String messageId = data.getStringExtra("messageId");
        if (AppUtils.isEmptyString(messageId)) {
            return;
        }
        String path = data.getStringExtra("path");
        File input = new File(path);
        if (input.exists()) {
            long duration = data.getLongExtra("duration", 0);
            // The cast binds before the division, so duration is truncated to int first; 8200 ms
            // becomes 8 seconds.
            SightMessage sightMessage = SightMessage.obtain(Uri.fromFile(input), (int) duration / 1000);
            sightMessage.setExtra("0");
            io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, sightMessage);
            // Tags the message with extra "redpack", which onSend checks for.
            message.setExtra("redpack");
            RongIM.getInstance().sendMediaMessage(message, "[小视频]", (String) null, new IRongCallback.ISendMediaMessageCallback() {
                @Override
                public void onProgress(io.rong.imlib.model.Message message, int i) {

                }

                @Override
                public void onCanceled(io.rong.imlib.model.Message message) {

                }

                @Override
                public void onAttached(io.rong.imlib.model.Message message) {

                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                    if (!AppUtils.isEmptyString(messageId)) {
                        // Only after the video has been delivered is the original red pack looked
                        // up by UId and opened through the presenter. The result arrives in
                        // redPackSuccess.
                        RongIMClient.getInstance().getMessageByUid(messageId, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleRedPack((io.rong.imlib.model.Message) o);
                            }

                            void handleRedPack(io.rong.imlib.model.Message message) {
                                if (message.getContent() instanceof RedPackMessage) {
                                    ((NewsPresenter) presenter).openRedPack(message);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                    LogUtil.error(errorCode.getMessage());
                }
            });
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Entry point for the gift UI. The presenter gets the target without its prefix and answers
     * with sendGiftSuccess or sendGiftError.
     */
    public void sendGift(GiftBean bean, String number) {
        ((NewsPresenter) presenter).sendGift(targetId.replace("youzu", ""), bean, number);
    }

    /**
     * Asks the presenter to reload the gift list.
     */
    public void refreshContent() {
        ((NewsPresenter) presenter).loadGiftList();
    }

    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
        // Outgoing messages without user info get the current user's id, with the "youzu" prefix,
        // plus nickname and avatar from Prefs, so the receiver can display the sender.
        if (message.getContent().getUserInfo() == null) {
            message.getContent().setUserInfo(new UserInfo("youzu" + Prefs.getString("userid"), Prefs.getString("nickname"), Uri.parse(Prefs.getString("aevter"))));
        }
        // Customer-service traffic, whether the target or the logged-in user is "fankui5", is
        // retyped and returned before the keyword and chat-ban checks.
        if (targetId.equals("fankui5") || Prefs.getString("userid").equals("fankui5")) {
            message.setConversationType(Conversation.ConversationType.CUSTOMER_SERVICE);
            return message;
        }
        // Text containing a filtered keyword is kept locally as a failed message instead of being delivered
        List<String> keywords = DatabaseManager.getInstance().getFilterKeywords();
        // The first keyword contained in the text, for example "abc" in "xabcx", triggers the
        // block. The returned message gets an empty target id, and a FAILED outgoing copy is
        // stored in the PRIVATE conversation with the real target.
        if (keywords != null && keywords.size() > 0 && message.getContent() instanceof TextMessage) {
            String messageContent = ((TextMessage) message.getContent()).getContent();
            for (String keyword : keywords) {
                if (messageContent.contains(keyword)) {
                    message.setTargetId("");
                    RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, io.rong.imlib.model.Message.SentStatus.FAILED,
                            message.getContent(), System.currentTimeMillis(), new RongIMClient.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleSendResult((io.rong.imlib.model.Message) o);
                                }

                                void handleSendResult(io.rong.imlib.model.Message message) {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                    return message;
                }
            }
        }
        // Chat is forbidden for this account: show the reason and keep the message local
        if (Prefs.getString("Chatstatus").equals("1")) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "" + Prefs.getString("Chatforbid");
            handler.sendMessage(msg);
            message.setTargetId("");
            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId, io.rong.imlib.model.Message.SentStatus.FAILED,
                    message.getContent(), System.currentTimeMillis(), new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleSendResult((io.rong.imlib.model.Message) o);
                        }

                        void handleSendResult(io.rong.imlib.model.Message message) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
            return message;
        } else {
            if (message.getContent().getUserInfo() == null) {
                message.getContent().setUserInfo(new UserInfo(Prefs.getString("userid"), Prefs.getString("nickname"), Uri.parse(Prefs.getString("aevter"))));
            }
            // Messages tagged "redpack" by the red pack reply flows are returned here; any other
            // message reaches the same final return.
            if (message.getExtra() != null && message.getExtra().equals("redpack")) {
                return message;
            }
        }
        return message;
    }

    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        return false;
    }

    @Override
    public void sendGiftSuccess(GiftBean bean, String userId) {
        // Deducts one gift's price from the locally cached "rent_money" balance and clamps at
        // zero, so 5.0 minus 8.0 is stored as 0.
        float money = Prefs.getFloat("rent_money", 0f) - Float.parseFloat(bean.getPrice());
        Prefs.putFloat("rent_money", money < 0 ? 0f : money);
        // The gift message carries the gift id, title, price, recipient id, picture URL and the
        // current time as a string.
        GiftMessage giftMessage = GiftMessage.obtain(bean.getGiftid(), bean.getTitle(), bean.getPrice(), userId, bean.getPicurl(), System.currentTimeMillis() + "");
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, giftMessage);
        RongIM.getInstance().sendMessage(message, "收到礼物" + bean.getTitle(), (String) null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // A blacklist rejection gets its own toast, saying the gift went through but the
                // message was refused; any other error toasts the code.
                if (errorCode != RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
                    ToastUtil.showToast(ConversationActivity.this, "发送失败:" + errorCode);
                } else {
                    ToastUtil.showToast(ConversationActivity.this, "礼物已送达，消息被拒收");
                }
            }
        });
    }

    @Override
    public void sendGiftError(String type, GiftBean bean, String number) {
        // Total cost is price times count, truncated to int, so price "2.5" with number "3" gives
        // 7.5 and then 7 coins.
        int totalCoin = (int) (Float.parseFloat(bean.getPrice()) * Integer.parseInt(number));
        coinDialog = new PayDialog(this, 1.0f, Gravity.CENTER, totalCoin, "咖币不足哦，无法送礼");
        coinDialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void paySuccess() {

            }

            @Override
            public void payFail(String errorMsg) {
                // Payment failures reach the UI through handler what 3, the same toast path that
                // onSend uses.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }

            @Override
            public void more() {
                Intent i = new Intent(ConversationActivity.this, VirtualMoneyActivity.class);
                startActivity(i);
            }
        });
        coinDialog.show();
    }

    @Override
    public void followSuccess() {
        ToastUtil.showToast(this, "关注成功");
        // Marks the peer as followed, hides the follow button and broadcasts "follow" so other
        // screens can refresh.
        followStatus = "1";
        followIcon.setVisibility(View.GONE);
        BroadcastManager.getInstance(this).sendAction("follow");
    }

    @Override
    public void showError(String error) {
        ToastUtil.showToast(this, error);
    }

    @Override
    public void reportSuccess() {
        ToastUtil.showToast(this, "举报成功");
        // The more dialog is closed after a report, whether it succeeded or failed.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    @Override
    public void reportError(String error) {
        ToastUtil.showToast(this, error);
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    @Override
    public void cancelfollowSuccess() {
        ToastUtil.showToast(this, "取消关注成功");
        // Sets the status back to "0" and broadcasts "follow".
        followStatus = "0";
        BroadcastManager.getInstance(this).sendAction("follow");
    }

    /**
     * followStatus is "0" or "1" from the server or the follow callbacks, and "3" for non-user
     * targets; fromPush marks a notification launch; showIntroduction allows inserting the peer's
     * intro.
     */
    private String followStatus = "0";
    private boolean fromPush = false;
    private boolean showIntroduction = false;

    @Override
    public void loadUserinfo(UserinfoResponse userinfoResponse) {
        // A null response leaves the header unchanged.
        if (userinfoResponse == null) {
            return;
        }
        UserinfoResponse.UserinfoBean userinfoBean = userinfoResponse.getUserinfo();
        // A profile status of "1" means the user was suspended by the system, so the toast is
        // shown and the chat closes before anything is cached.
        if (userinfoBean.getStatus().equals("1")) {
            ToastUtil.showToast(this, "该用户已被系统封停");
            finish();
            return;
        }
        DatabaseManager.getInstance().saveUserInfo(userinfoBean);
        // Refreshing the kit's cache under the prefixed id makes message bubbles show the new
        // nickname and avatar.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("youzu" + userinfoBean.getUserid(), userinfoBean.getNickname(), Uri.parse(userinfoBean.getIcon())));
        titleText.setText(userinfoBean.getNickname());
        // Sex "1" shows the girl icon; any other value shows the boy icon.
        if (userinfoBean.getSex().equals("1")) {
            genderIcon.setImageResource(R.drawable.home_ic_girl);
        } else {
            genderIcon.setImageResource(R.drawable.home_ic_boy);
        }
        String city = userinfoBean.getCity();
        if (AppUtils.isEmptyString(city)) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(city);
        }
        // An isonline value of "0" shows the online text; any other value shows offline.
        if (userinfoBean.getIsonline().equals("0")) {
            onlineText.setText("在线");
        } else {
            onlineText.setText("离线");
        }
        followStatus = userinfoBean.getIsfollow();
        // Only "1" hides and "0" shows the follow button, so any other value leaves its visibility
        // as it was.
        if (followStatus.equals("1")) {
            followIcon.setVisibility(View.GONE);
        } else if (followStatus.equals("0")) {
            followIcon.setVisibility(View.VISIBLE);
        }
        // The peer's audio and video call settings and money are written with commit, which saves
        // synchronously before the method continues.
        SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
        editor.putString("chatuser_audio_status", userinfoBean.getVostatus());
        editor.putString("chatuser_video_status", userinfoBean.getVistatus());
        editor.putString("chatuser_video_rates", userinfoBean.getVirates());
        editor.putString("chatuser_money", userinfoBean.getSelfmoney());
        editor.commit();
        if (conversationFragment != null) {
            conversationFragment.bindUserInfo(userinfoResponse);
        }
        // The intro is inserted only when it is non-empty and the seeding check in
        // showConversationFragment has already found no tips in this chat.
        if (!AppUtils.isEmptyString(userinfoBean.getIntro()) && showIntroduction) {
            SelfIntroductionMessage introMessage = SelfIntroductionMessage.obtain(userinfoBean.getIntro());
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId,
                    new io.rong.imlib.model.Message.ReceivedStatus(1), introMessage, System.currentTimeMillis(), null);
        }
    }

    @Override
    public void loadRentinfo(List<SkillResponse> skillResponseList) {
        // Skills with skillstatus "1" are removed from the given list in place, so statuses 0, 1,
        // 0 leave two skills to bind. An empty or null result binds null.
        if (skillResponseList != null && skillResponseList.size() > 0) {
            Iterator<SkillResponse> iterator = skillResponseList.iterator();
            while (iterator.hasNext()) {
                SkillResponse skillBean = iterator.next();
                if (skillBean.getSkillstatus().equals("1")) {
                    iterator.remove();
                }
            }
            if (skillResponseList.size() > 0) {
                if (conversationFragment != null) {
                    conversationFragment.bindSkills(skillResponseList);
                }
            } else {
                if (conversationFragment != null) {
                    conversationFragment.bindSkills(null);
                }
            }
        } else {
            if (conversationFragment != null) {
                conversationFragment.bindSkills(null);
            }
        }
    }

    @Override
    public void redPackSuccess(io.rong.imlib.model.Message message) {
        // Replaces the stored red pack with an opened copy. The original is deleted, status is set
        // to "1", and the copy is reinserted as incoming with the original sent time, so it keeps
        // its place in the list.
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        ((RedPackMessage) message.getContent()).setStatus("1");
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), message.getTargetId(),
                new io.rong.imlib.model.Message.ReceivedStatus(1), (RedPackMessage) message.getContent(), message.getSentTime(), null);
        // Sends the peer a callback message with the red pack id and status "1", then broadcasts
        // "update_money" so balance views refresh.
        RedPackCallBackMessage packCallBackMessage = RedPackCallBackMessage.obtain(((RedPackMessage) message.getContent()).getRedPacketId(), "1");
        io.rong.imlib.model.Message callbackMessage = io.rong.imlib.model.Message.obtain(message.getTargetId(), Conversation.ConversationType.PRIVATE, packCallBackMessage);
        RongIMClient.getInstance().sendMessage(callbackMessage, "", (String) null, (IRongCallback.ISendMessageCallback) null);
        BroadcastManager.getInstance(this).sendAction("update_money");
    }

    @Override
    public void decodeImageSuccess(ImageMessage imageMessage, String rentMoney) {
        // Deducts the unlock price from the cached balance without clamping, then records the
        // thumbnail path so hasDynamic lets later taps on this photo open it for free.
        Prefs.putFloat("rent_money", Prefs.getFloat("rent_money", 0f) - Float.parseFloat(rentMoney));
        DatabaseManager.getInstance().saveDynamic(imageMessage.getThumUri().getPath());
        Intent intent = new Intent(this, ShowPhotoActivity.class);
        intent.putExtra("path", imageMessage.getRemoteUri().toString());
        startActivity(intent);
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    @Override
    public void decodeSightSuccess(SightMessage sightMessage, String rentMoney) {
        // Like the photo unlock: deducts the price, records the thumbnail so the video stays
        // unlocked, then plays it.
        Prefs.putFloat("rent_money", Prefs.getFloat("rent_money", 0f) - Float.parseFloat(rentMoney));
        DatabaseManager.getInstance().saveDynamic(sightMessage.getThumbUri().getPath());
        playVideo(this, sightMessage);
        promptDialog.dismiss();
    }

    @Override
    public void addBlackSuccess() {
        ToastUtil.showToast(this, "加入黑名单成功");
    }

    @Override
    public void decodeFail(String msg) {
        ToastUtil.showToast(this, msg);
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        // Service conversations return false so the kit applies its own portrait handling.
        if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE
                || conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            return false;
        }
        // Only portraits with a name, an avatar and a "youzu" id open a profile page, using the id
        // without its prefix; every non-service click returns true.
        if (userInfo != null && userInfo.getName() != null && userInfo.getPortraitUri() != null) {
            if (userInfo.getUserId().startsWith("youzu")) {
                PersonActivity.start(context, userInfo.getUserId().replace("youzu", ""));
            }
        }
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        if (message.getContent() instanceof TipsMessage) {
            TipsMessage tipsMessage = (TipsMessage) message.getContent();
            if (tipsMessage.getTarget().equals("youzu://ui_report")) {
                if (reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                    return true;
                }
                reportDialog = new ReportDialog(ConversationActivity.this, 1.0f, Gravity.BOTTOM);
                reportDialog.init();
                reportDialog.getItemClickListener(new ReportDialog.ReportListener() {
                    @Override
                    public void onReasonSelected(int reason) {
                        if (reason != -1) {
                            ((NewsPresenter) presenter).reportUser(targetId.replace("youzu", ""), reason + "");
                        }
                    }
                });
                reportDialog.show();
            } else {
                AppUtils.openLink(this, tipsMessage.getTarget(), "");
            }
        } else if (message.getContent() instanceof GiftMessage) {
            String url = ((GiftMessage) message.getContent()).getGiftUrl();
            // A second tap while the gift animation is showing closes it instead of opening
            // another.
            if (giftDialog != null && giftDialog.isShowing()) {
                giftDialog.dismiss();
                return true;
            }
            giftDialog = new GiftDialog(ConversationActivity.this, 1.0f, Gravity.CENTER, url);
            if (!isFinishing()) {
                giftDialog.show();
            }
        } else if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            // Photos the user sent open directly, preferring the local URI, then the remote URI,
            // then base64 data.
            if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
                Intent intent = new Intent(view.getContext(), ShowPhotoActivity.class);
                if (imageMessage.getLocalUri() != null) {
                    intent.putExtra("path", imageMessage.getLocalUri().toString());
                } else if (imageMessage.getRemoteUri() != null) {
                    intent.putExtra("path", imageMessage.getRemoteUri().toString());
                } else if (imageMessage.getBase64() != null) {
                    intent.putExtra("base64", imageMessage.getBase64());
                }
                view.getContext().startActivity(intent);
            } else {
                // For received photos the extra holds the unlock price, and a missing extra counts
                // as "0", meaning free.
                String extra = imageMessage.getExtra();
                if (extra == null) {
                    extra = "0";
                }
                // A photo opens without payment when it is free, when "vip" is anything other than
                // "0", or when it was already paid for; vip "3" opens it.
                if (extra.equals("0") || extra.equals("") || !Prefs.getString("vip").equals("0") || DatabaseManager.getInstance().hasDynamic(imageMessage.getThumUri().getPath())) {
                    showPhotoPreview(this, imageMessage);
                } else {
                    // Otherwise a user with sex "1" can open it once verified and is offered
                    // verification or payment if not; every other user is offered VIP or payment.
                    if (Prefs.getString("sex").equals("1")) {
                        if (Prefs.getString("auth").equals("1")) {
                            showPhotoPreview(this, imageMessage);
                        } else {
                            showPrivatePhotoAuthDialog(this, imageMessage, extra, message);
                        }
                    } else {
                        showPrivatePhotoVipDialog(this, imageMessage, extra, message);
                    }
                }
            }
            return true;
        } else if (message.getContent() instanceof SightMessage) {
            SightMessage sightMessage = (SightMessage) message.getContent();
            if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
                if (sightMessage != null) {
                    playVideo(this, sightMessage);
                }
            } else {
                String extra = sightMessage.getExtra();
                if (extra == null) {
                    extra = "0";
                }
                // Videos use isVipLevel, so vip "3", which opens private photos, still has to pay
                // for private videos.
                if (extra.equals("0") || extra.equals("") || isVipLevel() || DatabaseManager.getInstance().hasDynamic(sightMessage.getThumbUri().getPath())) {
                    if (sightMessage != null) {
                        playVideo(this, sightMessage);
                    }
                } else {
                    if (Prefs.getString("sex").equals("1")) {
                        if (Prefs.getString("auth").equals("1")) {
                            playVideo(this, sightMessage);
                        } else {
                            showPrivateVideoAuthDialog(this, sightMessage, extra, message);
                        }
                    } else {
                        showPrivateVideoVipDialog(this, sightMessage, message, extra);
                    }
                }
            }
            return true;
        } else if (message.getContent() instanceof RedPackMessage) {
            final RedPackMessage redPack = (RedPackMessage) message.getContent();
            redPackDialog = new RedPackOpenDialog(this, Gravity.CENTER, redPack, message);
            redPackDialog.setOpenListener(new RedPackOpenDialog.OpenListener() {
                @Override
                public void onOpen() {
                    String status = redPack.getStatus();
                    // Replying is offered only for red packs the user received that are still
                    // unopened, with status "0".
                    if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE
                            && status.equals("0")) {
                        showRedPackReply(redPack, message);
                    }
                }

            });
            redPackDialog.show();
        }
        // Tips, gift, red pack and other message types not handled above all return false.
        return false;
    }

    private void showRedPackReply(RedPackMessage redPack, final io.rong.imlib.model.Message message) {
        // A video red pack needs the camera. It records to a temporary ".mp4" named by a UUID, and
        // the result returns under request code 123 to handleCaptureResult.
        if (redPack.getType().equals("video")) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (PermissionCheckUtil.checkPermissions(this, permissions)) {
                String path = CacheUtils.getCachePath(this, AppUtils.generateUuid() + ".mp4", StorageType.TYPE_TEMP);
                CaptureVideoActivity.startForResultWithMessage(this, path, message.getUId(), 123);
            } else {
                ToastUtil.showToast(this, "请先开启摄像头权限");
            }
        } else {
            redPackReplyDialog = new RedPackTextDialog(this, 1.0f, Gravity.BOTTOM);
            redPackReplyDialog.showTitle("私信红包回复");
            // Any other red pack gets a text reply, with the red pack's own content shown as the
            // hint.
            redPackReplyDialog.showHint(redPack.getContent());
            redPackReplyDialog.setOnDialogListener(new RedPackTextDialog.TextSendListener() {
                @Override
                public void onSend(String content) {
                    redPackReplyDialog.dismiss();
                    TextMessage textMessage = TextMessage.obtain(content);
                    io.rong.imlib.model.Message textMessages = io.rong.imlib.model.Message.obtain(message.getTargetId(), Conversation.ConversationType.PRIVATE, textMessage);
                    // The reply is tagged "redpack", and only after it is delivered is the
                    // original red pack opened through the presenter.
                    textMessages.setExtra("redpack");
                    RongIM.getInstance().sendMessage(textMessages, textMessage.getContent(), (String) null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {

                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message sentMessage) {
                            ((NewsPresenter) presenter).openRedPack(message);
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                            LogUtil.error(errorCode.getMessage());
                        }
                    });
                }
            });
            redPackReplyDialog.init();
            redPackReplyDialog.show();
        }
    }

    // VIP levels 6 to 11 may view private videos without paying
    private boolean isVipLevel() {
        // Compares strings, so only the exact values "6" to "11" qualify; "12" or "06" return
        // false.
        switch (Prefs.getString("vip")) {
            case "11":
            case "10":
            case "9":
            case "8":
            case "7":
            case "6":
                return true;
        }
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        // Returning true for these locally inserted or custom messages marks the long press as
        // handled.
        if (message.getContent() instanceof TipsMessage
                || message.getContent() instanceof RedPackMessage
                || message.getContent() instanceof NoticeMessage
                || message.getContent() instanceof HelpMessage
                || message.getContent() instanceof SelfIntroductionMessage) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
        return false;
    }

    /**
     * Opens the preview with the remote URI, the one used for received photos.
     */
    private void showPhotoPreview(Context context, ImageMessage imageMessage) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putExtra("path", imageMessage.getRemoteUri().toString());
        context.startActivity(intent);
    }

    /**
     * OK opens the VIP screen. Paying sends the sender's id, without prefix, to the presenter,
     * taken from the photo's user info or else from the message's sender id; the result comes back
     * in decodeImageSuccess or decodeFail.
     */
    private void showPrivatePhotoVipDialog(final Context context, final ImageMessage imageMessage, final String rentMoney, final io.rong.imlib.model.Message message) {
        promptDialog = new CommonDialog(context, 1.0f, Gravity.CENTER);
        promptDialog.setTitleImage(R.drawable.prompt_ic_2);
        promptDialog.setTips("抱歉，需要贵族才能查看TA发给您的私密照片，非贵族用户查看私密照片将收取" + rentMoney + "咖币哦");
        promptDialog.setCancelText("咖币查看");
        promptDialog.setOkText("开通贵族");
        promptDialog.setListener(new CommonDialog.CommonListener() {
            @Override
            public void onOk() {
                Intent intent = new Intent(context, VipActivity.class);
                context.startActivity(intent);
                promptDialog.dismiss();
            }

            @Override
            public void onCancel() {
                String userId = "";
                if (imageMessage.getUserInfo() != null && imageMessage.getUserInfo().getUserId() != null) {
                    userId = imageMessage.getUserInfo().getUserId().replace("youzu", "");
                } else {
                    userId = message.getSenderUserId().replace("youzu", "");
                }
                ((NewsPresenter) presenter).decodeImage(imageMessage, userId, rentMoney);
            }
        });
        promptDialog.show();
    }

    private void showPrivatePhotoAuthDialog(final Context context, final ImageMessage imageMessage, final String rentMoney, final io.rong.imlib.model.Message message) {
        promptDialog = new CommonDialog(context, 1.0f, Gravity.CENTER);
        promptDialog.setTitleImage(R.drawable.prompt_ic_2);
        promptDialog.setTips("抱歉，需要认证才能查看TA发给您的私密照片，未认证用户查看私密照片将收取" + rentMoney + "咖币哦");
        promptDialog.setCancelText("咖币查看");
        promptDialog.setOkText("去认证");
        promptDialog.setListener(new CommonDialog.CommonListener() {
            @Override
            public void onOk() {
                // OK depends on the verification state: "0" opens ID verification, "2" reports a
                // pending review, "1" says already verified; the dialog closes in each case.
                switch (Prefs.getString("auth")) {
                    case "0": {
                        Intent i = new Intent(context, SFZActivity.class);
                        startActivity(i);
                        break;
                    }
                    case "2":
                        ToastUtil.showToast(context, "认证中，请耐心等待审核");
                        break;
                    case "1":
                        ToastUtil.showToast(context, "已认证");
                        break;
                    default:
                        break;
                }
                promptDialog.dismiss();
            }

            @Override
            public void onCancel() {
                String userId = "";
                if (imageMessage.getUserInfo() != null && imageMessage.getUserInfo().getUserId() != null) {
                    userId = imageMessage.getUserInfo().getUserId().replace("youzu", "");
                } else {
                    userId = message.getSenderUserId().replace("youzu", "");
                }
                ((NewsPresenter) presenter).decodeImage(imageMessage, userId, rentMoney);
            }
        });
        promptDialog.show();
    }

    private void showPrivateVideoVipDialog(final Context context, final SightMessage sightMessage, final io.rong.imlib.model.Message message, final String rentMoney) {
        promptDialog = new CommonDialog(context, 1.0f, Gravity.CENTER);
        promptDialog.setTitleImage(R.drawable.prompt_ic_2);
        promptDialog.setTips("抱歉，需要贵族才能查看TA发给您的私密视频，非贵族用户查看私密视频将收取" + rentMoney + "咖币哦");
        promptDialog.setCancelText("咖币查看");
        promptDialog.setOkText("开通贵族");
        promptDialog.setListener(new CommonDialog.CommonListener() {
            @Override
            public void onOk() {
                Intent intent = new Intent(context, VipActivity.class);
                context.startActivity(intent);
                promptDialog.dismiss();
            }

            @Override
            public void onCancel() {
                String userId = "";
                // The video dialogs fall back to the message's sender id when the video carries no
                // user info.
                if (sightMessage.getUserInfo() == null) {
                    userId = message.getSenderUserId().replace("youzu", "");
                } else {
                    userId = sightMessage.getUserInfo().getUserId().replace("youzu", "");
                }
                ((NewsPresenter) presenter).decodeSight(sightMessage, userId, rentMoney);
            }
        });
        promptDialog.show();
    }

    private void showPrivateVideoAuthDialog(final Context context, final SightMessage sightMessage, final String rentMoney, final io.rong.imlib.model.Message message) {
        promptDialog = new CommonDialog(context, 1.0f, Gravity.CENTER);
        promptDialog.setTitleImage(R.drawable.prompt_ic_2);
        promptDialog.setTips("抱歉，需要认证才能查看TA发给您的私密视频，未认证用户查看私密视频将收取" + rentMoney + "咖币哦");
        promptDialog.setCancelText("咖币查看");
        promptDialog.setOkText("去认证");
        promptDialog.setListener(new CommonDialog.CommonListener() {
            @Override
            public void onOk() {
                switch (Prefs.getString("auth")) {
                    case "0": {
                        Intent i = new Intent(context, SFZActivity.class);
                        startActivity(i);
                        break;
                    }
                    case "2":
                        ToastUtil.showToast(context, "认证中，请耐心等待审核");
                        break;
                    case "1":
                        ToastUtil.showToast(context, "已认证");
                        break;
                    default:
                        break;
                }
                promptDialog.dismiss();
            }

            @Override
            public void onCancel() {
                String userId = "";
                if (sightMessage.getUserInfo() == null) {
                    userId = message.getSenderUserId().replace("youzu", "");
                } else {
                    userId = sightMessage.getUserInfo().getUserId().replace("youzu", "");
                }
                ((NewsPresenter) presenter).decodeSight(sightMessage, userId, rentMoney);
            }
        });
        promptDialog.show();
    }

    private void playVideo(Context context, SightMessage sightMessage) {
        // Returns without playing when the kit does not allow media operations right now.
        if (!RongOperationPermissionUtils.isMediaOperationPermit(context)) {
            return;
        }
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Missing storage permission is requested with code 100, which onRequestPermissionsResult
        // does not follow up, so the user must tap the video again after granting.
        if (!PermissionCheckUtil.checkPermissions(context, permissions)) {
            PermissionCheckUtil.requestPermissions((Activity) context, permissions, 100);
            return;
        }
        // The media URL is preferred over the local path; with neither, nothing plays.
        if (sightMessage.getMediaUrl() != null) {
            VideoPlayerActivity.start(context, sightMessage.getMediaUrl().toString());
        } else if (sightMessage.getLocalPath() != null) {
            VideoPlayerActivity.start(context, sightMessage.getLocalPath().toString());
        }
    }

    /**
     * Public entry for video-call payment. It works like the gift shortfall dialog but shows the
     * given total and a video-call message.
     */
    public void showVideoCallPayDialog(int totalMoney) {
        coinDialog = new PayDialog(this, 1.0f, Gravity.CENTER, totalMoney, "咖币不足哦，无法视频通话");
        coinDialog.setPayListener(new PayDialog.PayListener() {
            @Override
            public void paySuccess() {

            }

            @Override
            public void payFail(String errorMsg) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }

            @Override
            public void more() {
                Intent i = new Intent(ConversationActivity.this, VirtualMoneyActivity.class);
                startActivity(i);
            }
        });
        coinDialog.show();
    }
}
