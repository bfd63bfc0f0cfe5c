/*
 * Shows a list of records, each row giving a title, a date string and a number joined with its
 * unit. The adapter keeps its own list, filled by the constructor and replaced by setRecords, so
 * later changes to the caller's list do not reach it.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RecordResponse;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; items are copied in rather than the caller's list being kept.
     */
    private List<RecordResponse.ListBean> records = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // There is only one row type, so the cast always matches the holder built by
        // createRecordViewHolder.
        bindRecordViewHolder((RecordViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public RecordAdapter(List<RecordResponse.ListBean> records) {
        this.records.addAll(records);
    }


    @NonNull
    public RecordViewHolder createRecordViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(view);
    }

    public void bindRecordViewHolder(@NonNull RecordViewHolder holder, int position) {
        RecordResponse.ListBean record = records.get(position);
        // A null entry binds nothing, leaving the row's views as they were.
        if (record != null) {
            holder.tvTitle.setText(record.getTitle());
            holder.tvDate.setText(record.getDatetime());
            // Number and unit are joined with no space, e.g. 5 and "次" give "5次".
            holder.tvNum.setText(record.getNumber() + record.getUnit());
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Replaces the whole list and redraws every row; the passed list must not be null, since
     * addAll would throw.
     */
    public void setRecords(List<RecordResponse.ListBean> records) {
        this.records.clear();
        this.records.addAll(records);

        notifyDataSetChanged();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvNum;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }
}
