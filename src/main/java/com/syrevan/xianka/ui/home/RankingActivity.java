/*
 * Hosts three ranking pages in a ViewPager, one RankingChildeFragment per category key, with a
 * MagicIndicator tab strip bound to the pager. initView fills the fragments and titles lists in
 * matching order, then gives them to an inline FragmentPagerAdapter and, in initIndicator, to
 * ColorFlipTitleAdapter.
 */
package com.syrevan.xianka.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class RankingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, questionButton;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Parallel to titles: index i in both lists describes the same page, and getPageTitle indexes
     * titles by fragment position, so the two lists must grow together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        magicIndicator = findViewById(R.id.tabLayout);
        questionButton = findViewById(R.id.iv_question);
        viewPager = findViewById(R.id.view_pager);

        fragments.add(RankingChildeFragment.newInstance("sum"));
        fragments.add(RankingChildeFragment.newInstance("gift"));
        fragments.add(RankingChildeFragment.newInstance("money"));
        titles.add("总榜");
        titles.add("礼物榜");
        titles.add("交易榜");
        // The anonymous adapter reads the fields directly, so getCount and getItem follow whatever
        // the fragments list holds; both lists are filled before setAdapter.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        initIndicator();
        backButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
    }
    private void initIndicator() {
        // The navigator reads the same titles list and pager; bind links the indicator to the
        // pager, so swipes and tab taps stay in step.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new ColorFlipTitleAdapter(titles, viewPager, 17));
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ranking;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;

        }
    }
}
