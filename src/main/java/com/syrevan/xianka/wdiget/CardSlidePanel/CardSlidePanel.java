/*
 * Keeps four reused card views from the adapter stacked, and moves the top one with a
 * ViewDragHelper that captures only gestures starting in the adapter's draggable area; as it
 * moves, the cards below scale and slide up a level. A release past the threshold, or a button
 * call, settles the card off screen frame by frame. Once the helper goes idle, onVanished runs on
 * a later message, advances showingIndex, sends the view to the bottom bound to the next free
 * index and notifies the listener.
 */
package com.syrevan.xianka.wdiget.CardSlidePanel;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from a CardAdapter. The top card is dragged by its draggable area and vanishes
 * to the left (type 0) or right (type 1) once dragged or flung past a threshold; otherwise it
 * springs back. vanishOnBtnClick does the same from a button. A few card views are reused: a
 * vanished card goes to the bottom of the stack and is bound to the next index.
 */
public class CardSlidePanel extends ViewGroup {

    public interface CardSwitchListener {
        /**
         * The card at index became the top card after the one before it vanished.
         */
        void onShow(int index);

        /**
         * The card at index left the stack, to the left (type 0) or right (type 1).
         */
        void onCardVanish(int index, int type);
    }

    /**
     * Number of reused card views; the stack shows at most this many adapter items at once.
     */
    private static final int VIEW_COUNT = 4;
    // The last card view sits exactly behind the one above it, ready to slide in.
    private static final int MAX_LEVEL = VIEW_COUNT - 2;
    /**
     * Each level down shrinks a card by 8% of its size: level 2 draws at scale 0.84.
     */
    private static final float SCALE_STEP = 0.08f;
    private static final int VANISH_LEFT = 0;

    // viewList.get(0) is the top card; it is also the last child, so it is drawn on top.
    private final List<View> viewList = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * 12dp in pixels, rounded: at density 2 it is 24 px. Each level lowers a card by this much.
     */
    private final int yOffsetStep;
    /**
     * A release faster than 800dp per second (1600 px/s at density 2) in the drag direction
     * vanishes the card even before the quarter-width threshold.
     */
    private final float flingVelocity;

    private CardAdapter adapter;
    private CardSwitchListener cardSwitchListener;
    /**
     * Adapter index bound to viewList.get(0); card i of viewList shows showingIndex + i.
     */
    private int showingIndex;
    /**
     * showingItem and lastVanishedItem are compared by identity in onDataSetChanged to tell
     * whether the adapter still holds the same data.
     */
    private Object showingItem;
    private Object lastVanishedItem;
    /**
     * -1 when idle; 0 or 1 while a card is on its way out, which blocks new drags and button
     * vanishes until onVanished resets it.
     */
    private int vanishType = -1;
    /**
     * Rest position of the top card, recorded in onLayout; drag offsets and thresholds are
     * measured from it.
     */
    private int originLeft;
    private int originTop;
    /**
     * Whether the current gesture's ACTION_DOWN fell in the draggable area; the rest of the
     * gesture follows that decision.
     */
    private boolean downInArea;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        yOffsetStep = (int) (12 * density + 0.5f);
        flingVelocity = 800 * density;
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setAdapter(CardAdapter adapter) {
        if (this.adapter != null) {
            // Unlinks the previous adapter so its notifyDataSetChanged no longer reaches this
            // panel.
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        // Stops any drag or settle so that no old card keeps moving after the views are replaced.
        dragHelper.abort();
        removeAllViews();
        viewList.clear();
        showingIndex = 0;
        showingItem = null;
        lastVanishedItem = null;
        vanishType = -1;
        if (adapter == null) {
            return;
        }
        adapter.attach(this);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < VIEW_COUNT; i++) {
            viewList.add(inflater.inflate(adapter.getLayoutId(), this, false));
        }
        for (int i = VIEW_COUNT - 1; i >= 0; i--) {
            addView(viewList.get(i));
        }
        bindCards();
    }

    public CardAdapter getAdapter() {
        return adapter;
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * Sends the top card away as if swiped: type 0 to the left, 1 to the right. Does nothing
     * while no card is shown or a card is moving.
     */
    public void vanishOnBtnClick(int type) {
        // showingIndex at or past the count means the stack is empty; a pending vanish, or a
        // helper that is not idle, means a card is already moving.
        if (adapter == null || viewList.isEmpty() || showingIndex >= adapter.getCount()
                || vanishType >= 0 || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return;
        }
        View top = viewList.get(0);
        if (top.getVisibility() != VISIBLE) {
            return;
        }
        vanishType = type;
        // Targets lie past the edge by a quarter of the panel width: a 1000 px panel with an 800
        // px card gives -1050 for left and 1250 for right.
        int finalLeft = type == VANISH_LEFT ? -top.getWidth() - getWidth() / 4 : getWidth() + getWidth() / 4;
        // smoothSlideViewTo returns false when the card is already at the target, so no settle
        // would ever reach the idle callback; the vanish is then posted directly.
        if (dragHelper.smoothSlideViewTo(top, finalLeft, originTop + yOffsetStep)) {
            startSettling();
        } else {
            postVanished();
        }
    }

    void onDataSetChanged() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // The same list grown (or unchanged) keeps its place; a list that was replaced starts over.
        boolean sameList = true;
        // Example: with showingIndex 3, item 2 must still be the object that vanished and item 3
        // the one on top. Appended items pass this check, while a new list of new objects fails it
        // and restarts at index 0.
        if (showingIndex > 0) {
            sameList = showingIndex - 1 < count && adapter.getItem(showingIndex - 1) == lastVanishedItem;
        }
        if (sameList && showingItem != null) {
            sameList = showingIndex < count && adapter.getItem(showingIndex) == showingItem;
        }
        if (!sameList) {
            showingIndex = 0;
            lastVanishedItem = null;
        }
        bindCards();
    }

    /**
     * Binds card i to showingIndex + i and hides cards past the end: with 2 items and showingIndex
     * 0, the third and fourth views become invisible.
     */
    private void bindCards() {
        int count = adapter.getCount();
        for (int i = 0; i < viewList.size(); i++) {
            View card = viewList.get(i);
            int index = showingIndex + i;
            if (index < count) {
                adapter.bindView(card, index);
                card.setVisibility(VISIBLE);
            } else {
                card.setVisibility(INVISIBLE);
            }
        }
        showingItem = showingIndex < count ? adapter.getItem(showingIndex) : null;
        requestLayout();
        invalidate();
    }

    private void postVanished() {
        // Runs on a later message, so the stack is rearranged only after the current drag-helper
        // callback has returned.
        post(new Runnable() {
            @Override
            public void run() {
                onVanished();
            }
        });
    }

    private void onVanished() {
        // A vanish cancelled in the meantime, for example by setAdapter resetting vanishType,
        // leaves nothing to do.
        if (vanishType < 0 || viewList.isEmpty() || adapter == null) {
            vanishType = -1;
            return;
        }
        int type = vanishType;
        vanishType = -1;
        int vanished = showingIndex;
        int count = adapter.getCount();
        lastVanishedItem = vanished < count ? adapter.getItem(vanished) : null;
        showingIndex++;

        // The card that left goes to the bottom of the stack and takes the next index.
        View card = viewList.remove(0);
        viewList.add(card);
        // Detaching and reattaching at child index 0 moves the view to the back of the drawing
        // order without a full remove and add.
        detachViewFromParent(card);
        attachViewToParent(card, 0, card.getLayoutParams());
        // The bottom view takes the index just past the other three: from showingIndex 1 it gets 1
        // + 4 - 1 = 4.
        int index = showingIndex + viewList.size() - 1;
        if (index < count) {
            adapter.bindView(card, index);
            card.setVisibility(VISIBLE);
        } else {
            card.setVisibility(INVISIBLE);
        }
        showingItem = showingIndex < count ? adapter.getItem(showingIndex) : null;
        requestLayout();
        invalidate();

        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(vanished, type);
            if (showingIndex < adapter.getCount()) {
                cardSwitchListener.onShow(showingIndex);
            }
        }
    }

    private boolean isInDraggableArea(int x, int y) {
        if (adapter == null || viewList.isEmpty() || vanishType >= 0) {
            return false;
        }
        View top = viewList.get(0);
        if (top.getVisibility() != VISIBLE) {
            return false;
        }
        // The area is compared with the event's own coordinates; a null area never starts a drag.
        Rect area = adapter.obtainDraggableArea(top);
        return area != null && area.contains(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downInArea = isInDraggableArea((int) ev.getX(), (int) ev.getY());
        }
        // Gestures that began outside the area are left to the children.
        if (!downInArea) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downInArea = isInDraggableArea((int) event.getX(), (int) event.getY());
        }
        if (!downInArea) {
            return false;
        }
        // Returning true keeps the rest of the gesture coming here even when no child consumed the
        // down event.
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Moves a settling card one step per animation frame until it has arrived.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // continueSettling moves the card to its next position and returns false once it has
            // arrived, which ends the loop.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(CardSlidePanel.this, this);
            }
        }
    };

    private void startSettling() {
        // Removing a pending step first keeps a single frame loop running.
        removeCallbacks(settleStep);
        ViewCompat.postOnAnimation(this, settleStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children are measured against the exact panel size minus MAX_LEVEL steps of height: with
        // 24 px steps, a MATCH_PARENT card in a 1000 px panel with no padding or margins is 952 px
        // tall.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // Room is kept below the cards for the ones peeking out under the top card.
            measureChildWithMargins(getChildAt(i), widthSpec, 0, heightSpec, MAX_LEVEL * yOffsetStep);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        View top = viewList.isEmpty() ? null : viewList.get(0);
        boolean topMoving = dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE || vanishType >= 0;
        int topDx = top == null ? 0 : top.getLeft() - originLeft;
        int topDy = top == null ? 0 : top.getTop() - originTop;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Each card is centred horizontally within the padding and margins: 1000 px available,
            // an 800 px card and no margins give left = paddingLeft + 100.
            int left = getPaddingLeft() + lp.leftMargin
                    + (available - lp.leftMargin - lp.rightMargin - width) / 2;
            int childTop = getPaddingTop() + lp.topMargin;
            if (child == top) {
                // Every layout re-records the rest position, so a size change also moves the
                // origin that the thresholds use.
                originLeft = left;
                originTop = childTop;
                if (topMoving) {
                    // A layout pass must not snap back the card under the finger or on its way out.
                    left += topDx;
                    childTop += topDy;
                }
            }
            child.layout(left, childTop, left + width, childTop + height);
        }
        // Scale and translation are not part of layout, so the levels are reapplied after every
        // pass.
        applyLevels(topProgress());
    }

    private float topProgress() {
        if (viewList.isEmpty()) {
            return 0;
        }
        View top = viewList.get(0);
        // Progress reaches 1 at a quarter of the card width: an 800 px card dragged 100 px
        // sideways gives 0.5.
        float threshold = top.getWidth() / 4f;
        if (threshold <= 0) {
            return 0;
        }
        return Math.min(1f, Math.abs(top.getLeft() - originLeft) / threshold);
    }

    /**
     * Scales and lowers the cards under the top one; progress 0..1 moves each one level up as
     * the top card is dragged away.
     */
    private void applyLevels(float progress) {
        for (int i = 0; i < viewList.size(); i++) {
            View card = viewList.get(i);
            float level;
            if (i == 0) {
                level = 0;
            } else {
                // Card i moves from level min(i, 2) toward min(i - 1, 2). At progress 0.5 the
                // second card sits at level 0.5 (scale 0.96), while the fourth stays at level 2
                // and comes into view as the third rises.
                int from = Math.min(i, MAX_LEVEL);
                int to = Math.min(i - 1, MAX_LEVEL);
                level = from + (to - from) * progress;
            }
            card.setPivotX(card.getWidth() / 2f);
            // Pivoting at the bottom centre keeps each shrunken card's bottom edge in place, so
            // only the translation spreads the bottoms apart.
            card.setPivotY(card.getHeight());
            card.setScaleX(1 - level * SCALE_STEP);
            card.setScaleY(1 - level * SCALE_STEP);
            card.setTranslationY(level * yOffsetStep);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children always get MarginLayoutParams, which onMeasure and onLayout cast to;
        // checkLayoutParams makes any other params convert.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the visible top card can be captured, and only in a gesture that started in its
            // area while no vanish is pending.
            return downInArea && vanishType < 0 && !viewList.isEmpty() && child == viewList.get(0)
                    && child.getVisibility() == VISIBLE;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops a scrolling parent from taking over the gesture once a card is held.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // Non-zero ranges let ViewDragHelper detect drags along both axes; the clamps below
            // return the position unchanged, so the card moves freely.
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            applyLevels(topProgress());
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            int dx = child.getLeft() - originLeft;
            int dy = child.getTop() - originTop;
            int threshold = child.getWidth() / 4;
            int type = -1;
            // Example with an 800 px card (threshold 200): a release at dx 150 springs back unless
            // it was flung rightward faster than flingVelocity. A vanish needs a non-zero dx, so
            // the division below never sees zero.
            if (dx > threshold || (xvel > flingVelocity && dx > 0)) {
                type = 1;
            } else if (dx < -threshold || (xvel < -flingVelocity && dx < 0)) {
                type = VANISH_LEFT;
            }
            if (type < 0) {
                dragHelper.settleCapturedViewAt(originLeft, originTop);
            } else {
                vanishType = type;
                int finalLeft = type == VANISH_LEFT ? -child.getWidth() - getWidth() / 4 : getWidth() + getWidth() / 4;
                // The card keeps the direction it was thrown in.
                int finalTop = originTop + (int) ((long) dy * (finalLeft - originLeft) / dx);
                // The long product keeps the multiplication from overflowing int. For dy 60, dx
                // 200, originLeft 100 and finalLeft 1250 it gives originTop + 345, which is then
                // clamped between one card height above the panel and the panel's bottom.
                finalTop = Math.max(-child.getHeight(), Math.min(getHeight(), finalTop));
                dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            }
            startSettling();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reaching idle with a direction set means the card has left; a spring-back leaves
            // vanishType at -1.
            if (state == ViewDragHelper.STATE_IDLE && vanishType >= 0) {
                postVanished();
            }
        }
    }
}
