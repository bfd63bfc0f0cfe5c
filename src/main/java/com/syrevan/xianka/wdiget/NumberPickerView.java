/*
 * Quantity stepper built in code from three bordered TextViews: minus, the number and plus.
 * currentNum never falls below minNum through the setters or the minus button, while plus has no
 * upper bound. Every change goes through refresh, which redraws the number and dims and disables
 * minus at the minimum. A click reports the new value to the listener only after refresh.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减器：“-” 数量 “+”。数量不能小于 setMinDefaultNum 给的最小值，
 * 每次加减后通过 OnClickButtonListener 报告新数量。
 */
public class NumberPickerView extends LinearLayout implements View.OnClickListener {

    public interface OnClickButtonListener {
        void onAdd(int num);

        void onSub(int num);
    }

    private final TextView subButton;
    private final TextView numText;
    private final TextView addButton;
    /**
     * Both the minimum and the current value start at 1, so a fresh picker shows 1 with minus
     * disabled.
     */
    private int minNum = 1;
    private int currentNum = 1;
    private OnClickButtonListener mOnClickButtonListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Side of each button in pixels, also used as the row height; the number cell is at least
        // 40dp wide.
        int size = (int) (28 * density);
        subButton = createText("-", size);
        numText = createText(String.valueOf(currentNum), size);
        numText.setMinWidth((int) (40 * density));
        addButton = createText("+", size);
        addView(subButton, new LayoutParams(size, size));
        addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
        addView(addButton, new LayoutParams(size, size));
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Sets the starting disabled state of minus.
        refresh();
    }

    private TextView createText(String text, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#323232"));
        GradientDrawable border = new GradientDrawable();
        // The border stroke is 1 raw pixel, not scaled by density.
        border.setStroke(1, Color.parseColor("#E5E5E5"));
        // Corner radius is an eighth of the side: 28dp at density 3 is 84px, giving 10.5px.
        border.setCornerRadius(size / 8f);
        textView.setBackground(border);
        return textView;
    }

    public NumberPickerView setMinDefaultNum(int minNum) {
        this.minNum = minNum;
        // Raising the minimum pulls the current value up to it; lowering the minimum leaves the
        // value unchanged.
        if (currentNum < minNum) {
            currentNum = minNum;
        }
        refresh();
        return this;
    }

    public NumberPickerView setCurrentNum(int num) {
        // Values below the minimum are clamped, so min 2 and num 0 give 2.
        currentNum = Math.max(minNum, num);
        refresh();
        return this;
    }

    public NumberPickerView setmOnClickButtonListener(OnClickButtonListener listener) {
        this.mOnClickButtonListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            currentNum++;
            refresh();
            if (mOnClickButtonListener != null) {
                mOnClickButtonListener.onAdd(currentNum);
            }
        } else if (v == subButton) {
            // Checked in addition to the disabled state: at the minimum a tap neither changes the
            // value nor calls onSub.
            if (currentNum <= minNum) {
                return;
            }
            currentNum--;
            refresh();
            if (mOnClickButtonListener != null) {
                mOnClickButtonListener.onSub(currentNum);
            }
        }
    }

    private void refresh() {
        numText.setText(String.valueOf(currentNum));
        subButton.setEnabled(currentNum > minNum);
        subButton.setAlpha(currentNum > minNum ? 1f : 0.4f);
    }
}
