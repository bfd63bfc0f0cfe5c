/*
 * Shows one user's profile: a square top banner holding an optional video and photos, a header
 * with name, gender, badges and follow counts, and a list of that user's posts marked with year
 * and day headers. initView reads the user id from the intent, binds the views, registers for a
 * sticky user-info event, then asks the presenter for photos, posts and, if the sticky event
 * didn't supply it, user info. Results come back through the ProfileView methods, which fill
 * bannerList, dynamicList and dateKeys; the adapters hold these same lists. Banner video playback
 * follows taps and banner scrolling, tracked by the videoPlaying flag.
 */
package com.syrevan.xianka.ui.person;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.BannerTypeBean;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.person.adapter.DynamicPersonAdapter;
import com.syrevan.xianka.ui.person.adapter.PagerIndicatorDecoration;
import com.syrevan.xianka.ui.person.adapter.TopBannerAdapter;
import com.syrevan.xianka.ui.person.presenter.ProfilePresenter;
import com.syrevan.xianka.ui.person.view.ProfileView;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ProfileView so presenter results land here, and OnClickListener for every header,
 * title and list-state button.
 */
public class DynamicPersonActivity extends BaseActivity implements View.OnClickListener, ProfileView {

    /**
     * Stays null until user info comes from the sticky event or showUserInfo; banner taps are
     * ignored and initView and retry request user info only while it is null.
     */
    private UserinfoResponse.UserinfoBean userInfo;

    /**
     * The id travels as the "userid" extra that initView reads.
     */
    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, DynamicPersonActivity.class);
        starter.putExtra("userid", userId);
        context.startActivity(starter);
    }

    /**
     * EventBus delivers a pending sticky UserinfoBean on the main thread during register in
     * initView, so userInfo can already be set when initView checks it. The sticky event is then
     * removed so it isn't delivered again to later registrations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getUserinfo(UserinfoResponse.UserinfoBean userinfoBean) {

        if (userinfoBean != null) {
            userInfo = userinfoBean;
            bindUserInfo(userInfo);
        }
        EventBus.getDefault().removeStickyEvent(userinfoBean);
    }


    /**
     * Fills the header and sets followed from the isfollow flag. Expects sex, isauth, isfollow and
     * city to be non-null, since equals is called on each.
     */
    private void bindUserInfo(UserinfoResponse.UserinfoBean userinfoBean) {
        String nickName = userinfoBean.getNickname();
        nicknameText.setText(nickName);
        // Sex "1" gets the girl icon; any other value gets the boy icon.
        if (userinfoBean.getSex().equals("1")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_girl);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderText.setCompoundDrawables(drawable, null, null, null);
            genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_boy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderText.setCompoundDrawables(drawable, null, null, null);
            genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        }
        genderText.setText(userinfoBean.getAge());
        //是否认证
        if (userinfoBean.getIsauth().equals("1")) {
            authText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so the header row doesn't shift.
            authText.setVisibility(View.INVISIBLE);
        }
        //vip图标
        String level = userinfoBean.getIsvip();
        AppUtils.setUserLevelIcon(vipIcon, level);

        followCountText.setText(userinfoBean.getFollow());
        fansCountText.setText(userinfoBean.getFans());
        // 字体替换
        followCountText.setTypeface(Typeface.createFromAsset(getAssets(), "DINProBold.ttf"));
        fansCountText.setTypeface(Typeface.createFromAsset(getAssets(), "DINProBold.ttf"));

        // 是否关注按钮状态
        if (userinfoBean.getIsfollow().equals("1")) {
            // followed decides what a follow-button tap sends in onClick: true sends unfollow,
            // false sends follow.
            followed = true;
            followButton.setText("已关注");
            followButton.setTextColor(Color.WHITE);
            followButton.setBackgroundResource(R.drawable.bg_yellow_rect);
        } else {
            // 未关注
            followed = false;
            followButton.setText("+关注");
            followButton.setTextColor(getResources().getColor(R.color.text_h1));
            followButton.setBackgroundResource(R.color.colorPrimary);
        }
        //所在地
        String address = userinfoBean.getCity();
        // An empty city hides the location line entirely with GONE.
        if (address.equals("")) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(address);
        }

    }

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_person;
    }

    /**
     * Starts the screen: photos, the posts request and, when needed, user info are all requested
     * here.
     */
    @Override
    protected void initView() {
        userId = getIntent().getStringExtra("userid");
        initViews();
        // Registering after initViews matters, because a pending sticky user-info event is
        // delivered during register and bindUserInfo writes to those views.
        EventBus.getDefault().register(this);

        ((ProfilePresenter) presenter).loadPhotos(userId);
        ((ProfilePresenter) presenter).loadDynamics(0, "20", userId);
        // The loading dialog is dismissed in showDynamics or showMessage.
        LoadingDialog.showLoading(this);
        // Skips the request when the sticky event already set userInfo during register.
        if(userInfo == null){
            ((ProfilePresenter) presenter).loadUserinfo(userId);
        }
    }

    private ImageView backButton, moreButton;
    private TextView nicknameText, genderText, authText, followCountText, fansCountText, locationText;
    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;
    private ImageView vipIcon;
    private AppBarLayout appBar;
    private RecyclerView bannerRecycler,dynamicRecycler;
    /**
     * netErrorView appears through dismissProgress; emptyView through showEmpty and is hidden
     * again when showDynamics gets items.
     */
    private LinearLayout netErrorView, emptyView;

    private View titleLine;
    private TextView titleText, followButton, retryText, publishText, serviceText;

    /**
     * Binds views, makes the banner square, sets listeners, hides the follow button on the user's
     * own profile and wires both adapters to the shared lists.
     */
    private void initViews() {
        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        bannerRecycler = findViewById(R.id.top_banner);
        nicknameText = findViewById(R.id.tv_name);
        genderText = findViewById(R.id.tv_gender);
        authText = findViewById(R.id.tv_auth);
        vipIcon = findViewById(R.id.iv_vip);
        followCountText = findViewById(R.id.tv_follow_num);
        fansCountText = findViewById(R.id.tv_fans_num);
        followButton = findViewById(R.id.tv_follow);
        locationText = findViewById(R.id.tv_location);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);

        // title
        titleText = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.iv_more);
        titleLine = findViewById(R.id.title_line);
        // dynamic list
        dynamicRecycler = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.dynamic_empty);
        publishText = findViewById(R.id.tv_publish);
        netErrorView = findViewById(R.id.dynamic_net_error);
        serviceText = findViewById(R.id.tv_service);
        retryText = findViewById(R.id.tv_retry);


        // initToolbar
        initToolbar();
        // set top banner height
        ViewGroup.LayoutParams layoutParams = bannerRecycler.getLayoutParams();
        // Banner height equals the screen width, giving a square banner.
        layoutParams.height = AppUtils.getScreenWidth(this);
        bannerRecycler.setLayoutParams(layoutParams);

        initListeners();

        // Compares with the stored logged-in id; userId must be non-null, so the screen has to be
        // started with the userid extra.
        if (userId.equals(Prefs.getString("userid"))) {
            // 是自己, 不显示关注按钮
            followButton.setVisibility(View.GONE);
        } else {
            // 不是自己，显示
            followButton.setVisibility(View.VISIBLE);
        }


        // BannerList
        bannerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bannerRecycler.setLayoutManager(bannerLayoutManager);
        // 防止ITEM滑动成一半
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(bannerRecycler);
        // The adapter gets the same list object that showPhotos clears and refills.
        bannerAdapter = new TopBannerAdapter(this, bannerList);
        bannerRecycler.setAdapter(bannerAdapter);
        bannerAdapter.setOnItemClickListener(new TopBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (userInfo == null) {
                    return;
                }
                BannerTypeBean item = bannerList.get(position);
                int type = item.getType();
                // Type 1 items are photos opened full size; type 2 is the video, and a tap toggles
                // its playback using videoPlaying.
                if (type == 1) {
                    // 跳转显示大图
                    ShowPhotoActivity.start(DynamicPersonActivity.this, item.getUrl());
                } else if (type == 2) {
                    if (videoPlaying) {
                        // 正在播放，停止播放
                        stopVideo(position);
                    } else {
                        // 没有播放,播放视频
                        playVideo(position);
                    }
                }
            }
        });


        // dynamic list
        recyclerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dynamicRecycler.setLayoutManager(recyclerLayoutManager);
        // The adapter shares dynamicList, so every change to that list here is followed by a
        // notify call.
        dynamicAdapter = new DynamicPersonAdapter(this, dynamicList, userId);
        dynamicRecycler.setAdapter(dynamicAdapter);
        // Like and delete actions go to the presenter with the item's adapter position.
        dynamicAdapter.setOnItemClickListener(new DynamicPersonAdapter.DynamicActionListener() {
            @Override
            public void onLikeClick(DynamicBeanResponse.DynamicBean dynamicBean, String type, int position) {
                // 点赞或取消赞
                ((ProfilePresenter) presenter).changeDynamicMode(dynamicBean, type, position);
            }

            @Override
            public void onDeleteClick(String newsid, int position) {
                ((ProfilePresenter) presenter).updateNewsState(newsid,position);
            }
        });
    }

    private TopBannerAdapter bannerAdapter;
    private List<BannerTypeBean> bannerList = new ArrayList<>();
    /**
     * showPhotos runs again on retry, so this flag keeps the page indicator from being added
     * twice.
     */
    private boolean indicatorAdded = false;
    private LinearLayoutManager bannerLayoutManager,recyclerLayoutManager;
    /**
     * Set by playVideo, cleared by stopVideo and onStop; the scroll and click handlers read it to
     * decide whether to start or stop.
     */
    private boolean videoPlaying = false;

    /**
     * Empty titles on both the toolbar and the collapsing layout keep default title text from
     * showing; titleText is shown instead once collapsed.
     */
    private void initToolbar() {
        // 设置空的title
        toolbar.setTitle("");
        collapsingToolbar.setTitle("");
        // 自定义
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        publishText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        retryText.setOnClickListener(this);


        // The title bar switches when the collapse offset reaches this. For example, on a 1080 px
        // screen at density 3 the limit is 1080 − 219 = 861 px. Smaller offsets count as not
        // collapsed.
        final int limit = AppUtils.getScreenWidth(this) - DensityUtil.dpToPx(73);
        // verticalOffset grows more negative as the bar collapses, so its absolute value is
        // compared; at or past limit the toolbar turns white with dark icons and shows the title,
        // otherwise it is transparent with white icons.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= limit) {
                    // 完全移动到顶部
                    collapsingToolbar.setContentScrimResource(R.color.white);
                    backButton.setImageResource(R.drawable.nav_icon_back);
                    titleText.setVisibility(View.VISIBLE);
                    titleLine.setVisibility(View.VISIBLE);
                    moreButton.setImageResource(R.drawable.nav_icon_more);
                } else {
                    // 未完全移动到顶部
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                    backButton.setImageResource(R.drawable.nav_icon_back_white);
                    titleText.setVisibility(View.INVISIBLE);
                    titleLine.setVisibility(View.INVISIBLE);
                    moreButton.setImageResource(R.drawable.nav_ic_more_w);
                }

            }
        });

        // Starts the video when the banner comes to rest on it and stops it when a new drag or
        // settle begins.
        bannerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 新的位置
                    int lastPosition = bannerLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastPosition == -1) {
                        return;
                    }
                    BannerTypeBean bannerTypeBean = bannerList.get(lastPosition);
                    int newType = bannerTypeBean.getType();
                    // Only the type 2 page starts playback, and only when nothing is marked as
                    // playing.
                    if (newType == 2 && !videoPlaying) {
                        // 滑到视频位置且默认是流关闭状态, 播放
                        playVideo(lastPosition);

                    }
                } else {
                    // On dragging or settling, stops only if the last fully visible page is the
                    // video; if that position is -1 or a photo, playback is left running.
                    if (videoPlaying) {
                        // 停止播放
                        int lastPosition = bannerLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (lastPosition == -1) {
                            return;
                        }
                        BannerTypeBean bannerTypeBean = bannerList.get(lastPosition);
                        int newType = bannerTypeBean.getType();
                        if (newType == 2) {
                            stopVideo(lastPosition);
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
     * Stops only when the holder at position is on screen and is a VideoViewHolder; otherwise
     * videoPlaying stays true and the cover stays hidden.
     */
    private void stopVideo(int position) {

        if (position == -1) return;

        if (bannerLayoutManager != null) {
            RecyclerView.ViewHolder holder = bannerRecycler.findViewHolderForLayoutPosition(position);
            if (holder != null && holder instanceof TopBannerAdapter.VideoViewHolder) {
                TopBannerAdapter.VideoViewHolder viewHolder = (TopBannerAdapter.VideoViewHolder) holder;
                viewHolder.videoView.stopPlayback();
                viewHolder.coverLayout.setVisibility(View.VISIBLE);
                videoPlaying = false;
            }
        }
    }

    /**
     * Casts the holder straight to VideoViewHolder, so both callers pass only type 2 positions. It
     * hides the cover, sets the item URL as source with looping and calls prepareAsync;
     * videoPlaying is set right away, before preparation ends.
     */
    private void playVideo(int position) {
        if (position == -1) return;
        TopBannerAdapter.VideoViewHolder viewHolder = (TopBannerAdapter.VideoViewHolder) bannerRecycler.findViewHolderForLayoutPosition(position);
        BannerTypeBean item = bannerList.get(position);
        if (viewHolder != null) {
            // 隐藏封面，显示videoview loop
            if (!viewHolder.videoView.isPlaying()) {
                viewHolder.coverLayout.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVideoPath(item.getUrl());
                viewHolder.videoView.setLooping(true);
                viewHolder.videoView.prepareAsync();
                videoPlaying = true;
            }
        }
    }


    /**
     * Unregisters the EventBus subscription made in initView and stops any video in the banner.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // 停止视频播放
        if (bannerLayoutManager != null) {
            // Uses the last partly visible page, unlike the scroll listener, so a video still on
            // screen while partly scrolled away is stopped too.
            int i = bannerLayoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder viewHolder = bannerRecycler.findViewHolderForLayoutPosition(i);
            if (viewHolder != null && viewHolder instanceof TopBannerAdapter.VideoViewHolder) {
                TopBannerAdapter.VideoViewHolder holder = (TopBannerAdapter.VideoViewHolder) viewHolder;
                holder.videoView.stopPlayback();
                holder.coverLayout.setVisibility(View.VISIBLE);
                videoPlaying = false;
            }
        }
        super.onStop();
    }

    private boolean followed = false;
    /**
     * Created in showShare; the more button dismisses it while it shows, otherwise it asks for
     * share info again.
     */
    private ShareDialog shareDialog;
    /**
     * Read from the intent in initView and passed to every presenter request.
     */
    private String userId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                // 分享
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    ((ProfilePresenter) presenter).loadShareInfo(userId);
                }
                break;
            case R.id.tv_follow:
                // `followed` changes only in bindUserInfo and showFollowStatus, so a second tap before
                // the reply sends the same request again.
                if (followed) {
                    // 已经关注
                    ((ProfilePresenter) presenter).unfollowUser(userId);
                } else {
                    ((ProfilePresenter) presenter).followUser(userId);
                }
                break;
            // Publishing needs a bound phone (isbind not "0") plus camera and storage permissions;
            // with both, the publish screen opens and this one finishes.
            case R.id.tv_publish:
                // 发布
                if (Prefs.getString("isbind").equals("0")) {
                    // 未绑定手机号
                    BindPhoneActivity.start(this);
                } else {
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (PermissionCheckUtil.checkPermissions(this, permissions)) {
                        DynamicPublishActivity.start(this);
                        finish();
                    } else {
                        // Request code 201 is matched in onRequestPermissionsResult.
                        PermissionCheckUtil.requestPermissions(this, permissions, 201);
                    }
                }
                break;
            case R.id.tv_retry:
                // 重新加载数据
                ((ProfilePresenter) presenter).loadPhotos(userId);
                // The posts list and dateKeys are cleared together, because showDynamics sets
                // header flags from dateKeys; stale keys would hide the headers of reloaded items.
                dynamicList.clear();
                dateKeys.clear();
                dynamicAdapter.notifyDataSetChanged();
                ((ProfilePresenter) presenter).loadDynamics(0, "20", userId);
                if(userInfo == null){
                    ((ProfilePresenter) presenter).loadUserinfo(userId);
                }
                break;
            case R.id.tv_service:
                // Opens a customer-service chat through RongIM.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.CUSTOMER_SERVICE,
                        "fankui5", "专属客服");
                break;

        }
    }


    /**
     * Checks the permissions again instead of reading grantResults; all granted with code 201
     * opens the publisher, and any denial shows the alert whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 权限请求结果回调
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            if (requestCode == 201) {
                DynamicPublishActivity.start(this);
               finish();
            }
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, "不开启权限无法正常使用");
        }
    }

    //*********************************下面是ProfileView 接口的界面接口操作**************************************************************************

    @Override
    public void showPhotos(PhotosResponse photosResponse) {

        // Rebuilds bannerList: the video first as type 2, then each photo as type 1; a null
        // response leaves the banner empty.
        bannerList.clear();
        if (photosResponse != null) {

            PhotosResponse.VideoBean video = photosResponse.getVideo();
            if (video != null) {
                bannerList.add(new BannerTypeBean(2, video.getLarge(), video.getSmall()));
            }
            List<PhotosResponse.PhotoBean> photo = photosResponse.getPhoto();
            if (photo != null && photo.size() > 0) {
                for (PhotosResponse.PhotoBean photoBean : photo) {
                    bannerList.add(new BannerTypeBean(1, photoBean.getLarge(), photoBean.getSmall()));
                }
            }
        }

        // replaceData is passed the same list object given to the adapter's constructor.
        bannerAdapter.replaceData(bannerList);
        if (!indicatorAdded) {
            bannerRecycler.addItemDecoration(new PagerIndicatorDecoration());
            indicatorAdded = true;
        }

    }

    /**
     * Stores and binds user info from the presenter, the same way the sticky-event path does.
     */
    @Override
    public void showUserInfo(UserinfoResponse.UserinfoBean userinfo) {
        userInfo = userinfo;
        //显示信息
        bindUserInfo(userinfo);
    }

    private DynamicPersonAdapter dynamicAdapter;
    private List<DynamicBeanResponse.DynamicBean> dynamicList = new ArrayList<>();
    /**
     * Keys already seen: year strings and day strings built as year-month-day without zero
     * padding, so month 5 day 7 ends in "-5-7". showDynamics uses them to flag only the first item
     * of each year and day.
     */
    private List<String> dateKeys = new ArrayList<>();

    /**
     * Appends to dynamicList without replacing it, so pages add up; the response must be non-null.
     * Flags mark first appearance in arrival order, so headers line up only when items come
     * grouped by date. Trace: first item of year Y gets year and day flags and adds both keys; the
     * next on the same day gets neither; a later new day in Y gets only the day flag and adds its
     * day key.
     */
    @Override
    public void showDynamics(int loadType, DynamicBeanResponse dynamicBeanResponse) {

        List<DynamicBeanResponse.DynamicBean> list = dynamicBeanResponse.getList();
        if (list != null && list.size() > 0) {
            netErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            // 处理日期显示时间
            for(DynamicBeanResponse.DynamicBean news :list){
                String datetime = news.getDatetime();
                // Expects datetime in yyyy-MM-dd HH:mm:ss form, since the parsed Date goes
                // straight to Calendar.setTime.
                Date date = DateUtil.parseDateWithPattern(datetime,"yyyy-MM-dd HH:mm:ss");
                Calendar instance = Calendar.getInstance();
                instance.setTime(date);
                int year = instance.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so one is added.
                int month = instance.get(Calendar.MONTH) + 1;
                int day = instance.get(Calendar.DAY_OF_MONTH);
                String newsdate = year + "-" +month + "-" +day;
                if(dateKeys.contains(year+"")){
                    // 包含年
                    if(dateKeys.contains(newsdate)){
                        // 包含年月日
                        news.setShowYear(false);
                        news.setShowDay(false);
                        dynamicList.add(news);
                    }else{
                        news.setShowYear(false);
                        news.setShowDay(true);
                        dynamicList.add(news);
                        dateKeys.add(newsdate);
                    }
                }else{
                    // 没年，一定没有年月日
                    news.setShowYear(true);
                    news.setShowDay(true);
                    dynamicList.add(news);
                    dateKeys.add(year+"");
                    dateKeys.add(newsdate);
                }
            }
            dynamicAdapter.notifyDataSetChanged();
        }else{
            // An empty or null page shows the empty view; items already loaded are kept.
            showEmpty();
        }
        LoadingDialog.dismissLoading(this);
    }

    private void showEmpty(){
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty view only when no posts are loaded, and toasts the message unless it is
     * "300"; message must be non-null.
     */
    @Override
    public void showMessage(String message) {
        if (dynamicList.size() == 0) {
            // 列表为空, 显示emptyview
            showEmpty();
        }
        if (!message.equals("300")) {
            ToastUtil.showToast(this, message);
        }
        LoadingDialog.dismissLoading(this);
    }



    /**
     * Before removing, hands the removed item's header flags to the next item so date headers
     * aren't lost. If it showed its year, the next shows year and day; if it showed only its day,
     * the next shows the day without the year. Example: removing item 0, which always carries both
     * flags, gives item 1 both.
     */
    @Override
    public void onDynamicRemoved(int position) {
        // With a single item there is no next item to take the flags.
        if(dynamicList.size()>1){
            // 当剩下只有一条数据时不做处理
            if(position == 0){
                // 第一条数据删除
                dynamicList.get(1).setShowYear(true);
                dynamicList.get(1).setShowDay(true);
            }else{
                // 其他条目删除
                if(position<dynamicList.size()-1){
                    if(dynamicList.get(position).isShowYear()){
                        dynamicList.get(position+1).setShowYear(true);
                        dynamicList.get(position+1).setShowDay(true);
                    }else{
                        if(dynamicList.get(position).isShowDay()){
                            dynamicList.get(position+1).setShowYear(false);
                            dynamicList.get(position+1).setShowDay(true);
                        }
                    }
                }

            }
        }

        // Removal comes after the flag transfer because position + 1 must still index the next
        // item.
        dynamicList.remove(position);
        dynamicAdapter.notifyDataSetChanged();
        if (dynamicList.size() == 0) {
            // 列表为空, 显示emptyview
            showEmpty();
        }
    }

    /**
     * "1" means the user is now followed; any other value is taken as unfollowed. Updates followed
     * and the button as bindUserInfo does, then broadcasts the "follow" action.
     */
    @Override
    public void showFollowStatus(String message) {
        // 关注或取消成功
        if (message.equals("1")) {
            // 关注成功
            followed = true;
            followButton.setText("已关注");
            followButton.setTextColor(Color.WHITE);
            followButton.setBackgroundResource(R.drawable.bg_yellow_rect);
            ToastUtil.showToast(this, "关注成功");
        } else {
            // 取消关注
            followed = false;
            followButton.setText("+关注");
            followButton.setTextColor(getResources().getColor(R.color.text_h1));
            followButton.setBackgroundResource(R.color.colorPrimary);
            ToastUtil.showToast(this, "取消关注成功");
        }
        // 通知列表更新状态
        BroadcastManager.getInstance(this).sendAction("follow");
    }

    /**
     * Applies a like or unlike locally by changing islike and the count by one, then refreshes the
     * row if position is within the adapter. Example: likes "4" with type "like" becomes "5" and
     * islike "1". likes must parse as an integer; any other type only refreshes the row.
     */
    @Override
    public void showDynamicItem(DynamicBeanResponse.DynamicBean dynamicBean, String type, int position) {
        int likecount = Integer.parseInt(dynamicBean.getLikes());
        if (type.equals("unlike")) {
            dynamicBean.setIslike("0");
            likecount--;
            dynamicBean.setLikes(""+likecount);
        } else if (type.equals("like")) {
            dynamicBean.setIslike("1");
            likecount++;
            dynamicBean.setLikes(""+likecount);
        }
        if (position < dynamicAdapter.getItemCount()) {
            dynamicAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Builds a new bottom-anchored ShareDialog each time share info arrives; a null response shows
     * nothing.
     */
    @Override
    public void showShare(ShareResponse shareResponse) {
        if (shareResponse != null) {
            shareDialog = new ShareDialog(this, 1f, Gravity.BOTTOM);
            shareDialog.init();
            shareDialog.setShareData(shareResponse);
            shareDialog.show();
        }
    }

    /**
     * Only reveals the network-error view, whose retry button reloads everything through onClick.
     */
    @Override
    public void dismissProgress() {
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the loading dialog and any open share dialog before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        LoadingDialog.dismissLoading(this);
        if (shareDialog != null && shareDialog.isShowing()) shareDialog.dismiss();
        super.onDestroy();
    }
}
