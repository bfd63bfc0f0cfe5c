// Stand-in for MagicIndicator's CommonNavigator: a scrollable row of the adapter's titles over its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MagicIndicator's CommonNavigator, this stub has no adjust mode, scroll pivot or skim-over
 * options, and each title is laid out at its own content width.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private int currentIndex;
    private float lastScroll;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The library registers an observer on the adapter. This stub registers none, so later adapter
     * changes show only after notifyDataSetChanged is called on this navigator.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /** Builds the titles and the indicator again from the adapter, keeping the selected index. */
    public void notifyDataSetChanged() {
        content.removeAllViews();
        titleContainer.removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titles.add(title);
            if (title instanceof View) {
                titleContainer.addView((View) title,
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        lastScroll = currentIndex;
        onPageSelected(currentIndex);
        if (indicator != null) {
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
    }

    public void onPageSelected(int index) {
        int count = titles.size();
        if (index < 0 || index >= count) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < count; i++) {
            if (i == index) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
        scrollToTitle(index);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = titles.size();
        if (position < 0 || position + 1 >= count || positionOffset <= 0f) {
            lastScroll = position;
            return;
        }
        float scroll = position + positionOffset;
        boolean leftToRight = scroll >= lastScroll;
        if (leftToRight) {
            titles.get(position).onLeave(position, count, positionOffset, true);
            titles.get(position + 1).onEnter(position + 1, count, positionOffset, true);
        } else {
            titles.get(position + 1).onLeave(position + 1, count, 1f - positionOffset, false);
            titles.get(position).onEnter(position, count, 1f - positionOffset, false);
        }
        lastScroll = scroll;
    }

    private void scrollToTitle(final int index) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (index >= titleContainer.getChildCount()) {
                    return;
                }
                View title = titleContainer.getChildAt(index);
                int x = title.getLeft() + title.getWidth() / 2 - scrollView.getWidth() / 2;
                scrollView.smoothScrollTo(Math.max(0, x), 0);
            }
        });
    }

    /**
     * The library gives indicators a list of PositionData objects, which also carry content top
     * and bottom. Here each title yields only four ints, and text bounds come from measuring a
     * TextView's text.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        int[][] positions = new int[count][];
        for (int i = 0; i < count; i++) {
            View title = titleContainer.getChildAt(i);
            int l = title.getLeft();
            int r = title.getRight();
            int textLeft = l;
            int textRight = r;
            if (title instanceof TextView) {
                TextView text = (TextView) title;
                float width = text.getPaint().measureText(String.valueOf(text.getText()));
                int center = (l + r) / 2;
                textLeft = (int) (center - width / 2);
                textRight = (int) (center + width / 2);
            }
            positions[i] = new int[]{l, r, textLeft, textRight};
        }
        indicator.onTitlePositions(positions);
    }
}
