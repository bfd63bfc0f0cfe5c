package com.syrevan.xianka.ui.mine;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.BaseFragmentPagerAdapter;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MyGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;      // 返回
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private List<BaseFragment> fragments;
    private BaseFragmentPagerAdapter pagerAdapter;
    private List<String> titles;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_gift;
    }

    @Override
    protected void initView() {
        backImage = findViewById(R.id.iv_back);
        magicIndicator = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);

        fragments = new ArrayList<BaseFragment>();
        fragments.add(new GiftGotFragment());
        fragments.add(new GiftSendFragment());

        titles = new ArrayList<String>();
        titles.add("");
        titles.add("");

        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        initIndicator();

        backImage.setOnClickListener(this);
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        ColorFlipTitleAdapter flipTitleAdapter = new ColorFlipTitleAdapter(titles, viewPager, Gravity.CENTER);
        commonNavigator.setAdapter(flipTitleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:    // 返回
                finish();
                break;
        }
    }
}
