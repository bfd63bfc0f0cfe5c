/*
 * A custom view that divides its height into 26 equal slots, draws one letter centred in each, and
 * maps a touch's y position to a slot. Touch handling updates touchedIndex, the overlay and the
 * listener together, and onDraw reads touchedIndex to colour the current letter. The overlay
 * TextView and the listener are optional and supplied by the caller; the bar only changes the
 * overlay's visibility and text.
 */
package com.syrevan.xianka.wdiget.CityPicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical bar of the letters A to Z. Touching or sliding over it reports the letter under the
 * finger and shows it in the overlay TextView until the finger lifts.
 */
public class SideIndexBar extends View {

    public interface OnIndexTouchedChangedListener {
        void onIndexChanged(String index, int position);
    }

    private static final String[] INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor = Color.parseColor("#666666");
    private final int touchedColor = Color.parseColor("#FFB300");
    private int navigationBarHeight;
    /**
     * -1 means no finger is down; a value from 0 to 25 is the letter onDraw highlights.
     */
    private int touchedIndex = -1;
    private TextView overlayTextView;
    private OnIndexTouchedChangedListener onIndexChangedListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Height (px) at the bottom of the bar kept free of letters, e.g. for a navigation bar.
     */
    public void setNavigationBarHeight(int navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
        // Redraws because the slot height depends on this value.
        invalidate();
    }

    public SideIndexBar setOverlayTextView(TextView overlayTextView) {
        this.overlayTextView = overlayTextView;
        if (overlayTextView != null) {
            // The overlay starts hidden and is shown only during a touch; returning this allows
            // chained setup.
            overlayTextView.setVisibility(GONE);
        }
        return this;
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener onIndexChangedListener) {
        this.onIndexChangedListener = onIndexChangedListener;
    }

    private float itemHeight() {
        int available = getHeight() - getPaddingTop() - getPaddingBottom() - navigationBarHeight;
        // A height of 1040px with no padding gives 40px per letter. The floor of 1 keeps the touch
        // division finite before layout, when the height can still be 0.
        return Math.max(1f, available / (float) INDEX_ITEMS.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width defaults to 24dp, is shrunk by an AT_MOST limit or replaced by an EXACTLY size;
        // height takes the size the parent offers and falls back to the suggested minimum only
        // when unspecified.
        int defaultWidth = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Letters are centred horizontally within the padded width.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < INDEX_ITEMS.length; i++) {
            paint.setColor(i == touchedIndex ? touchedColor : textColor);
            float center = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Subtracting half of ascent plus descent moves the baseline so each glyph is centred
            // on the middle of its slot.
            canvas.drawText(INDEX_ITEMS[i], x, center - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 40px slots, y 85 gives 2, the letter "C". Positions past either end fall
                // outside 0 to 25 and are clamped, so dragging beyond the bar keeps A or Z
                // selected.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(INDEX_ITEMS.length - 1, index));
                // The listener and overlay are updated only when the letter changes, so sliding
                // within one slot reports nothing new.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (onIndexChangedListener != null) {
                        onIndexChangedListener.onIndexChanged(INDEX_ITEMS[index], index);
                    }
                    if (overlayTextView != null) {
                        overlayTextView.setVisibility(VISIBLE);
                        overlayTextView.setText(INDEX_ITEMS[index]);
                    }
                    invalidate();
                }
                // Returning true for ACTION_DOWN makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing touchedIndex means the next touch reports its letter even when it is
                // the same letter as before.
                touchedIndex = -1;
                if (overlayTextView != null) {
                    overlayTextView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
