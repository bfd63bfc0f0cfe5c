/*
 * Hosts two pages in a ViewPager: CallIncomingFragment for flag-true records and CallOutFragment
 * for flag-false records. A MagicIndicator title bar is bound to the pager. The clear button
 * deletes the records of whichever page is showing.
 */
package com.syrevan.xianka.ui.news;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class CallRecordActivity extends BaseActivity implements View.OnClickListener {

    private MagicIndicator tabIndicator;
    private ImageView backButton;
    private TextView clearButton;
    private ViewPager viewPager;

    private BaseFragmentPagerAdapter pagerAdapter;
    /**
     * Page order matters: index 0 is CallIncomingFragment and index 1 is CallOutFragment, and
     * onClick indexes this list with the pager position.
     */
    private List<BaseFragment> fragments;
    /**
     * Parallel to fragments, so titles.get(i) labels page i.
     */
    private List<String> titles;

    @Override
    protected void initView() {
        initViews();
    }


    private void initViews(){
        tabIndicator = findViewById(R.id.tabLayout);
        backButton = findViewById(R.id.iv_back);
        clearButton = findViewById(R.id.tv_clear);
        viewPager = findViewById(R.id.view_pager);

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        fragments = new ArrayList<>();
        fragments.add(new CallIncomingFragment());
        fragments.add(new CallOutFragment());

        titles = new ArrayList<>();
        titles.add("接听");
        titles.add("拨打");

        // The adapter gets fragments and titles in the same order, keeping each page matched to
        // its title.
        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        initNavigator();
    }

    /**
     * Builds the tab titles from the same list and binds the indicator to the pager, so swiping
     * and tapping a title stay in step.
     */
    private void initNavigator() {
        CommonNavigator navigator = new CommonNavigator(this);
        ColorFlipTitleAdapter adapter = new ColorFlipTitleAdapter(titles, viewPager,17);
        navigator.setAdapter(adapter);
        tabIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:{
                finish();
            } break;
            case R.id.tv_clear:{
                // getCurrentItem is 0 or 1 and matches the order the fragments were added; on the
                // second page, for example, the flag-false records are cleared.
                BaseFragment fragment = fragments.get(viewPager.getCurrentItem());
                // Each page type has its own clearRecords, so the call goes through the matching
                // cast.
                if (fragment instanceof CallIncomingFragment) {
                    ((CallIncomingFragment) fragment).clearRecords();
                }else if (fragment instanceof CallOutFragment){
                    ((CallOutFragment) fragment).clearRecords();
                }
            } break;
        }
    }
}
