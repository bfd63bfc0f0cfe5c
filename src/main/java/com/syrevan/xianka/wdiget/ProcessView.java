/*
 * Draws a gauge as a 270° ring: a translucent full track plus a yellow arc for progress out of
 * 100. setProgress clamps the target and runs a one-second decelerating animation from 0. Each
 * frame stores the value in progress and invalidates, and onDraw sweeps that share of the arc. A
 * new call cancels the running animation, and the animation is ended when the view leaves the
 * window.
 */
package com.syrevan.xianka.wdiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 人气值仪表盘：270 度的圆弧，按 0~100 的进度画出彩色部分，设置进度时从 0 动画到目标值。
 */
public class ProcessView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock. Starting at 135° and sweeping 270° goes from
     * lower left over the top to lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final float MAX = 100f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;
    private float progress;
    private ValueAnimator animator;

    public ProcessView(Context context) {
        this(context, null);
    }

    public ProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width in pixels (10dp), shared by both paints and by the arc inset in onDraw.
        strokeWidth = 10 * context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.parseColor("#FFD501"));
    }

    /**
     * @param target 进度，0~100，超出范围按边界算
     */
    public void setProgress(float target) {
        target = Math.max(0f, Math.min(MAX, target));
        // Each call restarts from 0, not from the value currently shown.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // When the square cannot hold the stroke, nothing is drawn.
        if (size <= strokeWidth) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius is reduced by half the stroke so the stroke stays inside the square: 200px
        // with a 30px stroke gives radius 85.
        float radius = (size - strokeWidth) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        if (progress > 0f) {
            // The sweep is proportional, so progress 50 gives 135°.
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // end() jumps to the final value instead of leaving the animation running on a
            // detached view.
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
