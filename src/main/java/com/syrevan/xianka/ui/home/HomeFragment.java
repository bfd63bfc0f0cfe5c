/*
 * Holds the home screen's two swipeable tabs, a recommend page and a show page, with a
 * MagicIndicator tab strip bound to the ViewPager. It also has a search button and a publish
 * button. initView fills the fragment list and the title list in the same order, and the indicator
 * and pager adapter read them by index. No presenter or data load is used here. refreshChildren
 * relies on both child fragments that initView creates.
 */
package com.syrevan.xianka.ui.home;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.adapter.MainFragmentPagerAdapter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Index-aligned with titles: position 0 is the recommend page, position 1 is the show page.
     */
    private List<BaseFragment> fragments;
    private List<String> titles;
    private ImageView searchButton;
    private ImageView publishButton;
    private HomeRecommendFragment recommendFragment;
    private HomeShowFragment showFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        searchButton=rootView.findViewById(R.id.iv_search);
        indicator = rootView.findViewById(R.id.tabLayout);
        publishButton=rootView.findViewById(R.id.iv_publish);
        viewPager=rootView.findViewById(R.id.viewpager);
        searchButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        fragments = new ArrayList<>();
        recommendFragment=new HomeRecommendFragment();
        showFragment=new HomeShowFragment();
        fragments.add(recommendFragment);
        fragments.add(showFragment);
        titles = new ArrayList<>();
        titles.add("推荐");
        titles.add("大咖秀");
        // The child fragment manager keeps the two pages nested inside this fragment's lifecycle.
        MainFragmentPagerAdapter myPageAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(myPageAdapter);
        initIndicator();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected Presenter createPresenter() {
        // Nothing on this screen loads data, so it has no presenter.
        return null;
    }

    /**
     * The title adapter receives the pager so a tap on a title can switch pages.
     * ViewPagerHelper.bind keeps the strip in step with swipes.
     */
    private void initIndicator() {
         CommonNavigator commonNavigator = new CommonNavigator(getContext());
         ColorFlipTitleAdapter adapter = new ColorFlipTitleAdapter(titles, viewPager, Gravity.CENTER);
         commonNavigator.setAdapter(adapter);
         indicator.setNavigator(commonNavigator);
         ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        // Out-of-range indexes are ignored, and the pager moves only when it is not already on
        // that page.
        if(fragments != null && fragments.size() > i){
            if(viewPager.getCurrentItem() != i){
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_publish:
                // Same gate as the child tab's empty state: bind a phone first, then make sure of
                // camera and storage permissions before publishing.
                if(Prefs.getString("isbind").equals("0"))
                    BindPhoneActivity.start(getContext());
                else {
                    String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if(PermissionCheckUtil.checkPermissions(getContext(), perms)){
                        DynamicPublishActivity.start(getContext());
                    }else{
                        PermissionCheckUtil.requestPermissions(HomeFragment.this, perms,102);
                    }
                }
                break;
            case R.id.iv_search:
                Intent intent=new Intent(getContext(),SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code 102 matches the one passed in onClick. Any denial shows the alert
        // instead.
        if(PermissionCheckUtil.checkPermissions(getContext(), permissions)){
            if(requestCode==102){
                DynamicPublishActivity.start(getContext());
            }
        }else PermissionCheckUtil.showRequestPermissionFailedAlter(getContext(),"不开启权限无法正常使用");
    }

    /**
     * Scrolls the recommend page back to the top and refreshes the show page's current child. Both
     * fragments are created in initView, so this works only after that has run.
     */
    public void refreshChildren(){
        recommendFragment.scrollToTop();
        showFragment.refreshCurrentChild();
    }
}
