package com.syrevan.xianka.wdiget.CardSlidePanel;

import android.graphics.Rect;
import android.view.View;

/**
 * Supplies the cards of a CardSlidePanel: one layout for every card, bound by index.
 */
public abstract class CardAdapter {

    private CardSlidePanel panel;

    /**
     * The layout inflated for each card view; card views are reused for later indices.
     */
    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract void bindView(View view, int index);

    public abstract Object getItem(int index);

    /**
     * The part of a card that starts a drag, in the panel's coordinates.
     */
    public abstract Rect obtainDraggableArea(View view);

    /**
     * Rebinds the cards on screen after the data changed.
     */
    public void notifyDataSetChanged() {
        if (panel != null) {
            panel.onDataSetChanged();
        }
    }

    void attach(CardSlidePanel panel) {
        this.panel = panel;
    }
}
