/*
 * A wrap-content popup menu with refresh and feedback items. Each tap is passed to the optional
 * MoreActionListener and then the popup closes itself. The listener is set separately through
 * setListener, so taps before that only dismiss.
 */
package com.cmcm.cmgame.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cmcm.cmgame.R;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {


    public interface MoreActionListener {
        void onRefresh();

        void onFeedback();
    }

    MoreActionListener listener;

    public MorePopupWindow(Context context) {
        this(context, 0);
    }

    /**
     * A non-zero rotation in degrees turns only the inflated content view; the one-argument
     * constructor passes 0, which leaves it unrotated.
     */
    public MorePopupWindow(Context context, int rotation) {
        View v = LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_popup_window_more_list, null);

        if (rotation != 0) {
            v.setRotation(rotation);
        }

        setContentView(v);

        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        v.findViewById(R.id.cmgame_sdk_item_refresh).setOnClickListener(this);
        v.findViewById(R.id.cmgame_sdk_item_feedback).setOnClickListener(this);

        // 点击外面让它消失
        this.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.cmgame_sdk_item_refresh == id) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (R.id.cmgame_sdk_item_feedback == id) {
            if (listener != null) {
                listener.onFeedback();
            }
        }
        // Dismisses on every click, including ids other than the two items, and whether or not a
        // listener is set.
        dismiss();
    }

    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }

}
