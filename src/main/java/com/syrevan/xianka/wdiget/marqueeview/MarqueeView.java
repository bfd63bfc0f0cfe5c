/*
 * Shows a text as a vertical ticker. The text is cut into pieces that each fit on one line of the
 * view's inner width, and each piece becomes one child TextView. The flipper then moves on every
 * INTERVAL milliseconds, with the new line sliding up from below as the old one leaves upward.
 * When the width is not known yet, splitting waits for a posted run after layout, and a single
 * piece is never flipped.
 */
package com.syrevan.xianka.wdiget.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向翻页的提示条：startWithText 把一段文字按控件宽度切成若干行，每行一页，
 * 每 3 秒向上翻一页；startFlipping/stopFlipping 开始和停止翻页。
 */
public class MarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Both moves are measured in the view's own height: the incoming page comes up from one
        // height below, and the outgoing page leaves to one height above.
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * 显示一段文字：宽度未知时等布局完成再切分。超过一行时开始翻页。
     */
    public void startWithText(final String text) {
        if (text == null) {
            return;
        }
        // A width of 0 means the view is not laid out yet. If the width is still 0 when the posted
        // run executes, the whole text is shown as one page rather than posting again, so this
        // never loops.
        if (getWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() == 0) {
                        showPages(split(text, 0));
                    } else {
                        startWithText(text);
                    }
                }
            });
            return;
        }
        // Padding is taken off the width, so a 300 px view with 12 px padding on each side splits
        // at 276 px.
        showPages(split(text, getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * 只有一页时不翻
     */
    @Override
    public void startFlipping() {
        if (getChildCount() > 1) {
            super.startFlipping();
        }
    }

    private List<String> split(String text, int width) {
        List<String> pages = new ArrayList<>();
        if (width <= 0) {
            pages.add(text);
            return pages;
        }
        // A throwaway TextView with the page style supplies a paint that measures the text the
        // same way the pages will draw it.
        TextPaint paint = createTextView("").getPaint();
        int start = 0;
        while (start < text.length()) {
            // breakText counts how many characters from start fit in the width. At least one is
            // always taken, so a character wider than the view cannot stall the loop. For example,
            // 10 characters with 4 fitting per line give pages of 4, 4 and 2.
            int count = paint.breakText(text, start, text.length(), true, width, null);
            if (count <= 0) {
                count = 1;
            }
            pages.add(text.substring(start, start + count));
            start += count;
        }
        return pages;
    }

    private void showPages(List<String> pages) {
        // Stopping and clearing first means new text replaces the old pages instead of adding to
        // them.
        stopFlipping();
        removeAllViews();
        for (String page : pages) {
            addView(createTextView(page));
        }
        if (pages.size() > 1) {
            startFlipping();
        }
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#FF8A00"));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }
}
