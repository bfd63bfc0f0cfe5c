/*
 * Tag layout built on FlowLayout that wraps each tag from a TagAdapter in a checkable container
 * and keeps the selected positions in a set. setAdapter and every adapter data change clear the
 * selection and rebuild all wrappers, pre-selecting the adapter's listed positions. A click first
 * updates the selection through doSelect and then informs the click listener. Because one wrapper
 * is added per item, in order, a child's index equals its adapter position.
 */
package com.syrevan.xianka.wdiget.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流式布局：标签由 TagAdapter 生成，点击切换选中。每个标签外面包一层可选中的容器，
 * 标签本身带 duplicateParentState，所以它的 state_checked 选择器跟着选中状态变。
 * maxSelectCount 为 1 时点别的标签会换选；大于 1 时选满后不能再选；小于等于 0 不限。
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> tagAdapter;
    /**
     * -1 means no limit; the value is used as the rules in the class comment describe.
     */
    private int maxSelectCount = -1;
    /**
     * Positions currently selected, kept in step with the checked state of the matching wrappers.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.tagAdapter = adapter;
        // Every notifyDataChanged or setSelectedList on the adapter now drops the current
        // selection and rebuilds every tag.
        tagAdapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                selectedPositions.clear();
                changeAdapter();
            }
        });
        selectedPositions.clear();
        // The adapter must not be null; it is used at once.
        changeAdapter();
    }

    public void setMaxSelectCount(int count) {
        // Example: with three tags selected, a new limit of 2 unchecks all of them; a limit of 0
        // or -1 keeps the selection.
        if (count > 0 && selectedPositions.size() > count) {
            selectedPositions.clear();
            for (int i = 0; i < getChildCount(); i++) {
                ((TagView) getChildAt(i)).setChecked(false);
            }
        }
        this.maxSelectCount = count;
    }

    /**
     * 当前选中的位置（副本）
     */
    public Set<Integer> getSelectedList() {
        // A copy, so callers cannot change the layout's selection set through it.
        return new HashSet<>(selectedPositions);
    }

    private void changeAdapter() {
        removeAllViews();
        Set<Integer> preChecked = tagAdapter.getPreCheckedList();
        int count = tagAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View tag = createTag(tagAdapter, i);
            TagView tagView = new TagView(getContext());
            // The tag's own params, converted to MarginLayoutParams, move to the wrapper so its
            // margins take effect in the flow; the tag then just wraps its content inside the
            // wrapper.
            ViewGroup.LayoutParams tagParams = tag.getLayoutParams();
            if (tagParams != null) {
                tagView.setLayoutParams(generateLayoutParams(tagParams));
            } else {
                tagView.setLayoutParams(generateDefaultLayoutParams());
            }
            tag.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Lets the tag's drawables follow the wrapper's checked state.
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag);
            addView(tagView);

            if (preChecked.contains(i)) {
                selectedPositions.add(i);
                tagView.setChecked(true);
            }

            // Copied into a final local so each click listener keeps its own position.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect((TagView) v, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private <T> View createTag(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void doSelect(TagView tagView, int position) {
        // Tapping a selected tag unselects it, whatever the limit.
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            selectedPositions.remove(position);
            return;
        }
        // Example: limit 1 with position 2 selected; tapping 5 unchecks 2 and selects 5. With
        // limit 2 and {0, 3} selected, tapping 5 changes nothing.
        if (maxSelectCount == 1 && selectedPositions.size() == 1) {
            // 单选：换成新点的这个
            int previous = selectedPositions.iterator().next();
            ((TagView) getChildAt(previous)).setChecked(false);
            selectedPositions.clear();
        } else if (maxSelectCount > 0 && selectedPositions.size() >= maxSelectCount) {
            return;
        }
        tagView.setChecked(true);
        selectedPositions.add(position);
    }

    /**
     * 包住一个标签的可选中容器
     */
    private static class TagView extends FrameLayout implements Checkable {

        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // One extra slot is reserved so the checked state fits in the array when it is merged.
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(states, CHECKED_STATE);
            }
            return states;
        }
    }
}
