/*
 * Data source for TagFlowLayout that holds the item list and a set of positions to show as
 * selected. The layout registers itself as the data-change listener; setSelectedList and
 * notifyDataChanged both call it, and the layout then rebuilds every tag from getCount, getItem
 * and getView.
 */
package com.syrevan.xianka.wdiget.FlowLayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据源：每个数据项由 getView 生成一个标签。
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    /**
     * Stays null until the adapter is given to a layout, so calls before that change nothing on
     * screen.
     */
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 设置默认选中的位置，会刷新布局
     */
    public void setSelectedList(int... positions) {
        // Replaces the earlier selection instead of adding to it; a null array or no arguments
        // leaves nothing pre-selected.
        checkedPositions.clear();
        if (positions != null) {
            for (int position : positions) {
                checkedPositions.add(position);
            }
        }
        notifyDataChanged();
    }

    /**
     * 数据列表改变后调用，布局会重新生成全部标签
     */
    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    int getCount() {
        // A null list counts as zero items, so the layout builds no tags.
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    Set<Integer> getPreCheckedList() {
        // Returns the adapter's own set rather than a copy; the layout reads it on each rebuild.
        return checkedPositions;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }
}
