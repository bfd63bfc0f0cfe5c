/*
 * Tab-strip adapter with the same structure as the other color-flip adapters, but its title views
 * are ColorFlipPagerTitleSizeView with two fixed colors. The text size is never set here, so the
 * view's own size applies. Tapping a title moves the ViewPager to that index, and a null titles
 * list yields no tabs.
 */
package com.syrevan.xianka.common.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.ColorFlipPagerTitleSizeView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ColorFlipSizeTitleAdapter extends CommonNavigatorAdapter {

    private List<String> titles;
    private ViewPager viewPager;

    public ColorFlipSizeTitleAdapter(List<String> titles, ViewPager viewPager) {
        this.titles = titles;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs, so getTitleView is then never asked for a position.
        return titles == null ? 0 : titles.size();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public IPagerTitleView getTitleView(Context context, final int i) {
        SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleSizeView(context);
        // Indexes titles directly, so positions must stay below getCount.
        simplePagerTitleView.setText(titles.get(i));
        simplePagerTitleView.setNormalColor(Color.parseColor("#969696"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#323232"));
        // The final i is captured, so each title moves the pager to its own index.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(i);
            }
        });
        return simplePagerTitleView;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // The line is sized to the title content rather than the full tab width.
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        // 5 dp height and 3 dp corner radius, converted to pixels for this device.
        indicator.setLineHeight(DensityUtil.dpToPx(5.0f));
        indicator.setRoundRadius(DensityUtil.dpToPx(3.0f));

        // Different easing on the two edges makes the line stretch and shrink as it moves.
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setColors(Color.parseColor("#FFD501"));
        return indicator;
    }
}
