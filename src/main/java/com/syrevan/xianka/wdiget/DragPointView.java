/*
 * Unread-count badge that styles itself in its constructor and then keeps its corners fully
 * rounded on every size change. At the 18dp minimum size it is a circle; longer text widens it,
 * and the corner radius of half the height turns it into a pill.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数红点：红底白字，一两位数字时是圆点，位数多时拉成胶囊形。
 */
public class DragPointView extends TextView {

    public DragPointView(Context context) {
        this(context, null);
    }

    public DragPointView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DragPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // A background set from XML or a style is kept; only a view without one gets the drawable
        // built here.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#FF3B30"));
            // 9dp is half of the 18dp minimum height, so a badge at minimum size starts out as a
            // circle.
            background.setCornerRadius(9 * density);
            setBackground(background);
        }
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setIncludeFontPadding(false);
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        // setMinWidth and setMinHeight are the TextView limits and setMinimumWidth and
        // setMinimumHeight are the View limits; both pairs are set so neither one lets the badge
        // shrink below 18dp.
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setMinimumWidth((int) (18 * density));
        setMinimumHeight((int) (18 * density));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setCornerRadius(h / 2f);
        }
    }
}
