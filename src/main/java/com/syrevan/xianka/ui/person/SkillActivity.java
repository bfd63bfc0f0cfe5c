/*
 * Shows a skill's home page. It reads the user and skill ids from the launching intent, binds the
 * views, picks the action buttons by whether the shown user is the signed-in user, and loads a
 * blurred background and a rounded cover with Glide. A two-column grid RecyclerView lays out the
 * adapter's items, giving each item a span by its view type. Scrolling the app bar past a
 * threshold swaps the toolbar between a transparent look and a white one. The presenter, made
 * through buildPresenter, calls back into showSkill, showMessage and showFollowStatus, and the
 * follow state kept by showFollowStatus decides what the next follow tap sends.
 */
package com.syrevan.xianka.ui.person;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.adapter.SkillAdapter;
import com.syrevan.xianka.ui.person.presenter.SkillPresenter;
import com.syrevan.xianka.ui.person.view.SkillView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 技能主页
 */
public class SkillActivity extends BaseActivity implements View.OnClickListener, SkillView {

    private String userId;
    private String skillId;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;

    private ImageView backgroundImage, coverImage, backButton, moreButton, headerImage, vipImage, authImage;
    private TextView skillName, skillLevel, starNum, orderNum, price, userName, followButton, chatButton,
            hireButton, genderText, locationText, onlineTimeText, titleText;
    private RatingBar ratingBar;
    private RecyclerView recyclerView;
    private View bottomLine;

    private RelativeLayout describeLayout;
    private LinearLayout numLayout;

    /**
     * Set only in loadUserInfo, when userId equals the stored "userid" preference; it controls
     * button visibility, the hire button text and the hire tap branch.
     */
    private boolean isSelf = false;
    private boolean isFollowing = false;
    /**
     * Created in bindViews and handed to the adapter, so entries added later in loadUserInfo go
     * into the same list the adapter holds.
     */
    private List<String> imageUrls;
    private SkillAdapter skillAdapter;
    private SkillResponse skillResponse;

    @Override
    protected Presenter createPresenter() {
        // Delegates to buildPresenter so a subclass can supply its own presenter; the casts in
        // onClick and onActivityResult require it to be a SkillPresenter.
        return buildPresenter();
    }

    @Override
    protected void initView() {
        // The extras are keyed "userid" and "skillid". loadUserInfo calls userId.equals, so an
        // intent without a "userid" extra throws NullPointerException there.
        userId = getIntent().getStringExtra("userid");
        skillId = getIntent().getStringExtra("skillid");
        // bindViews must run before loadUserInfo, because it assigns every view and creates
        // imageUrls, and loadUserInfo writes to both.
        bindViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // A match with the stored "userid" preference marks the page as the signed-in user's own
        // skill; isSelf starts false and is never reset here.
        if (userId.equals(Prefs.getString("userid"))) {
            isSelf = true;
        }

        // On one's own skill, follow and chat are hidden and the hire button reads "编辑技能"; on
        // anyone else's, both show and it reads "立即下单".
        if (isSelf) {
            followButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            hireButton.setText("编辑技能");
        } else {
            followButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            hireButton.setText("立即下单");
        }


        RequestOptions options1 = new RequestOptions();
        // Blur radius 25 applies only to the background; the same drawable is used as placeholder
        // while loading and as fallback on error.
        options1.transform(new BlurTransformation(25));
        options1.error(R.drawable.user_default);
        options1.placeholder(R.drawable.user_default);
        Glide.with(this).load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1568888369650&di" +
                "=ab957dee63212fb1a2366bc0ccc54af3&imgtype=0&src=http%3A%2F%2Fm.360buyimg" +
                ".com%2Fpop%2Fjfs%2Ft23992%2F146%2F1782904553%2F284837%2Ff9ebe4cf%2F5b696e1bNc6a80fb8.jpg").apply(options1).into(backgroundImage);

        // MultiTransformation applies CenterCrop first and then rounds the corners with a 10 dp
        // radius converted to pixels and a margin of 0, so the image fills the view before its
        // corners are cut.
        RequestOptions options2 = RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dpToPx(10.0F), 0)));
        options2.error(R.drawable.user_default);
        options2.placeholder(R.drawable.user_default);
        Glide.with(this).load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1568888369650&di" +
                "=ab957dee63212fb1a2366bc0ccc54af3&imgtype=0&src=http%3A%2F%2Fm.360buyimg" +
                ".com%2Fpop%2Fjfs%2Ft23992%2F146%2F1782904553%2F284837%2Ff9ebe4cf%2F5b696e1bNc6a80fb8.jpg").apply(options2).into(coverImage);



        // Appends ten entries, two URLs alternating, to the list the adapter already holds.
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");

    }

    private void bindViews() {
        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsingtoolbar);
        toolbar = findViewById(R.id.toolbar);
        backgroundImage = findViewById(R.id.iv_background);
        coverImage = findViewById(R.id.iv_skill_cover);
        skillName = findViewById(R.id.tv_skill_name);
        skillLevel = findViewById(R.id.tv_skill_level);
        ratingBar = findViewById(R.id.skill_rating);
        starNum = findViewById(R.id.tv_star_num);
        orderNum = findViewById(R.id.tv_order_num);
        price = findViewById(R.id.tv_price);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.iv_more);
        describeLayout = findViewById(R.id.rl_describe);
        headerImage = findViewById(R.id.iv_header);
        vipImage = findViewById(R.id.iv_vip);
        userName = findViewById(R.id.tv_name);
        genderText = findViewById(R.id.tv_gender);
        authImage = findViewById(R.id.iv_auth);
        numLayout = findViewById(R.id.ll_num);
        locationText = findViewById(R.id.tv_location);
        onlineTimeText = findViewById(R.id.tv_online_time);
        followButton = findViewById(R.id.tv_follow);
        chatButton = findViewById(R.id.tv_chat);
        recyclerView = findViewById(R.id.recycler);
        bottomLine = findViewById(R.id.bottom_line);
        hireButton = findViewById(R.id.tv_hire);

        // Listeners are attached only after every findViewById above, because setListeners uses
        // appBar, backButton and titleText, and setupToolbar uses toolbar.
        setListeners();
        setupToolbar();

        // With spanCount 2, two view-type-2 items share a row with span 1 each, while any other
        // item takes span 2 and fills a row alone.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes half a row, everything else the full row
                if (skillAdapter.getItemViewType(position) == 2) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        // The list is created before the adapter so the adapter and this activity refer to one
        // shared list.
        imageUrls = new ArrayList<>();
        skillAdapter = new SkillAdapter(this, skillResponse, imageUrls);
        recyclerView.setAdapter(skillAdapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        hireButton.setOnClickListener(this);

        // The threshold is 138 dp less the status bar height. For example, if dpToPx(138) gives
        // 414 and the status bar is 72, snapHeight is 342; an offset of -350 gives 350 ≥ 342, so
        // the white look is applied.
        final int snapHeight = DensityUtil.dpToPx(138.0F) - AppUtils.getStatusBarHeight();
        LogUtil.log("appbar snapHeight : " + snapHeight);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                LogUtil.log("appbar : " + Math.abs(i));

                // AppBarLayout reports offsets as zero or negative, hence abs. The white scrim,
                // dark back icon and title appear at or beyond snapHeight; smaller offsets
                // restore the transparent look.
                if (Math.abs(i) >= snapHeight) {
                    collapsingToolbar.setContentScrimResource(R.color.white);
                    backButton.setImageResource(R.drawable.nav_icon_back);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    collapsingToolbar.setContentScrimResource(R.color.transparent);
                    backButton.setImageResource(R.drawable.nav_icon_back_white);
                    titleText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setupToolbar() {
        //先把标题清空
        toolbar.setTitle("");
        collapsingToolbar.setTitle("");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The up arrow and the built-in title are turned off because iv_back finishes the activity
        // and tv_title is shown by the scroll listener.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    protected SkillPresenter buildPresenter() {
        return new SkillPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_header:
                // Without a user id there is no profile to open, so the tap is ignored; the follow
                // case below guards the same way.
                if (userId == null) return;
                PersonActivity.start(this, userId);
                break;
            case R.id.tv_follow:
                if (userId == null) return;
                // isFollowing, set by showFollowStatus, decides whether the tap unfollows or follows.
                if (isFollowing) {
                    ((SkillPresenter) presenter).unfollowUser(userId);
                } else {
                    ((SkillPresenter) presenter).followUser(userId);
                }
                break;
            case R.id.tv_hire:
                if(isSelf) {

                } else {

                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 900 reloads the skill, with the loading state
        // shown first; other codes and cancelled results do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 900:
                    stateView.showLoading();
                    ((SkillPresenter) presenter).loadSkill(userId, skillId);
                    break;

            }
        }
    }


    @Override
    public void showSkill(SkillResponse skillResponse) {
        // Ends both loading indicators, the state view and the LoadingDialog, once the skill data
        // arrives.
        stateView.showContent();
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showMessage(String result) {
        // Errors and notices are shown the same way: the content view returns and the text appears
        // as a toast.
        stateView.showContent();
        ToastUtil.showToast(this, result);
    }

    @Override
    public void showFollowStatus(String result) {
        // Only the exact string "1" means following; any other value, including an empty string,
        // sets the not-following look, and a null result throws NullPointerException.
        if (result.equals("1")) {
            isFollowing = true;
            followButton.setText("已关注");
            followButton.setTextColor(0xffffffff);
            followButton.setBackgroundResource(R.drawable.bg_yellow_rect);

        } else {
            isFollowing = false;
            followButton.setText("+关注");
            followButton.setTextColor(getResources().getColor(R.color.text_h1));
            followButton.setBackgroundResource(R.color.colorPrimary);
        }

        // Sends the "follow" action on every status update, whether following or not, so other
        // listeners can refresh.
        BroadcastManager.getInstance(this).sendAction("follow");
    }

    @Override
    public int getLayoutId() {
        // BaseActivity inflates this layout, so every id looked up in bindViews must exist in it.
        return R.layout.activity_skill;
    }

}
