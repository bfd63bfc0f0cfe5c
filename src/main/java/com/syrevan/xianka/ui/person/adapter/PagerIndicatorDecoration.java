/*
 * Draws a row of page dots over the bottom of a paging RecyclerView, one dot per adapter item.
 * onDrawOver first paints every dot white, centered across the width at a fixed offset above the
 * bottom edge. It then paints a highlight in a fixed color, whose position follows how far the
 * first visible item has scrolled, eased by an accelerate-decelerate curve. The parent must use a
 * LinearLayoutManager, and the one Paint is shared by both passes, with its color set at the start
 * of each.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.syrevan.xianka.util.DensityUtil;

public class PagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    private static final int dotSize = DensityUtil.dpToPx(5);
    private static final int dotSpacing = DensityUtil.dpToPx(3);
    private static final int bottomOffset = DensityUtil.dpToPx(35);

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint paint = new Paint();

    public PagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dotSize / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;

        int itemCount = adapter.getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = (float) dotSize * itemCount;
        // max keeps the gap count at 0 rather than -1 when the adapter is empty, so the row width
        // stays 0 and nothing is drawn.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotSpacing;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // With 3 items, 3 dots of 5dp plus 2 gaps of 3dp give 21dp, so the row starts (width −
        // 21dp) / 2 from the left.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // place the indicator a fixed offset above the bottom edge
        float indicatorPosY = parent.getHeight() - bottomOffset;

        drawInactiveDots(c, indicatorStartX, indicatorPosY, itemCount);

        // The cast needs a LinearLayoutManager; when no item is visible, only the white dots are
        // drawn.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstViewPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstViewPosition == RecyclerView.NO_POSITION) return;

        View firstView = layoutManager.findViewByPosition(firstViewPosition);
        int firstViewLeft = firstView.getLeft();
        int firstViewWidth = firstView.getWidth();
        // Progress is the fraction of the first visible item's width that has scrolled off the
        // left edge, then eased: with width 1000 and left -250 the raw value is 0.25, which the
        // curve turns into about 0.15.
        float progress = interpolator.getInterpolation(firstViewLeft * -1 / (float) firstViewWidth);

        drawActiveDot(
                c, indicatorStartX, indicatorPosY,
                firstViewPosition, progress, itemCount
        );
    }

    /**
     * Paints each dot white at a step of dotSize + dotSpacing, with the center half a dot above
     * indicatorPosY.
     */
    private void drawInactiveDots(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        float start = indicatorStartX;
        paint.setColor(Color.WHITE);
        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(start + dotSize / 2f, indicatorPosY - dotSize / 2f, dotSize / 2f, paint);
            start += itemWidth;
        }
    }

    /**
     * Paints the highlight over the white row, so it must run after drawInactiveDots.
     */
    private void drawActiveDot(Canvas c,
                               float indicatorStartX,
                               float indicatorPosY,
                               int highlightPosition,
                               float progress,
                               int itemCount
    ) {
        paint.setColor(0xFFFFD501);

        // width of item indicator including padding
        final float itemWidth = dotSize + dotSpacing;

        // At progress 0 the highlight covers the dot at highlightPosition. Mid-swipe it shifts
        // right by progress × dotSize, so 0.5 moves it 2.5dp, and the next dot, if one exists, is
        // also lit in full.
        if (progress == 0f) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            c.drawCircle(highlightStart + dotSize / 2f, indicatorPosY - dotSize / 2f, dotSize / 2f, paint);
        } else {
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            // calculate partial highlight
            float partialLength = dotSize * progress;

            // draw the cut off highlight
            c.drawCircle(highlightStart + partialLength + dotSize / 2f, indicatorPosY - dotSize / 2f, dotSize / 2f, paint);

            // draw the highlight overlapping to the next item as well
            if (highlightPosition < itemCount - 1) {
                highlightStart += itemWidth;
                c.drawCircle(highlightStart + dotSize / 2f, indicatorPosY - dotSize / 2f, dotSize / 2f, paint);
            }
        }
    }
}
