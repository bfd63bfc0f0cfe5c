/*
 * Shows a user's profile page: a square, swipeable banner holding an optional video followed by
 * photos, a collapsing header whose compact toolbar fades in as the app bar scrolls up, and four
 * tabbed fragments. initView reads the user id from the launching intent, builds and wires the
 * views, then asks the PersonPresenter for the user info and the photos. The presenter answers
 * through the overridden show callbacks, which fill the views and update the shared fields
 * isFollowed, nickname, userInfo and banners. Whether the id matches the signed-in user decides if
 * the edit button or the follow and chat buttons appear. Banner videos start when a swipe settles
 * and stop when scrolling begins or the activity stops, and the isVideoPlaying flag records which
 * state applies.
 */
package com.syrevan.xianka.ui.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.BannerTypeBean;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.BaseFragmentPagerAdapter;
import com.syrevan.xianka.common.base.ColorFlipSizeTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.person.presenter.PersonPresenter;
import com.syrevan.xianka.ui.person.adapter.PagerIndicatorDecoration;
import com.syrevan.xianka.ui.person.adapter.TopBannerAdapter;
import com.syrevan.xianka.ui.person.view.GiftView;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.AutoMarqueeTextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Serves as the view for PersonPresenter and as the click listener for every header and toolbar
 * button bound in bindListeners.
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener, GiftView {

    /**
     * Request code compared in onRequestPermissionsResult; results for any other code are ignored
     * there, apart from the denial alert.
     */
    private int authRequestCode = 101;

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView topBanner;
    private RelativeLayout describeLayout;
    private AutoMarqueeTextView nameText;
    private LinearLayout numLayout;
    private TextView fansText;
    private TextView onlineTimeText;
    private TextView orderNumText;
    private TextView introText;
    private TextView followButton;
    private TextView chatButton;
    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView backBlackButton;
    private ImageView barHeaderImage;
    private LinearLayout barInfoLayout;
    private AutoMarqueeTextView barNameText;
    private TextView barOnlineText;
    private ImageView moreButton;
    private ImageView moreBlackButton;
    private TextView barFollowButton;
    private TextView barChatButton;
    private View titleLine;
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private View bottomLine;
    private TextView editButton;

    private String userId;
    private String nickname;
    /**
     * Set once in initView and read only while the views are built, to pick the edit controls or
     * the follow and chat controls.
     */
    private boolean isSelf = false;
    private LinearLayoutManager layoutManager;
    /**
     * Single flag for the whole banner rather than per item, so at most one video is tracked as
     * playing; playVideo sets it, while stopVideo and onStop clear it.
     */
    private boolean isVideoPlaying = false;
    /**
     * Same list instance handed to TopBannerAdapter, so click and scroll handlers index it with
     * adapter positions; showPhotos appends the video (type 2) before the photos (type 1).
     */
    private List<BannerTypeBean> banners = new ArrayList<>();
    private List<BaseFragment> fragments;
    private List<String> titles;
    private PersonInfoFragment infoFragment;
    private PersonDynamicFragment dynamicFragment;
    private PersonSkillFragment skillFragment;
    private PersonEvaluateFragment evaluateFragment;
    private TopBannerAdapter bannerAdapter;
    /**
     * Set from the server's answer in showUserInfo and showFollowStatus, never from the tap
     * itself.
     */
    private boolean isFollowed = false;
    private ShareDialog shareDialog;
    /**
     * Stays null until showUserInfo succeeds; banner clicks are ignored and showMessage shows the
     * empty state while it is null.
     */
    private UserinfoResponse.UserinfoBean userInfo;
    private PayDialog coinDialog;
    private GiftDialog giftDialog;

    /**
     * The "userid" extra written here is the one initView reads back, so any other launcher must
     * use the same key.
     */
    public static void start(Context mContext, String uid) {
        Intent intent = new Intent(mContext, PersonActivity.class);
        intent.putExtra("userid", uid);
        mContext.startActivity(intent);
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        userId = getIntent().getStringExtra("userid");
        // Compared with the id saved in Prefs under "userid"; a launch without the extra makes
        // userId null and this call fails.
        isSelf = userId.equals(Prefs.getString("userid"));
        initViews();
        // Runs after initViews because the presenter callbacks write into the adapter and text
        // views created there.
        loadData();
    }

    /**
     * Both requests are sent back to back; their answers arrive separately through showUserInfo
     * and showPhotos, in either order.
     */
    private void loadData() {
        ((PersonPresenter) presenter).loadUserInfo(userId);
        ((PersonPresenter) presenter).loadPhotos(userId);
    }

    private void initViews() {
        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        topBanner = findViewById(R.id.top_banner);
        describeLayout = findViewById(R.id.rl_describe);
        nameText = findViewById(R.id.tv_name);
        numLayout = findViewById(R.id.ll_num);
        fansText = findViewById(R.id.tv_fans_num);
        onlineTimeText = findViewById(R.id.tv_online_time);
        orderNumText = findViewById(R.id.tv_order_num);
        introText = findViewById(R.id.tv_introduce);
        followButton = findViewById(R.id.tv_follow);
        chatButton = findViewById(R.id.tv_chat);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        backBlackButton = findViewById(R.id.iv_back_black);
        barHeaderImage = findViewById(R.id.iv_bar_header);
        barInfoLayout = findViewById(R.id.ll_bar_info);
        barNameText = findViewById(R.id.tv_bar_name);
        barOnlineText = findViewById(R.id.tv_bar_online);
        moreButton = findViewById(R.id.iv_more);
        moreBlackButton = findViewById(R.id.iv_more_black);
        barFollowButton = findViewById(R.id.tv_bar_follow);
        barChatButton = findViewById(R.id.tv_bar_chat);
        titleLine = findViewById(R.id.title_line);
        tabIndicator = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewpager);
        bottomLine = findViewById(R.id.bottom_line);
        editButton = findViewById(R.id.tv_edit);

        initToolbar();
        ViewGroup.LayoutParams layoutParams = topBanner.getLayoutParams();
        // Sets the banner height to the screen width, making each page square.
        layoutParams.height = AppUtils.getScreenWidth(this);
        topBanner.setLayoutParams(layoutParams);

        bindListeners();

        // On the user's own profile the follow and chat buttons are hidden in both the header and
        // the collapsed toolbar, and only edit shows.
        if (isSelf) {
            editButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            barFollowButton.setVisibility(View.GONE);
            barChatButton.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            barFollowButton.setVisibility(View.VISIBLE);
            barChatButton.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        topBanner.setLayoutManager(layoutManager);
        // PagerSnapHelper makes the horizontal list stop on whole items, one per swipe, so "last
        // completely visible" in the scroll listener is the page the user landed on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(topBanner);
        bannerAdapter = new TopBannerAdapter(this, banners);
        topBanner.setAdapter(bannerAdapter);
        bannerAdapter.setOnItemClickListener(new TopBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks are ignored until the user info has loaded, even when banner items are
                // already shown.
                if (userInfo == null) return;
                BannerTypeBean typeBean = banners.get(position);
                int type = typeBean.getType();
                // Type 1 opens the photo full screen; type 2 toggles playback of the tapped video;
                // other types do nothing.
                if (type == 1) {
                    ShowPhotoActivity.start(PersonActivity.this, typeBean.getUrl());
                } else if (type == 2) {
                    if (isVideoPlaying) {
                        stopVideo(position);
                    } else {
                        playVideo(position);
                    }
                }
            }
        });

        // Titles and fragments are added in the same order, so title i labels page i.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add("资料");
        titles.add("动态");
        titles.add("大咖");
        titles.add("评论");
        infoFragment = PersonInfoFragment.newInstance(userId);
        dynamicFragment = PersonDynamicFragment.newInstance(userId);
        skillFragment = PersonSkillFragment.newInstance(userId);
        evaluateFragment = PersonEvaluateFragment.newInstance(userId);
        fragments.add(infoFragment);
        fragments.add(dynamicFragment);
        fragments.add(skillFragment);
        fragments.add(evaluateFragment);
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // A limit of 4 with four pages keeps every tab alive while switching, so none is rebuilt
        // or reloads its data.
        viewPager.setOffscreenPageLimit(4);
        initNavigator();
    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // The title adapter gets the ViewPager so a tab tap can switch pages, and
        // ViewPagerHelper.bind below feeds page scrolls back to the indicator.
        commonNavigator.setAdapter(new ColorFlipSizeTitleAdapter(titles, viewPager));
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only when every requested permission is granted is the stored "auth" value consulted.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            if (requestCode == authRequestCode) {
                String authStatus = Prefs.getString("auth");
                // "0" opens the identity page, "1" and "2" only show a toast, and any other value
                // does nothing.
                switch (authStatus) {
                    case "0":
                        startActivity(new Intent(this, SFZActivity.class));
                        break;
                    case "1":
                        ToastUtil.showToast(this, "已认证");
                        break;
                    case "2":
                        ToastUtil.showToast(this, "认证中，请耐心等待审核");
                        break;
                    default:
                        break;
                }
            }
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, "不开启权限无法正常使用");
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        backBlackButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        moreBlackButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        barFollowButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        barChatButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // Both distances are converted from dp so the fade starts and ends at the same visual
        // point on every screen density.
        final int topHeight = DensityUtil.dpToPx(287);
        final int halfAppBarHeight = DensityUtil.dpToPx(95);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the app bar is fully expanded and grows negative as
                // it collapses, so its absolute value is how far it has scrolled.
                int offset = Math.abs(verticalOffset);
                // Stays negative through the first 287dp of scroll, so the compact toolbar starts
                // to fade in only after that point.
                int currentOffset = offset - topHeight;
                // Resets everything when fully expanded; offsets between zero and 287dp fall
                // through both branches and leave the views as they were last set.
                if (verticalOffset == 0) {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    backBlackButton.setAlpha(0f);
                    moreBlackButton.setAlpha(0f);
                    barFollowButton.setAlpha(0f);
                    barChatButton.setAlpha(0f);
                    barInfoLayout.setAlpha(0f);
                    barHeaderImage.setAlpha(0f);
                    titleLine.setAlpha(0f);
                    describeLayout.setAlpha(1);
                    chatButton.setScaleX(1f);
                    chatButton.setScaleY(1f);
                    followButton.setScaleX(1f);
                    followButton.setScaleY(1f);
                } else if (currentOffset >= 0) {
                    // The toolbar background is white with its alpha scaled by the same ratio, so
                    // it fades in together with the compact buttons.
                    toolbar.setBackgroundColor(blendColor(Color.WHITE, currentOffset * 1f / halfAppBarHeight));
                    backBlackButton.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    moreBlackButton.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    barFollowButton.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    barChatButton.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    barInfoLayout.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    barHeaderImage.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    titleLine.setAlpha(currentOffset * 1f / halfAppBarHeight);
                    // The large header text and buttons fade and shrink by the complement of that
                    // ratio, trading places with the compact toolbar.
                    describeLayout.setAlpha((halfAppBarHeight - currentOffset) * 1f / halfAppBarHeight);
                    chatButton.setScaleX((halfAppBarHeight - currentOffset) * 1f / halfAppBarHeight);
                    chatButton.setScaleY((halfAppBarHeight - currentOffset) * 1f / halfAppBarHeight);
                    followButton.setScaleX((halfAppBarHeight - currentOffset) * 1f / halfAppBarHeight);
                    followButton.setScaleY((halfAppBarHeight - currentOffset) * 1f / halfAppBarHeight);
                }
            }
        });

        topBanner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Asked only once scrolling is idle, when the snap has finished; NO_POSITION
                    // means no item is fully on screen.
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A settled video page starts automatically; a photo page does nothing.
                    if (banners.get(lastVisibleItemPosition).getType() == 2 && !isVideoPlaying) {
                        playVideo(lastVisibleItemPosition);
                    }
                } else {
                    // Any drag or settle begins by stopping the playing video, which is found
                    // through the page that is still fully visible.
                    if (isVideoPlaying) {
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (banners.get(lastVisibleItemPosition).getType() == 2) {
                            stopVideo(lastVisibleItemPosition);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Keeps red, green and blue and scales only alpha: blendColor(Color.WHITE, 0.49f) gives alpha
     * 255 × 0.49 = 124.95, cast down to 124, with RGB 255, 255, 255.
     */
    public int blendColor(int color, float ratio) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = (int) (Color.alpha(color) * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * Clears both titles so the toolbar only shows its custom layout views.
     */
    private void initToolbar() {
        toolbar.setTitle("");
        collapsingToolbar.setTitle("");
        // getSupportActionBar returns the toolbar just installed, so the next calls cannot get
        // null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Factory used by createPresenter; every (PersonPresenter) cast in this class relies on it
     * returning that type.
     */
    protected PersonPresenter newPresenter() {
        return new PersonPresenter();
    }

    private void stopVideo(int lastVisibleItemPosition) {
        // -1 equals RecyclerView.NO_POSITION, the value the layout manager returns when no item
        // qualifies.
        if (lastVisibleItemPosition == -1) {
            return;
        }
        if (layoutManager != null) {
            // Returns null when the holder at that position is not laid out, and then nothing
            // changes, the flag included.
            RecyclerView.ViewHolder viewHolder = topBanner.findViewHolderForLayoutPosition(lastVisibleItemPosition);
            if (viewHolder != null && viewHolder instanceof TopBannerAdapter.VideoViewHolder) {
                TopBannerAdapter.VideoViewHolder videoViewHolder = (TopBannerAdapter.VideoViewHolder) viewHolder;
                videoViewHolder.videoView.stopPlayback();
                videoViewHolder.coverLayout.setVisibility(View.VISIBLE);
                // Showing the cover again hides the stopped video frame until the next playVideo.
                isVideoPlaying = false;
            }
        }
    }

    private void playVideo(int lastVisibleItemPosition) {
        if (lastVisibleItemPosition == -1) {
            return;
        }
        // Cast before any type check, so this assumes the caller has already seen that the
        // position holds a video item.
        TopBannerAdapter.VideoViewHolder videoViewHolder = (TopBannerAdapter.VideoViewHolder) topBanner.findViewHolderForLayoutPosition(lastVisibleItemPosition);
        BannerTypeBean videoBeanFinal = banners.get(lastVisibleItemPosition);
        // Skips an already playing video, so a repeat call does not restart it.
        if (videoViewHolder != null && !videoViewHolder.videoView.isPlaying()) {
            videoViewHolder.coverLayout.setVisibility(View.INVISIBLE);
            videoViewHolder.videoView.setVideoPath(videoBeanFinal.getUrl());
            videoViewHolder.videoView.setLooping(true);
            // Preparation is asynchronous, and the flag is set at once rather than when playback
            // begins; setLooping above makes the clip repeat.
            videoViewHolder.videoView.prepareAsync();
            isVideoPlaying = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (layoutManager != null) {
            // Uses the last visible, not last completely visible, position, so a video that is
            // only partly on screen is still stopped when the activity leaves the foreground.
            RecyclerView.ViewHolder viewHolder = topBanner.findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition());
            if (viewHolder != null && viewHolder instanceof TopBannerAdapter.VideoViewHolder) {
                TopBannerAdapter.VideoViewHolder videoViewHolder = (TopBannerAdapter.VideoViewHolder) viewHolder;
                videoViewHolder.videoView.stopPlayback();
                videoViewHolder.coverLayout.setVisibility(View.VISIBLE);
                isVideoPlaying = false;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_person;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_black:
                this.finish();
                break;
            case R.id.iv_more:
            case R.id.iv_more_black:
                // The more buttons toggle: a showing share dialog closes, otherwise share data is
                // requested and showShare opens the dialog.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    ((PersonPresenter) presenter).shareProfile(userId);
                }
                break;
            case R.id.tv_follow:
            case R.id.tv_bar_follow:
                // isFollowed is kept in step with the server by showUserInfo and showFollowStatus, so
                // it decides whether this tap follows or unfollows.
                if (isFollowed) {
                    ((PersonPresenter) presenter).unfollowUser(userId);
                } else {
                    ((PersonPresenter) presenter).followUser(userId);
                }
                break;
            case R.id.tv_chat:
            case R.id.tv_bar_chat:
                // nickname is set only by showUserInfo, so chat does nothing until the profile has
                // loaded.
                if (nickname == null) return;
                // The chat target id is the user id with the fixed "youzu" prefix; showGiftSent
                // sends to the same id, so both must change together.
                RongIM.getInstance().startPrivateChat(this, "youzu" + userId, nickname);
                // The profile closes after opening the chat, as it also does after opening the
                // editor below, so returning needs a fresh start call.
                this.finish();
                break;
            case R.id.tv_edit:
                startActivity(new Intent(this, EditPersonActivity.class));
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showUserInfo(UserinfoResponse.UserinfoBean userInfo) {
        if (userInfo == null) return;
        this.userInfo = userInfo;
        // Rounded 5dp corners with a 50 × 50 pixel override; the user_default drawable shows while
        // loading and on error.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(5)));
        options.override(50, 50);

        options.error(R.drawable.user_default);
        options.placeholder(R.drawable.user_default);
        Glide.with(this).load(userInfo.getIcon()).apply(options).into(barHeaderImage);
        nickname = userInfo.getNickname();
        nameText.setText(nickname);
        barNameText.setText(nickname);
        fansText.setText("粉丝:" + userInfo.getFans());
        // Online time is sent as a number and formatted back from its string form; an empty result
        // is treated as offline.
        String timeStr = DateUtil.formatSecondsAgo(userInfo.getOnlinetime() + "");
        if (AppUtils.isEmptyString(timeStr)) {
            onlineTimeText.setText("离线");
            barOnlineText.setText("离线");
            Drawable drawable = getResources().getDrawable(R.drawable.iv_gray_point_4);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its natural size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            onlineTimeText.setCompoundDrawables(drawable, null, null, null);
            onlineTimeText.setCompoundDrawablePadding(DensityUtil.dpToPx(5));
        } else {
            // The header shows the formatted time plus "前" (ago), while the compact toolbar shows
            // only the online label.
            onlineTimeText.setText(timeStr + "前");
            barOnlineText.setText("在线");
        }
        orderNumText.setText(userInfo.getOrdernumber() + "单");
        introText.setText(userInfo.getIntro());
        // "1" means followed; any other value shows the follow prompt, and a null value throws
        // here.
        if (userInfo.getIsfollow().equals("1")) {
            isFollowed = true;
            followButton.setText("已关注");
            followButton.setBackgroundResource(R.drawable.data_btn_focus_s);
            barFollowButton.setText("已关注");
            barFollowButton.setBackgroundResource(R.drawable.data_btn_focus_s);
        } else {
            isFollowed = false;
            followButton.setText("+关注");
            followButton.setBackgroundResource(R.drawable.data_btn_focus);
            barFollowButton.setText("+关注");
            barFollowButton.setBackgroundResource(R.drawable.data_btn_focus);
        }

        // Skipped while the activity is finishing, so the fragment is not updated during teardown.
        if (!isFinishing() && infoFragment != null) {
            infoFragment.showUserInfo(userInfo);
        }

        // Shows the profile completion value in the edit button label.
        editButton.setText("编辑资料（" + userInfo.getCompletratio() + "）");

        //视频咨询会存Prefs一个费率
        Prefs.putString("chatuser_video_rates", userInfo.getVirates());
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showMessage(String message) {
        LoadingDialog.dismissLoading(this);

        // The empty state replaces the page only when no profile has loaded; after a successful
        // load the error is just a toast.
        if (userInfo == null) {
            stateView.showEmpty(1);
        }

        ToastUtil.showToast(this, message);
    }

    @Override
    public void showPhotos(PhotosResponse photoInfo) {
        if (photoInfo != null) {
            // The video is added first, so it is banner item 0 whenever the response contains one.
            PhotosResponse.VideoBean video = photoInfo.getVideo();
            if (video != null) {
                banners.add(new BannerTypeBean(2, video.getLarge(), video.getSmall()));
            }
            List<PhotosResponse.PhotoBean> photos = photoInfo.getPhoto();
            if (photos != null && photos.size() > 0) {
                for (PhotosResponse.PhotoBean photo : photos) {
                    banners.add(new BannerTypeBean(1, photo.getLarge(), photo.getSmall()));
                }
            }
        }
        // The adapter already holds the banners list, and it is passed again here so the adapter
        // refreshes with the appended items.
        bannerAdapter.replaceData(banners);
        // The page indicator decoration is attached only once photo data has arrived.
        topBanner.addItemDecoration(new PagerIndicatorDecoration());
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showFollowStatus(String followResult) {
        // "1" confirms a follow; any other value is treated as a successful unfollow.
        if (followResult.equals("1")) {
            ToastUtil.showToast(this, "关注成功");
            isFollowed = true;
            followButton.setText("已关注");
            followButton.setBackgroundResource(R.drawable.data_btn_focus_s);
            barFollowButton.setText("已关注");
            barFollowButton.setBackgroundResource(R.drawable.data_btn_focus_s);
        } else {
            ToastUtil.showToast(this, "取消关注成功");
            isFollowed = false;
            followButton.setText("+关注");
            followButton.setBackgroundResource(R.drawable.data_btn_focus);
            barFollowButton.setText("+关注");
            barFollowButton.setBackgroundResource(R.drawable.data_btn_focus);
        }
        // Sends a "follow" action through BroadcastManager after either outcome.
        BroadcastManager.getInstance(this).sendAction("follow");
    }

    @Override
    public void showShare(ShareResponse shareResponse) {
        if (shareResponse != null) {
            // A new dialog is built for each share response, replacing the reference that the more
            // button and onDestroy use.
            shareDialog = new ShareDialog(this, 1f, Gravity.BOTTOM);
            shareDialog.init();
            shareDialog.setShareData(shareResponse);
            shareDialog.show();
        }
    }

    @Override
    public void showGiftSent(final GiftBean giftBean, String myname) {
        // Deducts the gift price from the cached balance: 10 − 3.5 leaves 6.5, while 2 − 5 gives
        // −3 and is stored as 0, so the cached balance never goes negative.
        float balance = Prefs.getFloat("rent_money", 0) - Float.parseFloat(giftBean.getPrice());
        Prefs.putFloat("rent_money", balance < 0 ? 0 : balance);

        // The last argument is the current time in milliseconds as a string.
        GiftMessage giftMessage = GiftMessage.obtain(giftBean.getGiftid()
                , giftBean.getTitle()
                , giftBean.getPrice()
                , myname
                , giftBean.getPicurl()
                , System.currentTimeMillis() + "");

        // The gift is sent as a private message to the same prefixed id used by the chat buttons,
        // with "收到礼物" plus the gift title as the push text.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "youzu" + userId
                , giftMessage, "收到礼物" + giftBean.getTitle(), null
                , new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        // A blacklist rejection gets its own toast saying the gift arrived but the
                        // message was refused; every other error shows its code.
                        if (errorCode != RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) {
                            ToastUtil.showToast(PersonActivity.this, "发送失败:" + errorCode);
                        } else {
                            ToastUtil.showToast(PersonActivity.this, "礼物已送达，消息被拒收");
                        }
                    }
                });
    }

    @Override
    public void showGiftResult(String coinResult, GiftBean gift, String count) {
        // Total cost is price times count truncated to an int: price "2.5" and count "3" give 7.5,
        // shown as 7; a non-numeric price or count throws NumberFormatException.
        int total = (int) (Float.parseFloat(gift.getPrice()) * Integer.parseInt(count));
        coinDialog = new PayDialog(this, 1f, Gravity.CENTER, total, "咖币不足哦，无法送礼");
        coinDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed before super.onDestroy so no dialog window outlives
        // the activity.
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showGiftPicker() {
        // Reads the gift list cached under "cache_giftlist", deserialized through the Gson
        // TypeToken into a list of GiftBean.
        List<GiftBean> datas = CacheManager.getInstance(this).get("cache_giftlist",
                new TypeToken<List<GiftBean>>() {
                }.getType());
        if (datas != null && datas.size() > 0) {
            // Shuffles the cached list in place, so the dialog order changes on each opening.
            Collections.shuffle(datas);
            giftDialog = new GiftDialog(this, 1f, Gravity.BOTTOM, datas);
            giftDialog.init();
            // Each send passes a count of "1" to the presenter; the recharge callback opens the
            // virtual money page.
            giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                @Override
                public void send(GiftBean gift) {
                    ((PersonPresenter) presenter).sendGift(userId, gift, "1");
                    // Dismissed right after the request is sent, before the presenter reports the
                    // outcome through showGiftSent or showGiftResult.
                    giftDialog.dismiss();
                }

                @Override
                public void recharge() {
                    Intent intent = new Intent(PersonActivity.this, VirtualMoneyActivity.class);
                    startActivity(intent);
                }
            });
            giftDialog.show();
        } else {
            //缓存数据为空则重新加载一次
            ((PersonPresenter) presenter).loadGiftList();
        }
    }
}
