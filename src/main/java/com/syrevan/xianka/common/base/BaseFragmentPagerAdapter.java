/*
 * Pager adapter backed by two parallel lists: page i shows fragments.get(i) and has the title
 * titles.get(i).
 */
package com.syrevan.xianka.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public List<BaseFragment> fragments;
    private List<String> titles;

    /**
     * titles needs at least as many entries as fragments, since getCount follows fragments while
     * getPageTitle indexes titles by the same position. For example, with 3 fragments and 2
     * titles, getPageTitle(2) throws.
     */
    public BaseFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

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

}
