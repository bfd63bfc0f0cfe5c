/*
 * A MagicIndicator pager title that switches colour, size and weight all at once at the halfway
 * point of a swipe rather than blending them. Every callback ends in showSelected, which alone
 * sets the title's look.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 翻页到一半时颜色和字号一起切换的标题：选中时 18sp 粗体，未选中时 15sp。
 */
public class ColorFlipPagerTitleSizeView extends SimplePagerTitleView {

    private static final float CHANGE_PERCENT = 0.5f;
    private static final float NORMAL_SIZE = 15f;
    private static final float SELECTED_SIZE = 18f;

    public ColorFlipPagerTitleSizeView(Context context) {
        super(context);
        // Starts at the unselected size so the title has its size before any selection callback
        // arrives.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, NORMAL_SIZE);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        showSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        showSelected(false);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // A tab being left stays selected until the swipe reaches halfway: 0.3 keeps it bold at
        // 18sp and 0.5 turns it back to 15sp; onEnter uses >= so the tab being entered switches at
        // that same 0.5.
        showSelected(leavePercent < CHANGE_PERCENT);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        showSelected(enterPercent >= CHANGE_PERCENT);
    }

    private void showSelected(boolean selected) {
        // selectedColor and normalColor are fields inherited from SimplePagerTitleView.
        setTextColor(selected ? selectedColor : normalColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? SELECTED_SIZE : NORMAL_SIZE);
        setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
