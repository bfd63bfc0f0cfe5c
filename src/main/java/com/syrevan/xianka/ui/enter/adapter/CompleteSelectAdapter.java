/*
 * Shows a list of strings as coloured, tappable tags and lets the user toggle a selection that is
 * capped by a limit. Binding colours each tag from AppUtils.randomColorPair keyed on its position
 * and shows the check icon when that position is selected. A tap adds or removes the position and
 * rebinds only that row. Selections are kept as position strings, not item text, so
 * getSelectedItems yields indices such as "0" and "3".
 */
package com.syrevan.xianka.ui.enter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CompleteSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Selected positions as decimal strings (position 3 is stored as "3"); because they are
     * Strings, remove(Object) removes by value rather than by index.
     */
    private List<String> selectedItems;
    private List<String> items;
    /**
     * Default of 1 makes the list single-choice until setSelectLimit changes it.
     */
    private int selectLimit = 1;

    public CompleteSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.selectedItems = new ArrayList<>();
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((SelectHolder) holder, position);
    }

    public SelectHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_complete, parent, false);
        return new SelectHolder(view);
    }

    public void bindView(@NonNull SelectHolder holder, int position) {
        final String name = items.get(position);
        holder.tagText.setText(name);

        // text, border and fill colours, without the leading '#'
        String[] colors = AppUtils.randomColorPair(position);
        String textColor = "#" + colors[0];
        String borderColor = "#" + colors[1];
        String colorWithV = "#" + colors[2];

        // The cast needs the tag's background to be a GradientDrawable, otherwise it throws
        // ClassCastException.
        GradientDrawable gd = (GradientDrawable) holder.tagText.getBackground();
        gd.setStroke(2, Color.parseColor(borderColor));
        gd.setColor(Color.parseColor(colorWithV));
        holder.tagText.setTextColor(Color.parseColor(textColor));

        if (selectedItems.contains(position + "")) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a new pick is refused at the limit; deselecting still works. With limit 2
                // and {"0","4"} selected, tapping row 1 shows the toast, while tapping row 4
                // removes "4".
                if (!selectedItems.contains(position + "") && selectedItems.size() == selectLimit) {
                    ToastUtil.showToast(context, "您最多可以选" + selectLimit + "项");
                    return;
                }
                if (selectedItems.contains(position+"")) {
                    selectedItems.remove(position+"");
                } else {
                    selectedItems.add(position+"");
                }
                // Rebinding this single row refreshes its check icon.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list, so later taps change what the caller holds.
     */
    public List<String> getSelectedItems(){
        return selectedItems;
    }

    class SelectHolder extends RecyclerView.ViewHolder {

        private CheckedTextView tagText;
        private ImageView checkIcon;

        public SelectHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv);
            checkIcon = itemView.findViewById(R.id.iv_select);
        }

    }

    /**
     * Lowering the limit below the current count keeps existing selections and only blocks further
     * additions.
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

}
