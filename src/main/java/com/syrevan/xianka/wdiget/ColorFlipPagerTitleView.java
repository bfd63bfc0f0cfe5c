/*
 * Pager indicator title whose text color jumps between normalColor and selectedColor at the middle
 * of a swipe instead of blending, so the leaving and entering titles swap colors together.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 翻页到一半时颜色在普通色和选中色之间切换的标题。
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    private static final float CHANGE_PERCENT = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Example: at 0.6 the leaving title already shows normalColor, while the entering title,
        // at enterPercent 0.6, shows selectedColor.
        if (leavePercent >= CHANGE_PERCENT) {
            setTextColor(normalColor);
        } else {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (enterPercent >= CHANGE_PERCENT) {
            setTextColor(selectedColor);
        } else {
            setTextColor(normalColor);
        }
    }
}
