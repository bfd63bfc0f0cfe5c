/*
 * Supplies a list of fragments and tab titles to a ViewPager. The item ids decide which stored
 * fragment instance FragmentPagerAdapter reuses for a position. After notifyDataSetChanged,
 * getItemPosition tells the pager whether a shown fragment is still in the list. Both lists are
 * held by reference, so callers change them in place and then notify.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.common.base.SmartFragment;
import com.syrevan.xianka.util.log.LogUtil;

import java.util.List;

/**
 * @Description FragmentPagerAdapter
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<HomePage> homePages;
    /**
     * Public and held by reference, so outside code can change the list that getItem, getCount and
     * getItemPosition read.
     */
    public List<SmartFragment> fragments;
    private List<String> titles;

    public HomeFragmentPagerAdapter(FragmentManager fragmentManager, @NonNull List<SmartFragment> fragmentList, @NonNull List<String> titleList) {
        super(fragmentManager);
        setData(fragmentList, titleList);
    }

    private void setData(List<SmartFragment> fragmentList, List<String> titleList) {
        this.fragments = fragmentList;
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return null != fragments && !fragments.isEmpty() ? fragments.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (null != homePages && homePages.size() > 0 && position >= 0 && position < homePages.size()) {
            LogUtil.log("HomeFragmentPagerAdapter", "getItemId:" + (homePages.get(position).Id + 1000));
            return homePages.get(position).hashCode();
        }
        LogUtil.log("HomeFragmentPagerAdapter", "getItemId:1111");
        // The fragment's identity hash is the fallback id, so each fragment object gets its own
        // id. A new fragment placed at the same position then gets a new id, and the pager does
        // not reuse the old stored instance.
        if (position >= 0 && position < getCount()) {
            return System.identityHashCode(fragments.get(position));
        }
        // Positions out of range fall back to the base id, which is the position itself.
        return super.getItemId(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        LogUtil.log("HomeFragmentPagerAdapter", "getItemPosition:" + object);
        // Fragments no longer in the list report POSITION_NONE, so the pager removes them; those
        // still present keep their place. contains matches by equals.
        return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list gives an empty label for every tab.
        return null != titles && titles.size() != 0 ? titles.get(position) : "";
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object item) {
        super.destroyItem(container, position, item);
        StringBuffer sb = new StringBuffer();
        sb.append("destroyItem position:").append(position);
        LogUtil.log("HomeFragmentPagerAdapter", container.toString());
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LogUtil.log("HomeFragmentPagerAdapter", "instantiateItem position:" + position);
        return super.instantiateItem(container, position);
    }
}
