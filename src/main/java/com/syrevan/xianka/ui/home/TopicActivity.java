/*
 * Shows one topic: a header built from intent extras (icon, title, participant count) above a
 * ViewPager with a single hot tab backed by TopicChildFragment. The pull-to-refresh container
 * forwards refresh and load-more to the fragment on show. The join button opens the publish screen
 * for this topic and closes this one. start is the entry point that packs the four extras that
 * initView reads back.
 */
package com.syrevan.xianka.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.base.SmartFragment;
import com.syrevan.xianka.ui.home.adapter.HomeFragmentPagerAdapter;
import com.syrevan.xianka.ui.home.presenter.TopicChildPresenter;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TopicActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivBackground;
    private ImageView ivBack;
    private TextView tvTopic;
    private TextView tvTopicSubtitle;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private TextView tvJoin;
    /**
     * titles and fragments are parallel lists: pager position i uses fragments.get(i) with the
     * label titles.get(i).
     */
    private List<String> titles;
    private List<SmartFragment> fragments;
    private String topicId;
    private String topicTitle;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic;
    }

    /**
     * The extra keys must match the ones initView reads; join is shown as the participant count in
     * the subtitle.
     */
    public static void start(Context context, String topicid, String topicIcon, String join, String topicTitle) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("topicid", topicid);
        intent.putExtra("topicIcon", topicIcon);
        intent.putExtra("join", join);
        intent.putExtra("topicTitle", topicTitle);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Read before the fragment is built, since the fragment is created with this id.
        topicId = getIntent().getStringExtra("topicid");
        topicTitle = getIntent().getStringExtra("topicTitle");
        refreshLayout = findViewById(R.id.refreshLayout);
        coordinatorLayout = findViewById(R.id.ll_parent);
        ivBackground = findViewById(R.id.iv_background);
        ivBack = findViewById(R.id.iv_back);
        tvTopic = findViewById(R.id.tv_topic);
        tvTopicSubtitle = findViewById(R.id.tv_topic_subtitle);
        magicIndicator = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);
        tvJoin = findViewById(R.id.tv_join);


        fragments = new ArrayList<>();
        // There is a single tab, so viewPager.getCurrentItem() is 0 and refresh and load-more
        // always go to this fragment.
        fragments.add(TopicChildFragment.newInstance(topicId));

        titles = new ArrayList<>();
        titles.add("热门");

        // The adapter is given the same fragment list that the refresh listener indexes into.
        HomeFragmentPagerAdapter fragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentPagerAdapter);
        initIndicator();
        // Pull-to-refresh and load-more go to the page on show, as on the home show tab.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // getCurrentItem gives the index into fragments, and the layout is passed along to
                // that fragment.
                fragments.get(viewPager.getCurrentItem()).onRefresh(layout);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                fragments.get(viewPager.getCurrentItem()).onLoadMore(layout);
            }
        });

        String topicIcon = getIntent().getStringExtra("topicIcon");
        String join = getIntent().getStringExtra("join");
        RequestOptions options = new RequestOptions();
        // The default user image is shown while loading and when the icon fails to load.
        options.error(R.drawable.user_default);
        options.placeholder(R.drawable.user_default);
        Glide.with(this)
                .load(topicIcon)
                .apply(options)
                .into(ivBackground);
        tvTopic.setText(topicTitle);
        // A missing join extra is concatenated as the text null.
        tvTopicSubtitle.setText(join + "人正在火热参与中");

        ivBack.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    //初始化标签指示器
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // The title adapter reads titles and is given the pager it controls.
        commonNavigator.setAdapter(new ColorFlipTitleAdapter(titles, viewPager));
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator and the pager in step during swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);//magicIndicator与viewpager的绑定
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (refreshLayout != null) {
                    // Turns both gestures back on whenever a page is selected.
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(true);
                }
            }
        });
        // With one tab the indicator is hidden, though it stays bound to the pager.
        magicIndicator.setVisibility(View.GONE);
    }

    protected TopicChildPresenter newPresenter() {
        return new TopicChildPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_join:
                publishDynamic();
                break;
        }
    }

    //发布动态
    public void publishDynamic() {
        Intent intent = new Intent(this, DynamicPublishActivity.class);
        // Passes this topic's id and title under the same keys that start uses.
        intent.putExtra("topicid", topicId);
        intent.putExtra("topicTitle", topicTitle);
        startActivity(intent);
        // Closing here means that leaving the publish screen returns to the screen below, not to
        // this topic.
        finish();
    }
}
