/*
 * Pull-to-refresh container that leaves sideways drags to its children and lets one chosen view
 * decide whether the content can still scroll up. onInterceptTouchEvent records the down point.
 * Once a move passes the touch slop mostly sideways, it stops intercepting for the rest of that
 * gesture. canChildScrollUp asks the registered view and otherwise falls back to the default
 * check.
 */
package com.syrevan.xianka.wdiget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 下拉刷新：横向滑动不拦截，交给里面的横向列表/ViewPager；
 * setScrollUpChild 指定的控件还能往上滚时也不拦截。
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Scaled touch slop in pixels. A sideways move must go past it before the gesture counts as
     * horizontal.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set once a gesture turns sideways. It is reset on down, up and cancel, so each gesture
     * starts undecided.
     */
    private boolean horizontalDrag;
    private View scrollUpChild;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置判断能否上滚的控件（一般是页面里的 ScrollView）
     */
    public void setScrollUpChild(View view) {
        this.scrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            // Direction -1 asks whether the view can still scroll toward its top; true blocks the
            // refresh pull.
            return scrollUpChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a slop of 16, a move of dx 20 and dy 5 is horizontal. A move of dx 20 and
                // dy 25 stays with the refresh logic.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
            default:
                break;
        }
        // Vertical and still undecided moves go on to the normal refresh handling.
        return super.onInterceptTouchEvent(ev);
    }
}
