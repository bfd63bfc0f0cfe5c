/*
 * Pager adapter that serves pages straight from the public fragments list and has no page titles.
 */
package com.syrevan.xianka.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class BaseFragmentNoTitlePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Not set by the constructor, so it must be filled before the pager calls getCount or getItem,
     * or those calls throw NullPointerException.
     */
    public List<BaseFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    protected BaseFragmentNoTitlePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
