/*
 * Shows recharge products as a single-choice list, each row with a title and a price in 元. Tapping
 * a row reports its pay type and product id to an OnProductClickListener, then moves the highlight
 * to that row by redrawing only the old and new rows. The adapter keeps its own copy of the
 * product list, replaced by setProducts.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RechargeListResponse;

import java.util.ArrayList;
import java.util.List;

public class VirtualAdapter extends RecyclerView.Adapter {

    private List<RechargeListResponse.ProductlistBean> products = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 while nothing has been tapped.
     */
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindProductViewHolder((ProductViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    public VirtualAdapter(List<RechargeListResponse.ProductlistBean> products) {
        this.products.addAll(products);
    }

    @NonNull
    public ProductViewHolder createProductViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_virtual, parent, false);
        return new ProductViewHolder(view);
    }

    public void bindProductViewHolder(@NonNull ProductViewHolder holder, final int position) {
        final RechargeListResponse.ProductlistBean product = products.get(position);
        holder.tvVirtual.setText(product.getTitle());
        holder.tvRmb.setText(product.getMoney() + "元");

        // The listener is told before the highlight moves; it receives getPaytype as payway and
        // getPorid as product.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProductClickListener != null) {
                    onProductClickListener.onProductSelected(product.getPaytype(), product.getPorid());
                }

                // Only the previous and the new row are redrawn; going from row 2 to row 5
                // notifies 2, then 5. On the first tap lastPosition is -1, so only the new row is
                // redrawn, and tapping the selected row again just redraws it.
                int lastPosition = selectedPosition;
                selectedPosition = position;

                if (lastPosition != -1) {//刷新上次选中项
                    notifyItemChanged(lastPosition);
                }
                notifyItemChanged(selectedPosition);
            }
        });

        // Set on every bind because recycled holders keep the background of the row they showed
        // last.
        if (selectedPosition == position) {
            holder.item.setBackgroundResource(R.color.colorPrimary);
        } else {
            holder.item.setBackgroundResource(R.color.driver_color);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private TextView tvVirtual;
        private TextView tvRmb;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            tvVirtual = itemView.findViewById(R.id.tv_virtual);
            tvRmb = itemView.findViewById(R.id.tv_rmb);
        }
    }

    /**
     * Replaces the list and redraws all rows.
     */
    public void setProducts(List<RechargeListResponse.ProductlistBean> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnProductClickListener onItemClickListener) {
        this.onProductClickListener = onItemClickListener;
    }

    /**
     * May stay null; taps then still move the highlight.
     */
    private OnProductClickListener onProductClickListener;

    public interface OnProductClickListener {

        void onProductSelected(String payway, String product);
    }
}
