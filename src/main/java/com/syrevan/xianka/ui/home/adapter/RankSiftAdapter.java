/*
 * Shows a list of strings, one TextView per row, and passes the tapped row's text to
 * OnItemClickListener. onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder
 * and bindViewHolder, which inflate item_rank_sift and set the text and tap action. The list is
 * kept by reference.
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

public class RankSiftAdapter extends RecyclerView.Adapter {

    private List<String> items;

    public RankSiftAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_sift, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(@NonNull ViewHolder holder, int position) {
        // The string is captured at bind time. The listener receives the text itself, not its
        // index, so list shifts do not change what is reported for an already bound row.
        final String item = items.get(position);
        holder.textView.setText(item);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(String item);
    }

    /**
     * This is null until setOnItemClickListener is called. Taps do nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
