/*
 * Shows one item per gift with its icon, name and count, and reports taps to a GiftItemListener.
 * Glide options are built once in the constructor and applied to every icon load, and each bind
 * captures that row's gift in its click listener.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GetGiftResponse;

import java.util.List;

public class GiftlistAdapter extends RecyclerView.Adapter {

    // 上下文对象
    private Context context;
    // 数据源
    private List<GetGiftResponse.GiftinfoBean> gifts;

    // Glide
    private final RequestOptions requestOptions;

    // 单击监听器
    private GiftItemListener clickListener;

    // 构造函数
    public GiftlistAdapter(Context context, List<GetGiftResponse.GiftinfoBean> data) {
        this.context = context;
        // Keeps the caller's list, not a copy, and this adapter has no setter to replace it, so
        // new data has to go into that same list followed by a notify call on this adapter.
        this.gifts = data;
        // 图片的默认图
        requestOptions = new RequestOptions();
        // The same default drawable is used while the icon loads and when loading fails.
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    // 供外部调用方法
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder, position);
    }

    // 供外部调用方法
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // 创建holder
    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_gift_person, parent, false);
        return new ViewHolder(inflater);
    }

    // 绑定控件数据
    public void bindViewHolder(@NonNull ViewHolder holder, int position) {
        final GetGiftResponse.GiftinfoBean gift = gifts.get(position);
        // Null entries are skipped, so a recycled holder keeps whatever it showed before.
        if(gift != null) {
            // 使用Glide框架加载图片，当然，你可以用任何你喜欢的方式加载
            Glide.with(context).load(gift.getIcon()).apply(requestOptions).into(holder.iconView);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onGiftClick(gift);
                    }
                }
            });
            holder.nameView.setText(gift.getName());
            // Shows the amount after an X prefix in the view held as priceView; for example, an
            // amount of 3 displays as X3.
            holder.priceView.setText("X" + gift.getAmount());
        }
    }

    // 获取数量
    @Override
    public int getItemCount() {
        // One row per list entry, null entries included.
        return gifts.size();
    }

    // 内部类
    public class ViewHolder extends RecyclerView.ViewHolder {
        // 定义控件
        private LinearLayout container;
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;

        // 构造方法
        public ViewHolder(View itemView) {
            super(itemView);

            // 绑定控件
            container = itemView.findViewById(R.id.ll_item);
            iconView = itemView.findViewById(R.id.iv_gift);
            nameView = itemView.findViewById(R.id.tv_gift_name);
            priceView = itemView.findViewById(R.id.tv_gift_price);
        }
    }

    /**
     * 监听器
     */
    public interface GiftItemListener {
        void onGiftClick(GetGiftResponse.GiftinfoBean item);
    }

    /**
     * Taps made before a listener is set, or after it is set to null, are ignored.
     */
    public void setOnItemClickListener(GiftItemListener clickListener) {
        this.clickListener = clickListener;
    }
}
