/*
 * Text view that toggles between a two-line view ending in an ellipsis and the full text by
 * changing its maximum line count; the expand flag only records which of the two was applied last.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可展开的简介文字：收起时最多显示两行，末尾省略；展开后显示全部。
 */
public class ExpandTextView extends TextView {

    private static final int COLLAPSED_LINES = 2;

    private boolean expand = false;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calling retract here makes every new instance start collapsed, whatever maxLines or
        // ellipsize the XML gave it.
        retract();
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * 展开全部文字
     */
    public void expand() {
        expand = true;
        setMaxLines(Integer.MAX_VALUE);
        // Without a line limit the ellipsis is no longer needed, so it is cleared.
        setEllipsize(null);
    }

    /**
     * 收起到两行
     */
    public void retract() {
        expand = false;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
