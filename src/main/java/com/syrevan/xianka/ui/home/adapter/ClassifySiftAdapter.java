/*
 * Shows a list of filter labels and highlights at most one of them. selectedPosition holds the
 * highlighted index, or -1 for none. Both taps and setSelectedPosition move it and rebind the old
 * and new rows, and onBindViewHolder picks each background from it. A tap also passes the label to
 * the listener before the highlight moves.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;

import java.util.List;

public class ClassifySiftAdapter extends RecyclerView.Adapter {

    private List<String> items;
    private OnSiftSelectedListener listener;
    /**
     * -1 means no row is highlighted; any other value is an index into items.
     */
    private int selectedPosition = -1;

    public ClassifySiftAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public SiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_sift, parent, false);
        return new SiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        SiftViewHolder viewHolder=(SiftViewHolder)holder;
        // Final so the click listener can capture the label bound at this position.
        final String item = items.get(i);
        viewHolder.textView.setText(item);
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSiftSelected(item);
                }
                // The old index is kept first so both rows rebind; e.g. moving from 2 to 5
                // notifies 2 and then 5, and tapping the selected row again notifies that row
                // twice.
                int oldPosition = selectedPosition;
                selectedPosition = i;

                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition);
                }
                notifyItemChanged(selectedPosition);
            }
        });

        // Both branches set a background, because a recycled view would otherwise keep the
        // previous row's highlight.
        if (selectedPosition == i) {
            viewHolder.textView.setBackgroundResource(R.drawable.classify_sift_tv_bg_seleted);
        } else {
            viewHolder.textView.setBackgroundResource(R.drawable.classify_sift_tv_bg_unseleted);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Selection from code: unlike a tap it does not call the listener, and passing -1 clears the
     * highlight without notifying any new row.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        this.selectedPosition = position;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setListener(OnSiftSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSiftSelectedListener {
        void onSiftSelected(String message);
    }

    class SiftViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public SiftViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
        }
    }
}
