/*
 * A picker built on a vertical ScrollView. The items sit in one LinearLayout between offset empty
 * rows above and below, each row itemHeight tall, and the view is measured to exactly 2 × offset +
 * 1 rows. With scrollY = index × itemHeight, item index sits in the middle row. After a touch
 * ends, a polling runnable waits for the scroll to stop, snaps it to the nearest row and reports a
 * changed selection. Text colours follow every scroll change, and two drawn lines mark the middle
 * row.
 */
package com.syrevan.xianka.wdiget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行是选中项，上下各露出 offset 行。滚动停下后对齐到最近的一项，
 * 选中项变了就通知 OnWheelViewListener。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");

    private final int offset;
    private final int itemHeight;
    private final LinearLayout itemLayout;
    private final Paint linePaint = new Paint();
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Polls every 50 ms. While scrollY still changes it only records it; once two reads match, it
     * reports the row if aligned, or smooth-scrolls to the nearer row and polls again until
     * aligned.
     */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY;
                postDelayed(this, 50);
                return;
            }
            int remainder = scrollY % itemHeight;
            if (remainder == 0) {
                onSettled(scrollY / itemHeight);
            } else {
                // Rounds to the nearer row, with an exact half going back. With itemHeight 120 and
                // scrollY 250, the remainder of 10 goes back to 240; with scrollY 310, the
                // remainder of 70 goes on to 360.
                int target = remainder > itemHeight / 2 ? scrollY - remainder + itemHeight : scrollY - remainder;
                smoothScrollTo(0, target);
                postDelayed(this, 50);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        // The public constructors show one row above and one below the selection.
        this(context, attrs, 1);
    }

    /**
     * @param offset 选中行上下各显示几行
     */
    protected WheelView(Context context, AttributeSet attrs, int offset) {
        super(context, attrs);
        this.offset = offset;
        // Row height is 40 dp in pixels, for example 120 px at density 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // Builds the empty padding rows even before any items are set.
        buildItems();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Moves back to the first item without calling the listener.
        selectedIndex = 0;
        buildItems();
        scrollTo(0, 0);
        lastScrollY = 0;
        refreshColors(0);
    }

    /**
     * 直接跳到第 position 项，不回调监听
     */
    public void setSeletion(int position) {
        // Stored unclamped while there are no items; once items exist it is clamped into range.
        selectedIndex = position;
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        final int y = selectedIndex * itemHeight;
        // Posted so the scroll runs after rows from a preceding setItems are laid out, because a
        // ScrollView cannot scroll past content it has not measured.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
                lastScrollY = y;
                refreshColors(y);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void buildItems() {
        itemLayout.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItem(""));
        }
        for (String item : items) {
            itemLayout.addView(createItem(item));
        }
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItem(""));
        }
    }

    private TextView createItem(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(COLOR_NORMAL);
        textView.setText(text);
        return textView;
    }

    private void refreshColors(int scrollY) {
        // The middle row's child index is the rounded row count plus the padding rows. With offset
        // 1, itemHeight 120 and scrollY 250, that is round(2.08) + 1 = 3, the third item.
        int center = Math.round((float) scrollY / itemHeight) + offset;
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            ((TextView) itemLayout.getChildAt(i)).setTextColor(i == center ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void onSettled(int index) {
        if (items.isEmpty()) {
            return;
        }
        // Only a change is reported, so settling back on the same row calls nothing.
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed at 2 × offset + 1 rows whatever the parent offers; with offset 1 and 120 px rows
        // that is 360 px.
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshColors(t);
    }

    @Override
    public void fling(int velocityY) {
        // Flings run at a third of the given speed, so a swipe passes fewer rows.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Replaces any poll still pending, so only one chain of scrollCheck runs at a time.
            removeCallbacks(scrollCheck);
            lastScrollY = getScrollY();
            postDelayed(scrollCheck, 50);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 选中行上下两条线，固定在控件中间
        float top = getScrollY() + offset * itemHeight;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling so scrollCheck never runs after the view leaves the window.
        removeCallbacks(scrollCheck);
        super.onDetachedFromWindow();
    }
}
