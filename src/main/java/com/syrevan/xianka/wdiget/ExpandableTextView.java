/*
 * Text block that shows a toggle button only when its text runs past four lines. setText marks the
 * view for a re-check and requests layout; the next onMeasure measures the text with no line
 * limit, and only if it exceeds four lines does it clamp the text and show the button. Button
 * clicks then switch between four lines and unlimited without re-checking. The child views come
 * from the layout or are created on the first findViews call.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;

/**
 * 动态正文：子控件 expandable_text 显示文字，超过 4 行时收起，子控件 expand_collapse 点击后展开/收起
 * （展开时按钮旋转 180 度）。布局里没有这两个子控件时自己创建。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 4;

    private TextView textView;
    private View toggleButton;
    private boolean collapsed = true;
    /**
     * True between setText and the next measure pass that runs the line-count check; onMeasure
     * clears it so later passes, including those after a click, measure normally.
     */
    private boolean relayout;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        // findViews runs from onFinishInflate and again from setText, so the guard keeps a view
        // built in code from adding its children twice.
        if (textView != null) {
            return;
        }
        textView = findViewById(R.id.expandable_text);
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setId(R.id.expandable_text);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        toggleButton = findViewById(R.id.expand_collapse);
        if (toggleButton == null) {
            ImageButton button = new ImageButton(getContext());
            button.setId(R.id.expand_collapse);
            button.setImageResource(android.R.drawable.arrow_down_float);
            button.setBackground(null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            addView(button, params);
            toggleButton = button;
        }
        // The button stays hidden until onMeasure finds more than four lines.
        toggleButton.setVisibility(GONE);
        toggleButton.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        findViews();
        relayout = true;
        collapsed = true;
        // New text always starts collapsed, so the arrow is turned back from a possible 180
        // degrees.
        toggleButton.setRotation(0f);
        textView.setText(text);
        // Empty or null text hides the whole block; onMeasure then skips the line-count check.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks while the text fits in four lines and the button is hidden.
        if (toggleButton.getVisibility() != VISIBLE) {
            return;
        }
        collapsed = !collapsed;
        toggleButton.setRotation(collapsed ? 0f : 180f);
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE || textView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // 先按不限行数量一次，看文字是否超过收起行数
        toggleButton.setVisibility(GONE);
        // The limit from a previous text or click is lifted first so getLineCount reports the real
        // number of lines.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        // Example: six lines while collapsed become four with an ellipsis; an expanded block keeps
        // all six but still gets the button.
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        toggleButton.setVisibility(VISIBLE);
        // Measured again because the clamped text and the now visible button change the height
        // found by the first pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
