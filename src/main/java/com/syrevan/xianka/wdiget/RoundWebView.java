/*
 * WebView clipped to rounded 8dp corners by masking. draw renders the page into an offscreen layer
 * over the visible area. It then paints everything outside a rounded rectangle with a DST_OUT
 * paint, which erases those corner pixels before the layer is merged back.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 四角为圆角（8dp）的 WebView。页面要用软件绘制层（LAYER_TYPE_SOFTWARE）圆角才生效。
 */
public class RoundWebView extends WebView {

    private final float radius;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF rect = new RectF();

    public RoundWebView(Context context) {
        this(context, null);
    }

    public RoundWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RoundWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 8 * context.getResources().getDisplayMetrics().density;
        // DST_OUT clears the destination wherever the mask paints, leaving the corners
        // transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no size there is nothing to mask, so it draws normally.
        if (width == 0 || height == 0) {
            super.draw(canvas);
            return;
        }
        // 画布已经按滚动距离平移过，遮罩要跟着可见区域走
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        rect.set(scrollX, scrollY, scrollX + width, scrollY + height);
        // The offscreen layer limits the erasing to this view's own pixels rather than what lies
        // beneath it.
        int save = canvas.saveLayer(rect, null);
        super.draw(canvas);
        maskPath.reset();
        maskPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The inverse fill makes the path cover everything outside the rounded rectangle, which
        // inside the layer means only the corners.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(save);
    }
}
