/*
 * Counts a number up from 0 to the value given to withNumber over one second, slowing toward the
 * end and setting the text on every frame. withNumber only stores the value and its kind, so it
 * must be called before start. Calling start again cancels the running count and begins again from
 * 0.
 */
package com.syrevan.xianka.wdiget.rollnum;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * 数字从 0 滚动到目标值的文字：withNumber 设目标值，start 开始滚动。
 * 整数按整数显示，小数保留两位。
 */
public class RollTextView extends TextView {

    private static final long DURATION = 1000;

    private float number;
    /**
     * Set by whichever withNumber overload ran last; showNumber uses it to pick the text format.
     */
    private boolean isInt = true;
    private ValueAnimator animator;

    public RollTextView(Context context) {
        this(context, null);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RollTextView withNumber(int number) {
        this.number = number;
        this.isInt = true;
        return this;
    }

    public RollTextView withNumber(float number) {
        this.number = number;
        this.isInt = false;
        return this;
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        // A negative target simply counts down from 0 to it.
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showNumber((Float) animation.getAnimatedValue());
            }
        });
        // Shows 0 at once, so the old text is not seen before the first frame.
        showNumber(0f);
        animator.start();
    }

    private void showNumber(float value) {
        if (isInt) {
            // The cast cuts toward zero, so 9.7 shows as 9.
            setText(String.valueOf((int) value));
        } else {
            // Two decimals in the default locale, so 3.14159 shows as 3.14 and the separator
            // follows the locale.
            setText(String.format("%.2f", value));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end jumps to the final value, so the view is left showing the target.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
