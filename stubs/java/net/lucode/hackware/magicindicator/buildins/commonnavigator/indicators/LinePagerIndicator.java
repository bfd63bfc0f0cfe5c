// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line under the selected title that follows paging.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line is as wide as the title's text; any other mode spans the whole title. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode;
    private float lineHeight;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int[] colors;
    private int[][] positions;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator != null ? startInterpolator : new LinearInterpolator();
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator != null ? endInterpolator : new LinearInterpolator();
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void onTitlePositions(int[][] positions) {
        this.positions = positions;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions == null || positions.length == 0) {
            return;
        }
        int last = positions.length - 1;
        int[] current = positions[Math.max(0, Math.min(position, last))];
        int[] next = positions[Math.max(0, Math.min(position + 1, last))];
        // The library also has an exact-width mode, with its own line width and x and y offsets.
        // This stub has only text-width and full-title-width lines.
        int leftIndex = mode == MODE_WRAP_CONTENT ? 2 : 0;
        int rightIndex = leftIndex + 1;
        float left = current[leftIndex]
                + (next[leftIndex] - current[leftIndex]) * startInterpolator.getInterpolation(positionOffset);
        float right = current[rightIndex]
                + (next[rightIndex] - current[rightIndex]) * endInterpolator.getInterpolation(positionOffset);
        line.set(left, getHeight() - lineHeight, right, getHeight());
        if (colors != null && colors.length > 0) {
            // The library blends the current and next colours by positionOffset. This stub
            // switches straight from one colour to the next.
            paint.setColor(colors[Math.max(0, position) % colors.length]);
        }
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
