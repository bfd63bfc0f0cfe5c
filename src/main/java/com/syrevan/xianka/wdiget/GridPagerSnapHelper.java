/*
 * Snap helper that pages a horizontal grid a whole page at a time and makes each column a fixed
 * share of the list width. A child-attach listener sets each item's width to the visible width
 * divided by cols. After a scroll it settles on the visible item whose position starts a page (a
 * multiple of rows times cols) and lies nearest the start edge; after a fling it goes to the first
 * item of the next page forward, or back to the start of the current page. attachToRecyclerView
 * moves the listener to the new list before the SnapHelper base class attaches.
 */
package com.syrevan.xianka.wdiget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向网格（GridLayoutManager，行数 = rows）按页滑动：每页 rows 行 cols 列，
 * 每列宽度是列表宽度的 1/cols，滑动停下时一页的第一项对齐列表左边。
 */
public class GridPagerSnapHelper extends SnapHelper {

    private final int rows;
    private final int cols;
    private RecyclerView recyclerView;

    /**
     * Sets the width through the item's layout params when the item is attached; vertical lists
     * and a list not yet laid out, with zero width, are left unchanged.
     */
    private final RecyclerView.OnChildAttachStateChangeListener columnSizer =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                        return;
                    }
                    int pageWidth = layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
                    if (pageWidth <= 0) {
                        return;
                    }
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // Integer division drops the remainder: 1000px over 3 columns gives 333px
                    // each, so a page spans 999px.
                    int columnWidth = pageWidth / cols;
                    if (params != null) {
                        // 子项在加入列表后才测量，这里直接改宽度即可
                        params.width = columnWidth;
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            };

    public GridPagerSnapHelper(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // The listener is removed from the old list first so it does not keep resizing items
        // there.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnChildAttachStateChangeListener(columnSizer);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(columnSizer);
        }
        super.attachToRecyclerView(recyclerView);
    }

    private int pageSize() {
        // rows only matters here: with 2 rows and 4 columns a page holds 8 items and pages start
        // at positions 0, 8, 16 and so on.
        return rows * cols;
    }

    /**
     * Offset of the view's decorated start edge from the padded start of the list; it is negative
     * for an item partly scrolled off.
     */
    private int start(RecyclerView.LayoutManager layoutManager, View view) {
        if (layoutManager.canScrollHorizontally()) {
            return layoutManager.getDecoratedLeft(view) - layoutManager.getPaddingLeft();
        }
        return layoutManager.getDecoratedTop(view) - layoutManager.getPaddingTop();
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // Scrolling by the start offset puts the item's edge exactly at the start padding.
            out[0] = start(layoutManager, targetView);
        } else {
            out[1] = start(layoutManager, targetView);
        }
        return out;
    }

    /**
     * 屏幕上离起始边最近的“页首”项
     */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Items that do not start a page are skipped, so null is returned when no page-start
            // item is attached.
            if (child == null || layoutManager.getPosition(child) % pageSize() != 0) {
                continue;
            }
            int distance = Math.abs(start(layoutManager, child));
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    /**
     * 快速滑动时翻到下一页或上一页的页首
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        View first = null;
        int firstStart = Integer.MAX_VALUE;
        // Finds the attached item whose start edge is furthest toward the start, which may lie
        // partly off screen.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            int childStart = start(layoutManager, child);
            if (childStart < firstStart) {
                firstStart = childStart;
                first = child;
            }
        }
        if (first == null) {
            return RecyclerView.NO_POSITION;
        }
        // Example: pageSize 8 and first item 13 give page 1; a forward fling targets 16 and a
        // backward one 8.
        int page = layoutManager.getPosition(first) / pageSize();
        boolean forward = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;
        int target = forward ? (page + 1) * pageSize() : page * pageSize();
        // Past the last item the fling stays on the current page's start instead.
        if (target >= itemCount) {
            target = page * pageSize();
        }
        return target;
    }
}
