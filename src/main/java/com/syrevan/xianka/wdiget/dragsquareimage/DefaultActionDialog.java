/*
 * Bottom-anchored dialog of photo actions, built in code, that reports the chosen action to a
 * listener set by the presenter. onCreate builds a vertical column of full-width text rows and
 * keeps the delete row, so setDeleteVisible works both before and after the view exists. It then
 * pins the window to the bottom at full width. Each action row dismisses the dialog before calling
 * the listener. The cancel row cancels instead, so the cancel listener given to the constructor
 * runs and no action fires.
 */
package com.syrevan.xianka.wdiget.dragsquareimage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of a photo square: take a photo, pick one from the album, delete (for a filled
 * square) or cancel.
 */
public class DefaultActionDialog extends Dialog {

    /**
     * Callbacks for the three actions. Each one is called after the dialog has already been
     * dismissed.
     */
    interface ActionListener {
        void onTakePhoto();

        void onPickPhoto();

        void onDelete();
    }

    private ActionListener actionListener;
    /**
     * Null until onCreate builds the rows. deleteVisible holds the requested state until then.
     */
    private TextView deleteText;
    private boolean deleteVisible;

    public DefaultActionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    void setDeleteVisible(boolean deleteVisible) {
        // Stored so onCreate can apply it when the dialog is first shown.
        this.deleteVisible = deleteVisible;
        if (deleteText != null) {
            deleteText.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content is set, because window features cannot be requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        addAction(root, "拍照", Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onTakePhoto();
                }
            }
        });
        addAction(root, "从相册选择", Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onPickPhoto();
                }
            }
        });
        deleteText = addAction(root, "删除", Color.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onDelete();
                }
            }
        });
        // Applies a visibility that was requested before this view existed.
        deleteText.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        addAction(root, "取消", Color.GRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so the OnCancelListener passed to the
                // constructor is notified and no action callback runs.
                cancel();
            }
        });
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // Replaces the default dialog background so only the white column shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView addAction(LinearLayout root, String text, int color, View.OnClickListener listener) {
        // 16dp converted to pixels. On a density-3 screen this is 48 pixels on every side of each
        // row.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        TextView action = new TextView(getContext());
        action.setText(text);
        action.setTextColor(color);
        action.setTextSize(16);
        action.setGravity(Gravity.CENTER);
        action.setPadding(padding, padding, padding, padding);
        action.setOnClickListener(listener);
        root.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returned so the caller can keep a row, as onCreate does for delete.
        return action;
    }
}
