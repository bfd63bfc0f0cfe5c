/*
 * Navigator adapter for a tab strip over a ViewPager. It builds one color-flipping title view per
 * string in titles and one line indicator for the selected tab. Colors are resource ids resolved
 * against the context passed to getTitleView, and the caller sets the text size. Tapping a title
 * moves the pager to that index. getCount returns zero for a null list, which leaves the strip
 * empty.
 */
package com.syrevan.xianka.common.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.ColorFlipPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

@SuppressWarnings("ALL")
public class ColorFlipResTitleAdapter extends CommonNavigatorAdapter {

    private List<String> titles;
    private ViewPager viewPager;
    private int selectedColorRes;
    private int normalColorRes;
    /**
     * The only constructor always overwrites this initial value.
     */
    private int textSize = 14;

    /**
     * selectedColorRes and normalColorRes are color resource ids, not color values; they are
     * resolved only when a title view is built.
     */
    public ColorFlipResTitleAdapter(List<String> titles, ViewPager viewPager, int textSize, int selectedColorRes, int normalColorRes) {
        this.titles = titles;
        this.viewPager = viewPager;
        this.textSize = textSize;
        this.selectedColorRes = selectedColorRes;
        this.normalColorRes = normalColorRes;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int i) {
        // Each call builds a fresh view, so nothing is shared between positions.
        SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
        simplePagerTitleView.setText(titles.get(i));
        simplePagerTitleView.setNormalColor(context.getResources().getColor(normalColorRes));
        simplePagerTitleView.setSelectedColor(context.getResources().getColor(selectedColorRes));
        simplePagerTitleView.setTextSize(textSize);
        // Each listener captures its own final i, so every title jumps to its own page.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(i);
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Wrap-content mode sizes the line to the title content rather than the whole tab.
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        // dp values are converted to pixels here: a 5 dp tall line with a 3 dp corner radius.
        indicator.setLineHeight(DensityUtil.dpToPx(5.0f));
        indicator.setRoundRadius(DensityUtil.dpToPx(3.0f));

        // The start and end edges move with different easing, so the line's length changes during
        // a page change.
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setColors(Color.parseColor("#FFD501"));
        return indicator;
    }
}
