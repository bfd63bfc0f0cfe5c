/*
 * Overlay that hides content behind a loading spinner, an empty message or a retry prompt. inject
 * creates one and adds it at full size to a view, or to that view's parent. The show methods
 * choose which of the panel's spinner, image, message and button are visible, then make the
 * overlay visible and bring it to the front; showContent just hides it again. The overlay is
 * clickable, so it consumes touches instead of passing them to the content beneath.
 */
package com.syrevan.xianka.wdiget.StateView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a screen's content with its loading, empty or retry state; hidden while the content shows.
 */
public class StateView extends FrameLayout {

    public interface OnEmptyClickListener {
        void onEmptyClick();
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private final LinearLayout panel;
    private final ProgressBar progress;
    private final ImageView image;
    private final TextView text;
    private final Button button;
    private OnEmptyClickListener emptyClickListener;
    private OnRetryClickListener retryClickListener;

    public StateView(Context context) {
        super(context);
        // Starts hidden, so injecting it does not cover the content until a show method runs.
        setVisibility(GONE);
        setClickable(true);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        image = new ImageView(context);
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.CENTER);
        button = new Button(context);
        panel.addView(progress);
        panel.addView(image);
        panel.addView(text);
        panel.addView(button);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The button is only visible in the empty state that has an action text.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyClickListener != null) {
                    emptyClickListener.onEmptyClick();
                }
            }
        });
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only fires from a message shown with no button and no spinner, which
                // covers both showRetry and the plain showEmpty.
                if (retryClickListener != null && button.getVisibility() == GONE && progress.getVisibility() == GONE) {
                    retryClickListener.onRetryClick();
                }
            }
        });
    }

    /** Puts a state view over the activity's content view. */
    public static StateView inject(Activity activity, boolean hasActionBar) {
        // android.R.id.content is the activity's content frame, so the overlay spans the whole
        // layout.
        return inject(activity.findViewById(android.R.id.content), hasActionBar);
    }

    public static StateView inject(View view) {
        return inject(view, false);
    }

    /** Puts a state view over the given view: into it when it is a group, else beside it in its parent. */
    public static StateView inject(View view, boolean hasActionBar) {
        // A group receives the overlay as its last child; any other view gets it as a sibling, so
        // that view needs a parent.
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        StateView stateView = new StateView(view.getContext());
        // The overlay is only stacked over the content when the parent layers its children, as a
        // FrameLayout does.
        parent.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void setOnEmptyClickListener(OnEmptyClickListener listener) {
        this.emptyClickListener = listener;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryClickListener = listener;
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showLoading() {
        show(true, 0, null, null);
    }

    /** The plain empty state. */
    public void showEmpty(int type) {
        show(false, 0, "暂无数据", null);
    }

    /** The empty state with its picture, message and the button that calls the empty-click listener. */
    public void showEmpty(int drawable, String message, String action) {
        show(false, drawable, message, action);
    }

    /** The failed state: a tap on its message calls the retry listener. */
    public void showRetry() {
        show(false, 0, "加载失败，点击重试", null);
    }

    /**
     * A zero drawable, null message or null action hides that part. Every call ends with the
     * overlay visible and on top.
     */
    private void show(boolean loading, int drawable, String message, String action) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        image.setVisibility(drawable != 0 ? VISIBLE : GONE);
        if (drawable != 0) {
            image.setImageResource(drawable);
        }
        text.setVisibility(message != null ? VISIBLE : GONE);
        text.setText(message);
        button.setVisibility(action != null ? VISIBLE : GONE);
        button.setText(action);
        setVisibility(VISIBLE);
        // Moves the overlay to the end of its parent's children, so it draws over views added
        // after injection.
        bringToFront();
    }
}
