/*
 * Toggle switch drawn on top of CompoundButton, which keeps the checked state and listeners.
 * setChecked turns a state change into thumbPosition, a value from 0 (off) to 1 (on). It animates
 * that value over 200ms once the view has been laid out, and sets it directly before then. onDraw
 * uses the value both to blend the track colour and to place the thumb.
 */
package com.syrevan.xianka.wdiget.SwitchButton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * iOS 风格开关：点一下切换，滑块带动画。选中/监听等都用 CompoundButton 自带的。
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.parseColor("#FFD501");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");
    private static final int COLOR_THUMB = Color.WHITE;

    private Paint paint;
    private final RectF trackRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * 0 is off and 1 is on; values in between occur only during the animation.
     */
    private float thumbPosition;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(true);
        setFocusable(true);
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super.setChecked changes the state, so setting the current value again
        // starts no animation.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // 父类构造时会先调用这里，那时自己的字段还没初始化
        if (paint == null || !changed) {
            return;
        }
        float target = checked ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        // Before the first layout the thumb is set straight to its final place instead of being
        // animated.
        if (!isLaidOut()) {
            thumbPosition = target;
            invalidate();
            return;
        }
        // Animates from the current position, so reversing mid-animation carries on from where the
        // thumb is.
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        // The default is 48x28dp plus padding. resolveSize lets an exact spec, or a smaller
        // at-most spec, override it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float width = right - left;
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        trackRect.set(left, top, right, bottom);
        // Blends the track colour by thumbPosition, so 0.5 gives the colour halfway between grey
        // and yellow.
        paint.setColor((Integer) argbEvaluator.evaluate(thumbPosition, COLOR_OFF, COLOR_ON));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // The thumb is inset by 8% of the height, so a 28-unit track gives an inset of 2.24 and a
        // thumb radius of 11.76.
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb centre travels width minus height: on a 48x28 track it moves 20 units, from
        // left+14 to left+34.
        float cx = left + radius + thumbPosition * (width - height);
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
