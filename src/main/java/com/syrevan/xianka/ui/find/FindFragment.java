/*
 * Shows a tabbed page of child fragments in a ViewPager, with a MagicIndicator tab strip and
 * buttons for search and publishing. initView builds two parallel lists, the page fragments and
 * their tab titles, with two or three entries depending on a stored preference. It then hands both
 * lists to the pager adapter and the indicator. The publish button leads to the publish screen
 * only for bound accounts that hold camera and storage permissions. When those permissions are
 * missing it asks for them, and onRequestPermissionsResult finishes the same path.
 */
package com.syrevan.xianka.ui.find;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.home.SearchActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    private ImageView searchView;
    private MagicIndicator tabIndicator;
    private ImageView publishView;
    private ViewPager viewPager;
    /**
     * Kept parallel with titles: the adapter and the indicator read both lists by the same index,
     * so the two must always be the same length.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Moves the pager only when the position exists and differs from the current page, so an
        // out-of-range index or a repeat selection does nothing here.
        if (this.fragments != null && this.fragments.size() > position) {
            if (this.viewPager.getCurrentItem() != position) {
                this.viewPager.setCurrentItem(position);
            }
        }

    }

    @Override
    protected void initView() {
        searchView = rootView.findViewById(R.id.iv_search);
        tabIndicator = rootView.findViewById(R.id.tabLayout);
        publishView = rootView.findViewById(R.id.iv_publish);
        viewPager = rootView.findViewById(R.id.viewpager);

        searchView.setOnClickListener(this);
        publishView.setOnClickListener(this);

        fragments.add(new FindRecommendFragment());
        fragments.add(new FollowFragment());
        titles.add("发现");
        titles.add("关注");
        // "kucool" set to "1" hides the visitors tab
        if(Prefs.getString("kucool").equals("1")){
            // The offscreen limit equals the page count (2 here, 3 below), so neighbouring pages
            // stay loaded while switching tabs.
            viewPager.setOffscreenPageLimit(2);
        }else {
            fragments.add(new FooterFragment());
            titles.add("谁看过我");
            viewPager.setOffscreenPageLimit(3);

        }

        // FragmentPagerAdapter calls getItem only for a position whose fragment is not already in
        // the child fragment manager, so each list entry is shown as created.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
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

        // Must run after titles is filled, because the indicator's adapter is built from that
        // list.
        initIndicator();

    }


    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new ColorFlipTitleAdapter(titles, viewPager, 17));
        tabIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so the highlighted
        // tab follows swipes.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }


    @Override
    protected Presenter createPresenter() {
        // No presenter is created; initData below is empty as well.
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;

            case R.id.iv_publish:
                // Accounts whose "isbind" value is "0" are sent to phone binding and return early,
                // so no permission prompt appears.
                if(Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(getContext());
                    return;
                }
                // All three permissions must be held for checkPermissions to pass.
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (PermissionCheckUtil.checkPermissions(getContext(), permissions)) {
                    DynamicPublishActivity.start(getContext());
                } else {
                    // Request code 102 is the value that onRequestPermissionsResult checks before
                    // opening the publish screen.
                    PermissionCheckUtil.requestPermissions(this, permissions, 102);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks the live grant state of the requested permissions instead of reading
        // grantResults. If any is still missing, an alert is shown and no screen opens.
        if (!PermissionCheckUtil.checkPermissions(getContext(), permissions)) {
            PermissionCheckUtil.showRequestPermissionFailedAlter(getContext(), "不开启权限无法正常使用");
            return;
        }
        if (requestCode == 102) {
            DynamicPublishActivity.start(getContext());
        }
    }
}
