/*
 * Shows saved search history entries newest-first and reports taps to a listener. The constructor
 * and updateHistories both copy the given list and reverse the copy, so the last element of the
 * caller's list appears at the top. Each row shows the entry's text and gets two click handlers,
 * one for the row and one for its delete icon. Both pass the bound SearchHistory to the
 * ItemActionListener set through setOnItemClickListener.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.db.entity.SearchHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Always a private reversed copy, so the caller's own list is never reordered.
     */
    private List<SearchHistory> histories;
    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null. The
     * handlers read this field when clicked, so a listener set after rows are bound still receives
     * taps.
     */
    private ItemActionListener itemClickListener;

    public SearchHistoryAdapter(Context context, List<SearchHistory> histories) {
        this.context = context;
        this.histories = new ArrayList<>();
        this.histories.addAll(histories);
        // 最新的记录显示在最前面
        Collections.reverse(this.histories);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    public void updateHistories(List<SearchHistory> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        // The reversal is repeated so that refreshed lists keep the same newest-first order; [a,
        // b, c] shows c, b, a.
        Collections.reverse(this.histories);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull SearchHistoryAdapter.ViewHolder viewHolder, int position) {
        final SearchHistory history = histories.get(position);
        if (history != null) {
            ((ViewHolder) viewHolder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener check means a tap before setOnItemClickListener has no effect.
                    if (history != null && itemClickListener != null) {
                        itemClickListener.onItemClick(history);
                    }
                }
            });

            ((ViewHolder) viewHolder).deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (history != null && itemClickListener != null) {
                        // Only reports the deletion; the rows change only when a new list arrives
                        // through updateHistories.
                        itemClickListener.onItemDelete(history);
                    }
                }
            });

            ((ViewHolder) viewHolder).historyText.setText(history.getHistory());
        }
    }

    /**
     * onItemClick fires for a tap on the row, onItemDelete for a tap on its delete icon, and each
     * receives the entry bound to that row.
     */
    public interface ItemActionListener {

        void onItemClick(SearchHistory history);

        void onItemDelete(SearchHistory history);
    }

    /**
     * Row views looked up once from the item_search_history layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private TextView historyText;
        private ImageView deleteIcon;

        public ViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rl_item);
            historyText = view.findViewById(R.id.tv_history);
            deleteIcon = view.findViewById(R.id.iv_delete);
        }
    }
}
