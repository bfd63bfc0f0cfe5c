/*
 * Shows one post's pictures in a full-screen pager, with the poster's avatar, follow, ask, gift
 * and chat buttons. The post arrives as a sticky EventBus event handled by getItem, which fills
 * the header and text, builds the picture adapter and starts a self-reposting runnable that
 * advances the page every 5000 ms. The target user id comes from the "touserid" extra that start
 * sets, is read once in updateButtonVisibility, and is used by every action button. Follow,
 * unfollow, gift loading and gift sending are requests to GiftPresenter, and the GiftView methods
 * showGift, showGiftSent and showError update the screen or send an IM gift message.
 */
package com.syrevan.xianka.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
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
import com.syrevan.xianka.ui.home.adapter.PicGalleryAdapter;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.news.AskActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.CircleImageView;
import com.syrevan.xianka.wdiget.viewpager.NoScrollViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态图片浏览
 */
public class PicGalleryActivity extends BaseActivity implements View.OnClickListener, GiftView {
    private NoScrollViewPager galleryPager;
    private ImageView backButton;
    private CircleImageView headerImage;
    private ImageView followImage;
    private ImageView questionImage;
    private ImageView giftImage;
    private ImageView chatImage;
    private TextView contentText;

    private List<String> picUrls;
    private RequestOptions requestOptions;

    /**
     * Any value other than "0" shows the followed icon; getItem and showGiftSent set it, and
     * onClick reads it to choose follow or unfollow.
     */
    private String followState = "0"; // 关注状态，默认为未关注
    /**
     * Set only in updateButtonVisibility from the intent; it stays null when the extra is absent,
     * and the gift and chat clicks then return early.
     */
    private String toUserId;
    private PayDialog coinDialog;
    private GiftDialog giftDialog;
    private List<GiftBean> giftList;

    /**
     * Changed only by autoScrollRunnable (increment, or reset to 0 on an exception); manual swipes
     * do not change it, and onPageScrollStateChanged uses it to find the page whose animation to
     * clear.
     */
    private int currentPage = 0;
    private Handler handler = new Handler();
    private PicGalleryAdapter adapter;
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                try {
                    // Advances one page per tick: with three pictures, after 5, 10 and 15 seconds
                    // currentPage is 1, 2 and 3. If setCurrentItem throws, the counter restarts at
                    // 0.
                    currentPage++;
                    galleryPager.setCurrentItem(currentPage);
                } catch (Exception e) {
                    currentPage = 0;
                }
            }
            // Reposts itself whether or not an adapter exists, so the loop runs until
            // removeCallbacksAndMessages is called in getItem or onDestroy.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected Presenter createPresenter() {
        // onClick casts presenter to GiftPresenter, which holds because this returns the
        // GiftPresenter made by newPresenter.
        return newPresenter();
    }

    /**
     * The id goes under the "touserid" key that updateButtonVisibility reads back; a null or empty
     * id hides the gift button.
     */
    public static void start(Context context, String touserid) {
        Intent intent = new Intent(context, PicGalleryActivity.class);
        intent.putExtra("touserid", touserid);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        bindViews();
        // Registration comes after bindViews because a sticky post already published may be
        // delivered to getItem as soon as this registers, and getItem needs the bound views and
        // requestOptions.
        EventBus.getDefault().register(this);
        updateButtonVisibility();
    }

    /**
     * Sticky, so a post published before this activity opened still reaches it; main-thread mode
     * because it touches views. A null bean leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getItem(DynamicBeanResponse.DynamicBean bean) {
        if (bean != null) {
            // 加载用户头像
            Glide.with(this).load(bean.getUserinfo().getIcon()).apply(requestOptions).into(headerImage);
            // 更新关注状态
            followState = bean.getIsfollow();
            if (followState.equals("0")) {
                followImage.setImageResource(R.drawable.find_ic_focus);
            } else {
                followImage.setImageResource(R.drawable.find_ic_focused);
            }
            // 加载游戏按钮
            DynamicBeanResponse.DynamicBean.SkillinfoBean skillInfoBean = bean.getSkillinfo();
            // Uses the skill's game icon when there is one, otherwise the default news icon.
            if (skillInfoBean != null && skillInfoBean.getGameicon() != null) {
                Glide.with(this).load(skillInfoBean.getGameicon()).apply(requestOptions).into(chatImage);
            } else {
                chatImage.setImageResource(R.drawable.find_ic_news);
            }
            // 加载内容
            String topic = bean.getTopic();
            String title = bean.getTitle();
            if (!AppUtils.isEmptyString(topic)) {
                // Only the topic part is coloured: topic "#abc" and title "hello" give "#abchello"
                // with characters 0 to 4 in the fixed colour.
                SpannableString spannableString = new SpannableString(topic + title);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
                spannableString.setSpan(colorSpan, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                contentText.setText(spannableString);
            } else {
                contentText.setText(title);
            }
            // Each contentinfo entry adds its original URL in order; the new adapter replaces any
            // earlier one.
            picUrls = new ArrayList<>();
            for (DynamicBeanResponse.DynamicBean.ContentinfoBean info : bean.getContentinfo()) {
                picUrls.add(info.getOriginal());
            }
            adapter = new PicGalleryAdapter(this, picUrls);
            galleryPager.setAdapter(adapter);
            // Clears any earlier auto-scroll before posting again, so a repeated delivery does not
            // run two loops; a single picture gets no auto-scroll.
            handler.removeCallbacksAndMessages(null);
            if (picUrls.size() > 1) {
                handler.postDelayed(autoScrollRunnable, 5000);
            }
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    List<View> views = adapter.getViews();
                    // The position is taken modulo the view count, e.g. position 4 with 3 views
                    // uses view 1. That page's image then zooms from 1.0 to 1.3 about its centre
                    // over 5000 ms, restarting indefinitely.
                    View view = views.get(position % views.size());
                    if(view!=null){
                        View imageView = view.findViewById(R.id.iv);
                        if(imageView!=null){
                            Animation animation = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f, Animation.RELATIVE_TO_SELF,0.5f,
                                    Animation.RELATIVE_TO_SELF,0.5f);
                            animation.setDuration(5000);
                            animation.setRepeatCount(Animation.INFINITE);
                            imageView.startAnimation(animation);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; the view is found from
                    // currentPage modulo the view count, not from the last selected position.
                    if(state == 1){//开始拖动时清除当前页动画
                        List<View> views = adapter.getViews();
                        View view = views.get(currentPage % views.size());
                        if(view!=null){
                            View imageView = view.findViewById(R.id.iv);
                            if(imageView!=null){
                                imageView.clearAnimation();
                            }
                        }
                    }
                }
            });
            galleryPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onStop() {
        // Registration happens in initView but ends here, so events published after the activity
        // stops are not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void updateButtonVisibility() {
        toUserId = getIntent().getStringExtra("touserid");
        // An empty or missing target hides only the gift button; when the target equals the id
        // stored under "userid" in Prefs, all five action buttons are hidden, leaving back and the
        // text.
        if (!AppUtils.isEmptyString(toUserId)) {
            giftImage.setVisibility(View.VISIBLE);
            if (toUserId.equals(Prefs.getString("userid"))) {
                headerImage.setVisibility(View.GONE);
                followImage.setVisibility(View.GONE);
                questionImage.setVisibility(View.GONE);
                giftImage.setVisibility(View.GONE);
                chatImage.setVisibility(View.GONE);
            }
        } else {
            giftImage.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        galleryPager = findViewById(R.id.gallery);
        backButton = findViewById(R.id.iv_back);
        headerImage = findViewById(R.id.iv_header);
        followImage = findViewById(R.id.iv_follow);
        questionImage = findViewById(R.id.iv_question);
        giftImage = findViewById(R.id.iv_gift);
        chatImage = findViewById(R.id.iv_chat);
        contentText = findViewById(R.id.tv_content);

        backButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        followImage.setOnClickListener(this);
        questionImage.setOnClickListener(this);
        giftImage.setOnClickListener(this);
        chatImage.setOnClickListener(this);

        // Shared by the avatar and game icon loads in getItem: the default circle drawable as
        // placeholder and on error, with a circle crop.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    protected GiftPresenter newPresenter() {
        return new GiftPresenter();
    }

    @Override
    public void showGift(GiftBean bean) {
        ToastUtil.showToast(this, "打赏成功");

        // Builds the IM payload from the gift with a fixed count of "1" and the current time in
        // milliseconds as a string, then sends it into the private conversation whose id is
        // toUserId prefixed with "youzu", the same id the chat button opens.
        GiftMessage giftMessage = GiftMessage.obtain(bean.getGiftid(), bean.getTitle(), bean.getPrice(),
                "1", bean.getPicurl(), System.currentTimeMillis() + "");
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                "youzu" + toUserId,
                giftMessage,
                "收到礼物" + bean.getTitle(),
                null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // Only a blacklist rejection gets the delivered-but-refused toast; every
                        // other error shows its code.
                        if (errorCode != RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {// 拒绝接收
                            ToastUtil.showToast(PicGalleryActivity.this, "发送失败:" + errorCode);
                        } else {
                            ToastUtil.showToast(PicGalleryActivity.this, "礼物已送达，消息被拒收");
                        }
                    }
                });
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void showGiftSent(String state) {
        // Broadcasts the "follow" action, then stores the new state and switches the icon by the
        // same rule as getItem.
        BroadcastManager.getInstance(this).sendAction("follow");
        followState = state;
        if (followState.equals("0")) {
            followImage.setImageResource(R.drawable.find_ic_focus);
        } else {
            followImage.setImageResource(R.drawable.find_ic_focused);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending auto-scroll tick so it does not touch a destroyed pager, and dismisses
        // open dialogs so their windows do not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        if (autoScrollRunnable != null) {
            autoScrollRunnable = null;
        }
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if (coinDialog != null && coinDialog.isShowing()) {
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
            // Header, question and chat each open another screen and then finish this one, so back
            // does not return to the gallery.
            case R.id.iv_header:
                PersonActivity.start(PicGalleryActivity.this, toUserId);
                finish();
                break;
            case R.id.iv_follow:
                // Not followed ("0") asks the presenter to follow; any other state asks it to
                // unfollow.
                if (followState.equals("0")) {
                    ((GiftPresenter) presenter).followUser(toUserId);
                } else {
                    ((GiftPresenter) presenter).unfollowUser(toUserId);
                }
                break;
            case R.id.iv_question:
                AskActivity.start(PicGalleryActivity.this, toUserId);
                finish();
                break;
            case R.id.iv_gift:
                if (toUserId == null) {
                    return;
                }
                // Gifts are read from the cache under "cache_giftlist" and shuffled, so the order
                // differs on each opening. If the cache is missing or empty, the presenter is
                // asked to load gifts and no dialog opens on this tap.
                giftList = CacheManager.getInstance(this).get("cache_giftlist", new TypeToken<List<GiftBean>>() {
                }.getType());
                if (giftList != null && giftList.size() > 0) {
                    Collections.shuffle(giftList);
                    giftDialog = new GiftDialog(this, 1.0f, Gravity.BOTTOM, giftList);
                    giftDialog.init();
                    giftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                        @Override
                        public void send(GiftBean bean) {
                            // Balance is the float under "rent_money", 0 if unset. E.g. balance
                            // 3.5 against price "5.8" opens the pay dialog, while 6.0 sends the
                            // gift; a price that is not a number makes parseFloat throw.
                            float balance = Prefs.getFloat("rent_money", 0f);
                            if (balance < Float.parseFloat(bean.getPrice())) {
                                giftDialog.dismiss();
                                // The price may have a decimal part; it is truncated to a whole
                                // number for the pay dialog, as in VideoPlayerActivity.
                                coinDialog = new PayDialog(PicGalleryActivity.this, 1.0f, Gravity.CENTER, (int) Float.parseFloat(bean.getPrice()), "咖币不足无法送礼");
                                coinDialog.show();
                            } else {
                                ((GiftPresenter) presenter).sendGift(toUserId, bean);
                                giftDialog.dismiss();
                            }
                        }

                        @Override
                        public void recharge() {
                            // Recharge opens VirtualMoneyActivity and closes the gift dialog; this
                            // activity stays open.
                            Intent intent = new Intent(PicGalleryActivity.this, VirtualMoneyActivity.class);
                            startActivity(intent);
                            giftDialog.dismiss();
                        }
                    });
                    giftDialog.show();
                } else {
                    ((GiftPresenter) presenter).loadGifts();
                }
                break;
            case R.id.iv_chat:
                if (toUserId == null) {
                    return;
                }
                // Chatting with oneself is refused with a toast; otherwise a private chat opens
                // with the "youzu"-prefixed id and this activity finishes.
                if (toUserId.equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(this, "不能咨询自己哟~");
                    return;
                }
                RongIM.getInstance().startPrivateChat(this, "youzu" + toUserId, "");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout whose view ids bindViews looks up.
        return R.layout.activity_pic_gallery;
    }
}
