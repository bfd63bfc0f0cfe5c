/*
 * Pager adapter over the public fragments list; titles come from the titles list when present,
 * otherwise from the superclass default.
 */
package com.syrevan.xianka.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SmartFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Not set by the constructor, so it must be assigned before the pager calls getCount or
     * getItem.
     */
    public List<SmartFragment> fragments;
    private List<String> titles;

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
        // With no titles list, the superclass default title is used instead of indexing a list.
        if (titles == null) {
            return super.getPageTitle(position);
        }
        return titles.get(position);
    }

    protected SmartFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
