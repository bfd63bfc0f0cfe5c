/*
 * Lays out six square children on a three-by-three grid of units and lets photos be reordered by a
 * long-press drag. The slots array holds the order. Adding, deleting, setPhotos and dragging all
 * refill or reorder that array, and onLayout then moves each child to the rectangle of its place,
 * animating the change. setPhotos, addPhoto and deletePhoto keep the filled squares packed at the
 * front, which getFilledCount relies on. Touch handling follows a touched square for taps and
 * switches to a dragged square once the long-press runnable fires. Changes are reported through
 * ImageChangesListener with place indexes.
 */
package com.syrevan.xianka.wdiget.dragsquareimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;

/**
 * Six photo squares: a large one (the first photo) and five small ones around it. Photos fill the
 * squares from the first one on. A tap on a square goes to the presenter's action dialog; a long
 * press on a photo picks it up, and dragging it over another photo moves it to that place.
 */
public class DraggableSquareView extends ViewGroup {

    /**
     * Indexes passed here are places at the moment of the change.
     */
    public interface ImageChangesListener {
        void onImageDeleted(UploadPhotoResponse.PhotoBean id, int index);

        void onImageEdited(UploadPhotoResponse.PhotoBean id, int index);

        void onImageAdded(UploadPhotoResponse.PhotoBean id, int index);

        void onImageChangePosition();
    }

    /**
     * Receives the place index of a square tapped without dragging.
     */
    interface SlotClickListener {
        void onSlotClick(int slot);
    }

    private static final int SLOT_COUNT = 6;
    /**
     * Milliseconds for the slide, lift and drop animations.
     */
    private static final long MOVE_DURATION = 200;

    // slots[i] is the square shown at place i; squares move between places, photos stay on them.
    private final SquareItem[] slots = new SquareItem[SLOT_COUNT];
    /**
     * 6dp rounded to pixels; at density 2 that is 12. Each square is padded by half of it, so two
     * neighbours together show the full gap.
     */
    private final int spacing;
    private final int touchSlop;
    private final int longPressTimeout;
    private ImageChangesListener imageChangesListener;
    private SlotClickListener slotClickListener;
    /**
     * Side of a small square in pixels, a third of the inner width; set in onMeasure.
     */
    private int unit;

    /**
     * Square under the finger since down. It is cleared once the finger moves past the slop, so
     * only a still touch becomes a tap or a drag.
     */
    private SquareItem touchedItem;
    private SquareItem draggedItem;
    /**
     * Place of the dragged square when the drag began. It is compared at the end to decide whether
     * the order changed.
     */
    private int dragStartSlot;
    /**
     * Layout position at pickup. Translation is measured from here even after relayouts move the
     * square.
     */
    private int dragOriginLeft;
    private int dragOriginTop;
    /**
     * Down point and latest point. Their difference is the finger offset that moves the dragged
     * square.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    /**
     * Posted on down over a filled square and removed on a move past the slop, on up, cancel or
     * detach. If it runs, the finger stayed long enough.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DraggableSquareView(Context context) {
        this(context, null);
    }

    public DraggableSquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Squares are created once and reused; only their photos and order change.
            slots[i] = new SquareItem(context, spacing / 2);
            addView(slots[i]);
        }
    }

    public void setImageChangesListener(ImageChangesListener imageChangesListener) {
        this.imageChangesListener = imageChangesListener;
    }

    /**
     * The photos by place, for the filled places only (keys 0..n-1).
     */
    public SparseArray<UploadPhotoResponse.PhotoBean> getPhotoBeans() {
        SparseArray<UploadPhotoResponse.PhotoBean> photoBeans = new SparseArray<>();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i].photo != null) {
                photoBeans.put(i, slots[i].photo);
            }
        }
        return photoBeans;
    }

    void setSlotClickListener(SlotClickListener slotClickListener) {
        this.slotClickListener = slotClickListener;
    }

    UploadPhotoResponse.PhotoBean getPhoto(int slot) {
        return slot >= 0 && slot < SLOT_COUNT ? slots[slot].photo : null;
    }

    int getFilledCount() {
        int count = 0;
        // Stops at the first empty place, so it counts the packed run. Photos at places 0 to 2
        // give 3.
        while (count < SLOT_COUNT && slots[count].photo != null) {
            count++;
        }
        return count;
    }

    void setPhotos(UploadPhotoResponse.PhotoBean[] photos) {
        int slot = 0;
        if (photos != null) {
            for (UploadPhotoResponse.PhotoBean photo : photos) {
                // Null entries take no place, and entries past six are dropped. For example, [a,
                // null, b] fills places 0 and 1.
                if (photo != null && slot < SLOT_COUNT) {
                    slots[slot++].setPhoto(photo);
                }
            }
        }
        // Clears the remaining places so photos from an earlier, longer list do not stay.
        while (slot < SLOT_COUNT) {
            slots[slot++].setPhoto(null);
        }
    }

    void addPhoto(UploadPhotoResponse.PhotoBean photo) {
        // The first empty place. When all six are filled, the photo is dropped and nothing is
        // reported.
        int slot = getFilledCount();
        if (slot >= SLOT_COUNT) {
            return;
        }
        slots[slot].setPhoto(photo);
        if (imageChangesListener != null) {
            imageChangesListener.onImageAdded(photo, slot);
        }
    }

    void replacePhoto(int slot, UploadPhotoResponse.PhotoBean photo) {
        slots[slot].setPhoto(photo);
        if (imageChangesListener != null) {
            imageChangesListener.onImageEdited(photo, slot);
        }
    }

    /**
     * Removes the photo at slot; the photos after it move up one place.
     */
    void deletePhoto(int slot) {
        SquareItem removed = slots[slot];
        UploadPhotoResponse.PhotoBean photo = removed.photo;
        // Shifts the squares after the slot one place forward. Deleting place 1 moves places 2 to
        // 5 into 1 to 4, and the removed square goes to the last place.
        System.arraycopy(slots, slot + 1, slots, slot, SLOT_COUNT - slot - 1);
        slots[SLOT_COUNT - 1] = removed;
        removed.setPhoto(null);
        // The emptied square snaps to the last place in onLayout instead of sliding across the
        // grid.
        removed.jump = true;
        requestLayout();
        if (imageChangesListener != null) {
            // photo was read before the square was cleared, so the listener gets the deleted
            // photo.
            imageChangesListener.onImageDeleted(photo, slot);
        }
    }

    /**
     * Linear search, because squares move between places. Returns -1 if the item is not in the
     * array.
     */
    private int slotOf(SquareItem item) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Place 0 is two units square at the top left; 1 and 2 run down the right column, 3 to 5 along
     * the bottom row.
     */
    private Rect slotRect(int slot) {
        int left;
        int top;
        // Small squares are one unit. Place 0 overrides this to two units.
        int size = unit;
        switch (slot) {
            case 0:
                left = 0;
                top = 0;
                size = unit * 2;
                break;
            case 1:
                left = unit * 2;
                top = 0;
                break;
            case 2:
                left = unit * 2;
                top = unit;
                break;
            default:
                // Places 3, 4 and 5 get left 0, unit and 2*unit. With unit 100, place 4 spans
                // (100, 200) to (200, 300).
                left = unit * (slot - 3);
                top = unit * 2;
                break;
        }
        left += getPaddingLeft();
        top += getPaddingTop();
        return new Rect(left, top, left + size, top + size);
    }

    private int slotAt(float x, float y) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            // The rectangles do not overlap, so the first hit is the only one. -1 means the point
            // lies in the padding or past the grid.
            if (slotRect(i).contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: a width of 1080 with no padding gives a unit of 360, and any remainder
        // stays empty at the right. Clamped at zero when the padding is wider than the view.
        unit = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / 3);
        for (int i = 0; i < SLOT_COUNT; i++) {
            int size = i == 0 ? unit * 2 : unit;
            int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            slots[i].measure(spec, spec);
        }
        // Three units high so the grid is square inside the padding; the height spec is not
        // consulted.
        setMeasuredDimension(width, unit * 3 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            SquareItem item = slots[i];
            Rect rect = slotRect(i);
            // A child that was never laid out has width 0 and is placed without animation.
            boolean laidOut = item.getWidth() > 0;
            // Where the square is seen now, including any running translation, so a slide starts
            // from its visible position.
            int oldLeft = item.getLeft() + (int) item.getTranslationX();
            int oldTop = item.getTop() + (int) item.getTranslationY();
            item.layout(rect.left, rect.top, rect.right, rect.bottom);
            if (item == draggedItem) {
                // The dragged square keeps following the finger. Its translation is recomputed
                // against the new layout position.
                updateDrag();
            } else if (item.jump || !laidOut) {
                item.jump = false;
                item.animate().cancel();
                item.setTranslationX(0);
                item.setTranslationY(0);
            } else if (oldLeft != rect.left || oldTop != rect.top) {
                // Squares that change place slide from where they were.
                item.setTranslationX(oldLeft - rect.left);
                item.setTranslationY(oldTop - rect.top);
                // Translation starts at the old offset and animates to 0. Moving from left 300 to
                // left 0 starts at translationX 300.
                item.animate().translationX(0).translationY(0).setDuration(MOVE_DURATION).start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int slot = slotAt(x, y);
                // Touches outside the squares, or a new down while a drag is held, are not taken.
                if (slot < 0 || draggedItem != null) {
                    return false;
                }
                touchedItem = slots[slot];
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                if (touchedItem.photo != null) {
                    // Only filled squares can be lifted; empty squares still accept taps.
                    postDelayed(longPress, longPressTimeout);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                lastX = x;
                lastY = y;
                if (draggedItem != null) {
                    updateDrag();
                    // The target place is chosen by the finger position, not by the square's
                    // centre.
                    moveDraggedTo(slotAt(x, y));
                } else if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(longPress);
                    touchedItem = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (draggedItem != null) {
                    endDrag();
                } else if (touchedItem != null) {
                    // Looked up from the item, because the order may have changed since down.
                    int clicked = slotOf(touchedItem);
                    touchedItem = null;
                    if (clicked >= 0 && slotClickListener != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        slotClickListener.onSlotClick(clicked);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                touchedItem = null;
                if (draggedItem != null) {
                    endDrag();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        // Guards against the runnable firing after the touch was dropped.
        if (touchedItem == null || touchedItem.photo == null) {
            return;
        }
        draggedItem = touchedItem;
        touchedItem = null;
        dragStartSlot = slotOf(draggedItem);
        draggedItem.animate().cancel();
        // Translation is reset before reading left and top, so the origin is the plain layout
        // position.
        draggedItem.setTranslationX(0);
        draggedItem.setTranslationY(0);
        dragOriginLeft = draggedItem.getLeft();
        dragOriginTop = draggedItem.getTop();
        // Drawn above the other squares while it moves.
        bringChildToFront(draggedItem);
        draggedItem.animate().scaleX(1.1f).scaleY(1.1f).setDuration(MOVE_DURATION).start();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps parent containers, such as a scrolling or refreshing one, from taking the rest
            // of the gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Puts the square under the finger at once, in case the finger moved within the slop
        // during the wait.
        updateDrag();
    }

    /**
     * The dragged square follows the finger from where it was picked up.
     */
    private void updateDrag() {
        if (draggedItem == null) {
            return;
        }
        // Pickup position plus finger offset, minus the current layout position. Picked up at left
        // 0, finger moved 150 right, now laid out at 360: translation is 0 + 150 - 360 = -210, so
        // the square stays under the finger.
        draggedItem.setTranslationX(lastX - downX + dragOriginLeft - draggedItem.getLeft());
        draggedItem.setTranslationY(lastY - downY + dragOriginTop - draggedItem.getTop());
    }

    private void moveDraggedTo(int target) {
        int from = slotOf(draggedItem);
        // Only filled places are targets, so a photo cannot be moved into the empty tail.
        if (target < 0 || target == from || target >= getFilledCount()) {
            return;
        }
        if (from < target) {
            // Moving forward shifts the squares in between back one place. From 1 to 3: places 2
            // and 3 move to 1 and 2, and the dragged square takes 3.
            System.arraycopy(slots, from + 1, slots, from, target - from);
        } else {
            // Moving backward shifts them forward one place. From 3 to 1: places 1 and 2 move to 2
            // and 3.
            System.arraycopy(slots, target, slots, target + 1, from - target);
        }
        slots[target] = draggedItem;
        // onLayout slides the other squares, while the dragged one keeps following the finger.
        requestLayout();
    }

    private void endDrag() {
        SquareItem item = draggedItem;
        draggedItem = null;
        // Animates from the finger position into the square's current place and back to full size.
        item.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(MOVE_DURATION).start();
        // Reported only if the square ends somewhere other than where it started, so a drag that
        // returns gives no event.
        if (slotOf(item) != dragStartSlot && imageChangesListener != null) {
            imageChangesListener.onImageChangePosition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending long press so it cannot fire on a detached view.
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }

    /**
     * One square: the photo, or a "+" while empty.
     */
    private static class SquareItem extends FrameLayout {
        private final ImageView image;
        private final TextView addMark;
        UploadPhotoResponse.PhotoBean photo;
        /**
         * Set by deletePhoto so the next layout places this square without sliding.
         */
        boolean jump;

        SquareItem(Context context, int inset) {
            super(context);
            // Half the spacing on every side; the inner content shows the grey tile.
            setPadding(inset, inset, inset, inset);
            FrameLayout content = new FrameLayout(context);
            content.setBackgroundColor(Color.parseColor("#F2F2F2"));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addMark = new TextView(context);
            addMark.setText("+");
            addMark.setTextSize(32);
            addMark.setTextColor(Color.parseColor("#BBBBBB"));
            addMark.setGravity(Gravity.CENTER);
            content.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            content.addView(addMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void setPhoto(UploadPhotoResponse.PhotoBean photo) {
            this.photo = photo;
            if (photo == null) {
                // Clears any pending Glide load so a late result cannot fill an emptied square.
                Glide.with(getContext()).clear(image);
                image.setImageDrawable(null);
                addMark.setVisibility(VISIBLE);
            } else {
                addMark.setVisibility(GONE);
                // Loads the small version of the photo; Glide replaces any earlier request on the
                // same view.
                Glide.with(getContext()).load(photo.getSmall()).into(image);
            }
        }
    }
}
