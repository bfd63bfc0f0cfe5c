/*
 * Plays one video full screen from the "path" extra, with buttons for following, asking, gifting
 * and chatting with its author. The author's data arrives as a sticky DynamicBean on the main
 * thread in getItem, which sets userId and followStatus for the click handlers. Because EventBus
 * delivers a sticky event while register runs, initView wires the views before registering and
 * only then sets the video source. Button actions go to GiftPresenter, and its results come back
 * through the GiftView methods: showGift sends a gift message over RongIMClient and showGiftSent
 * redraws the follow icon.
 */
package com.syrevan.xianka.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.ui.find.presenter.GiftPresenter;
import com.syrevan.xianka.ui.find.view.GiftView;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.news.AskActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.sight.player.EasyVideoCallback;
import io.rong.sight.player.EasyVideoPlayer;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener,GiftView {

    private EasyVideoPlayer videoPlayer;

    private ImageView followButton;
    private ImageView questionButton;
    private ImageView backButton;
    private ImageView giftButton;
    private ImageView chatButton;

    private ProgressBar progressBar;
    private CircleImageView headerImage;
    private TextView contentText;

    /**
     * userId and followStatus stay null until a bean arrives, and the chat, follow and gift
     * handlers return early while they are null.
     */
    private String videoPath;
    private String userId;
    private String followStatus;
    private List<GiftBean> giftList;
    private GiftDialog giftDialog;
    private PayDialog coinDialog;
    /**
     * Circle-cropped with a default avatar as placeholder and error image. It is built at the end
     * of initViews, before registration, so getItem can use it.
     */
    private RequestOptions requestOptions;

    /**
     * Opens the player for the given video path or URI string.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Order matters: views first, then register, which may at once call getItem with a sticky
     * bean, then the video source.
     */
    @Override
    protected void initView() {
        initViews();
        EventBus.getDefault().register(this);
        loadVideo();
    }

    /**
     * For the current user's own video it hides the avatar and every action button except back.
     * The chat button shows the game icon from skill info when there is one, and otherwise the
     * chat icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getItem(DynamicBeanResponse.DynamicBean bean) {
        if(bean != null) {
            userId = bean.getUserinfo().getUserid();
            if(userId.equals(Prefs.getString("userid"))){
                headerImage.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                questionButton.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
            }
            Glide.with(this).
                    load(bean.getUserinfo().getIcon()).apply(requestOptions).into(headerImage);

            // "0" means not followed and any other value means followed; the value must not be
            // null.
            followStatus = bean.getIsfollow();
            if(followStatus.equals("0")) {
                followButton.setImageResource(R.drawable.find_ic_focus);
            } else {
                followButton.setImageResource(R.drawable.find_ic_focused);
            }

            DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo = bean.getSkillinfo();
            if(skillinfo != null && skillinfo.getGameicon() != null) {
                Glide.with(this).load(skillinfo.getGameicon()).apply(requestOptions).into(chatButton);
            } else {
                chatButton.setImageResource(R.drawable.find_ic_news);
            }

            String topic = bean.getTopic();
            String title = bean.getTitle();

            // Colours only the topic prefix: with a topic of 5 characters, characters 0 to 4 turn
            // pink and the title follows in the default colour.
            if (!AppUtils.isEmptyString(topic)) {
                SpannableString ss = new SpannableString(topic+title);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0D5A")),
                        0,topic.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentText.setText(ss);
            }else
                contentText.setText(title);
        }
    }

    /**
     * Matches the register call made in initView.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A null or empty path leaves the player without a source.
     */
    private void loadVideo() {
        videoPath = getIntent().getStringExtra("path");
        if(!AppUtils.isEmptyString(videoPath)) {
            LogUtil.log("videopath: " + videoPath);
            videoPlayer.setSource(Uri.parse(videoPath));
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        videoPlayer = findViewById(R.id.playerView);
        progressBar = findViewById(R.id.pb);
        giftButton = findViewById(R.id.iv_gift);
        headerImage = findViewById(R.id.iv_header);
        followButton = findViewById(R.id.iv_follow);
        questionButton = findViewById(R.id.iv_question);
        chatButton = findViewById(R.id.iv_chat);
        contentText = findViewById(R.id.tv_content);

        backButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        videoPlayer.setCallback(new EasyVideoCallback() {
            @Override
            public void onStarted(EasyVideoPlayer player) {
            }

            // Pauses only when the player reports it is playing.
            @Override
            public void onPaused(EasyVideoPlayer player) {
                // 播放器正在播放则暂停
                if (player.isPlaying()) {
                    player.pause();
                }
            }

            @Override
            public void onPreparing(EasyVideoPlayer player) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    // 显示loading progress
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPrepared(EasyVideoPlayer player) {
                if (progressBar.getVisibility() != View.GONE) {
                    // 取消loading progress
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBuffering(int percent) {}

            @Override
            public void onError(EasyVideoPlayer player, Exception e) {
            }

            @Override
            public void onCompletion(EasyVideoPlayer player) {
            }

            // Closing the player releases it and ends the activity.
            @Override
            public void onClose() {
                videoPlayer.pause();
                videoPlayer.release();
                finish();
            }

            @Override
            public void onSightListRequest() {}
        });

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    protected GiftPresenter newPresenter() {
        return new GiftPresenter();
    }

    /**
     * Confirms the gift, then sends a GiftMessage with quantity "1" to the author's private
     * conversation.
     */
    @Override
    public void showGift(GiftBean gift) {
        ToastUtil.showToast(this,"打赏成功");

        GiftMessage giftMessage = GiftMessage.
                obtain(gift.getGiftid(), gift.getTitle(), gift.getPrice(), "1", gift.getPicurl(),
                        ""+System.currentTimeMillis());
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "youzu"+userId,
                        giftMessage, "收到礼物"+gift.getTitle(), null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {}

                    @Override
                    public void onSuccess(Message message) {}

                    // A blacklist rejection is reported as gift delivered but message refused; any
                    // other code is shown in the toast.
                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if(errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST){
                            ToastUtil.showToast(VideoPlayerActivity.this,"礼物已送达，消息被拒收");
                        }else
                            ToastUtil.showToast(VideoPlayerActivity.this,"发送失败:"+errorCode);
                    }
                });
    }

    @Override
    public void showError(String err) {
        ToastUtil.showToast(this,err);
    }

    /**
     * Stores the given status as followStatus, redraws the follow icon with the same "0" rule as
     * getItem, and broadcasts "follow".
     */
    @Override
    public void showGiftSent(String status) {
        BroadcastManager.getInstance(this).sendAction("follow");
        followStatus = status;
        if(followStatus.equals("0")) {
            followButton.setImageResource(R.drawable.find_ic_focus);
        } else {
            followButton.setImageResource(R.drawable.find_ic_focused);
        }
    }

    /**
     * Pauses and releases the player, and dismisses any dialogs still showing.
     */
    @Override
    protected void onDestroy() {
        if(videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
            videoPlayer.release();
        }

        if(giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }

        if(coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Chatting with oneself is refused; otherwise a private chat opens with "youzu" plus
            // the author id and this screen closes.
            case R.id.iv_chat:
                if(userId == null) return;
                if(userId.equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(this, "不能咨询自己哟~");
                    break;
                }

                RongIM.getInstance().startPrivateChat(this, "youzu"+userId, "");
                finish();
                break;
            case R.id.iv_follow:
                // Toggles the follow state through the presenter, and the new state comes back in
                // showGiftSent.
                if(followStatus == null) return;
                if(followStatus.equals("0")) {
                    ((GiftPresenter)presenter).followUser(userId);
                } else {
                    ((GiftPresenter)presenter).unfollowUser(userId);
                }
                break;
            case R.id.iv_gift:
                if(userId == null) return;
                giftList = CacheManager.getInstance(this).
                        get("cache_giftlist", new TypeToken<List<GiftBean>>(){}.getType());
                // With a cached gift list the picker opens in shuffled order; otherwise the
                // presenter is only asked to load gifts, and the user must tap again.
                if(giftList != null && giftList.size() > 0){
                    Collections.shuffle(giftList);
                    giftDialog = new GiftDialog(this, 1.0f, Gravity.BOTTOM, giftList);
                    giftDialog.init();
                    giftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {}
                    });
                    giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                        @Override
                        public void send(GiftBean gift) {
                            // Checks the cached balance against one gift's price: balance 3 and
                            // price "5" opens a top-up dialog for 5. The balance itself is not
                            // changed here.
                            float money = Prefs.getFloat("rent_money",0);
                            if(money < Float.parseFloat(gift.getPrice())){//用户账户余额不足
                                giftDialog.dismiss();
                                coinDialog = new PayDialog(VideoPlayerActivity.this,1.0f,
                                        Gravity.CENTER, (int) Float.parseFloat(gift.getPrice()),"咖币不足无法送礼");
                                coinDialog.show();
                            }else{
                                ((GiftPresenter)presenter).sendGift(userId,gift);
                                giftDialog.dismiss();
                            }

                        }

                        @Override
                        public void recharge() {
                            Intent intent = new Intent(VideoPlayerActivity.this, VirtualMoneyActivity.class);
                            startActivity(intent);
                            giftDialog.dismiss();
                        }
                    });
                    giftDialog.show();
                } else {
                    ((GiftPresenter)presenter).loadGifts();
                }
                break;
            // Opens the author's profile, even when userId is still null, and closes the player.
            case R.id.iv_header:
                PersonActivity.start(this, userId);
                finish();
                break;
            // Opens the question screen for the author and closes the player.
            case R.id.iv_question:
                AskActivity.start(this,userId);
                finish();
                break;
        }
    }
}
