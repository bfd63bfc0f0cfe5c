/*
 * Shows a list of strings as selectable labels and highlights the one tapped last. Tapping a label
 * records its position, reports it through ExchangeItemListener and rebinds every row. Each bind
 * paints a label with one color if it matches selectedPosition and with another otherwise, so only
 * one label is highlighted at a time.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;

import java.util.List;

public class ExchangeAdapter extends RecyclerView.Adapter {
    // 数据源
    private List<String> items;
    // 监听器
    private ExchangeItemListener clickListener;
    // 记录选中状态
    private int selectedPosition = -1;

    // 构造函数
    public ExchangeAdapter(List<String> items) {
        // Keeps the caller's list itself, not a copy, so changes made to it show once the adapter
        // is notified.
        this.items = items;
    }

    //供外部调用该方法
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ExchangeViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // 创建holder
    @NonNull
    public ExchangeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange, parent, false);
        return new ExchangeViewHolder(view);
    }

    public void bindViewHolder(@NonNull ExchangeViewHolder holder, final int position) {
        holder.label.setText(items.get(position));
        // 条目的点击监听器
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // 传递点击事件
                clickListener.onItemSelected(position);
                // The full rebind is what clears the old highlight; updating only the tapped row
                // would leave the earlier one colored.
                notifyDataSetChanged();
            }
        });
        // 根据是否选中设置背景色
        if (selectedPosition == position) {
            holder.label.setBackgroundResource(R.color.colorPrimary);
        } else {
            holder.label.setBackgroundResource(R.color.driver_color);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 内部类
    class ExchangeViewHolder extends RecyclerView.ViewHolder {
        // 定义控件
        private TextView label;

        public ExchangeViewHolder(@NonNull View itemView) {
            super(itemView);
            // 绑定控件
            label = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * 监听器
     */
    public interface ExchangeItemListener {
        void onItemSelected(int position);
    }

    public void SetOnItemClickListener(ExchangeItemListener listener) {
        this.clickListener = listener;
    }
}
