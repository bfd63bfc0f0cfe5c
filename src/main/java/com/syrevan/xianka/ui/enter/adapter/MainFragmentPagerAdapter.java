/*
 * Supplies a ViewPager with a fixed list of BaseFragment pages. The page count is the list size,
 * and each position returns the fragment at that index of the list passed in.
 */
package com.syrevan.xianka.ui.enter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrevan.xianka.common.base.BaseFragment;

import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public MainFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
