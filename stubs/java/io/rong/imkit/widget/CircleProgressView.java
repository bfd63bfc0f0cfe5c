// Stands in for RongCloud's IM SDK (not served): a round progress mark (an arc of progress/100).
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /**
     * animate is ignored here, so the arc is redrawn at the new value at once instead of moving
     * there.
     */
    public void setProgress(int progress, boolean animate) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
