/*
 * Standalone scroll indicator for a RecyclerView: a rounded grey track with a yellow thumb. The
 * thumb's length shows the visible share of the list and its position shows how far the list is
 * scrolled. attachToRecyclerView registers scroll and layout-change listeners on the list, and
 * both call update. update reads the list's scroll extent, range and offset, stores them as two
 * ratios and invalidates. onDraw only turns those ratios into rectangles, and the orientation
 * follows the layout manager, defaulting to horizontal when there is none.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表外的滚动条：灰色轨道上的一段滑块，长度和位置跟着绑定的 RecyclerView 滚动。
 * 列表横向滚动时滑块横着走，否则竖着走。
 */
public class RecyclerViewScrollBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private RecyclerView recyclerView;
    private boolean horizontal = true;
    /**
     * Thumb length as a share of the track, from 0 to 1; 1 means the whole list fits.
     */
    private float thumbRatio = 1f;
    /**
     * Scroll position from 0 at the start to 1 at the end, clamped.
     */
    private float scrollRatio = 0f;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            update();
        }
    };

    /**
     * A layout change can alter the scroll range without any scroll event, so it also triggers
     * update.
     */
    private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            update();
        }
    };

    public RecyclerViewScrollBar(Context context) {
        this(context, null);
    }

    public RecyclerViewScrollBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        thumbPaint.setColor(Color.parseColor("#FFD501"));
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same list again only refreshes, so its listeners are not added twice.
        if (this.recyclerView == recyclerView) {
            update();
            return;
        }
        // Listeners are taken off the old list so it stops driving this bar.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        this.recyclerView = recyclerView;
        // Passing null detaches the bar. The ratios then keep their last values because update
        // returns early.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        }
        update();
    }

    private void update() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager the bar treats the list as horizontal.
        horizontal = layoutManager == null || layoutManager.canScrollHorizontally();
        int extent;
        int range;
        int offset;
        if (horizontal) {
            extent = recyclerView.computeHorizontalScrollExtent();
            range = recyclerView.computeHorizontalScrollRange();
            offset = recyclerView.computeHorizontalScrollOffset();
        } else {
            extent = recyclerView.computeVerticalScrollExtent();
            range = recyclerView.computeVerticalScrollRange();
            offset = recyclerView.computeVerticalScrollOffset();
        }
        // When the content is empty or fits in the visible extent, the thumb fills the whole
        // track.
        if (range <= 0 || range <= extent) {
            thumbRatio = 1f;
            scrollRatio = 0f;
        } else {
            // Extent 500, range 2000 and offset 750 give thumbRatio 0.25 and scrollRatio 750/1500
            // = 0.5.
            thumbRatio = (float) extent / range;
            scrollRatio = Math.max(0f, Math.min(1f, (float) offset / (range - extent)));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the thinner side, so the ends of both track and thumb are fully rounded.
        float radius = Math.min(width, height) / 2f;
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (horizontal) {
            float thumbWidth = width * thumbRatio;
            // The thumb travels over the track length left after its own size: a 200px track at
            // 0.25 and 0.5 gives a 50px thumb starting 75px in.
            float thumbLeft = left + (width - thumbWidth) * scrollRatio;
            rect.set(thumbLeft, top, thumbLeft + thumbWidth, top + height);
        } else {
            float thumbHeight = height * thumbRatio;
            float thumbTop = top + (height - thumbHeight) * scrollRatio;
            rect.set(left, thumbTop, left + width, thumbTop + thumbHeight);
        }
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
