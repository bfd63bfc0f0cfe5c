// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): pull-to-refresh and load-more around one content view.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A FrameLayout around one content view (the child given in the layout file). Dragging down while
 * the touched list is at its top and releasing past the header height calls the refresh listener;
 * the content stays moved down with a spinner until {@link #finishRefresh()}. A list that cannot
 * scroll further down (scrolled or dragged to its end) calls the load-more listener once, with a
 * spinner at the bottom, until {@link #finishLoadMore()}. {@link #setNoMoreData(boolean)} stops
 * load-more until it is cleared or a new refresh starts.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int PULLING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int spinnerSize;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private int state = IDLE;

    private View target;
    private float downX;
    private float downY;
    private float dragStartY;
    private float offset;
    private ValueAnimator animator;

    private final Set<RecyclerView> watchedLists =
            Collections.newSetFromMap(new WeakHashMap<RecyclerView, Boolean>());
    private final RecyclerView.OnScrollListener endWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinnerSize = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Plain spinners serve as header and footer and cannot be replaced, whereas the library
        // lets an app set its own header and footer views.
        header = newSpinner(context, Gravity.TOP);
        footer = newSpinner(context, Gravity.BOTTOM);
    }

    private ProgressBar newSpinner(Context context, int gravity) {
        ProgressBar spinner = new ProgressBar(context);
        int padding = spinnerSize / 6;
        spinner.setPadding(padding, padding, padding, padding);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(spinnerSize, spinnerSize, gravity | Gravity.CENTER_HORIZONTAL));
        return spinner;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The load-more spinner is drawn over the content.
        bringChildToFront(footer);
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.refreshListener = listener;
        this.loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING || state == PULLING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            footer.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                target = findTarget(this, ev.getX(), ev.getY());
                if (target instanceof RecyclerView && watchedLists.add((RecyclerView) target)) {
                    ((RecyclerView) target).addOnScrollListener(endWatcher);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (state != IDLE || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
                    break;
                }
                if (dy > 0 && enableRefresh && refreshListener != null && !canScroll(target, -1)) {
                    state = PULLING;
                    dragStartY = ev.getY();
                    return true;
                }
                if (dy < 0 && !canScroll(target, 1)) {
                    startLoadMore();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == PULLING) {
                    float pulled = (ev.getY() - dragStartY) / 2;
                    moveTo(Math.max(0, Math.min(pulled, spinnerSize * 3)));
                } else {
                    // Nothing inside took the touch; decide here as onInterceptTouchEvent would.
                    onInterceptTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    if (offset >= spinnerSize) {
                        startRefresh();
                    } else {
                        state = IDLE;
                        animateTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        state = REFRESHING;
        noMoreData = false;
        animateTo(spinnerSize);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (state != IDLE || !enableLoadMore || noMoreData || loadMoreListener == null) {
            return;
        }
        state = LOADING;
        footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setTranslationY(y - spinnerSize);
        header.setVisibility(y > 0 ? VISIBLE : GONE);
    }

    private void animateTo(float y) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, y);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** The deepest scrollable view under the point (x, y given in view's own coordinates). */
    private View findTarget(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE || child == header || child == footer) {
                    continue;
                }
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = findTarget(child, cx, cy);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        if (view != this && (view instanceof RecyclerView || view instanceof AbsListView
                || view instanceof ScrollView || view.canScrollVertically(1) || view.canScrollVertically(-1))) {
            return view;
        }
        return null;
    }

    /**
     * Whether the touched view, or anything around it inside this layout, can still scroll in the
     * direction (-1 up, 1 down). A collapsing AppBarLayout counts as scrollable while it can still
     * expand (up) or collapse (down).
     */
    private boolean canScroll(View view, int direction) {
        while (view != null && view != this) {
            if (view.canScrollVertically(direction)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof AppBarLayout) {
                        int top = child.getTop();
                        if (direction < 0 ? top < 0 : top > -((AppBarLayout) child).getTotalScrollRange()) {
                            return true;
                        }
                    }
                }
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
