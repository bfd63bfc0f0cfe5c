/*
 * Shows recharge products in a RecyclerView plus one extra trailing row where the user types a
 * custom amount, and remembers what was picked so the hosting screen can read it back. Binding
 * decides for each position whether the row is a product or the input row. Click, focus and text
 * listeners on each row write into the shared fields selectedPosition, productId and customMoney,
 * and forward events to an AccountItemListener. Callers read the choice through
 * getSelectedPosition, getProductId and getCustomMoney, and replace the products with setProducts,
 * which rebinds every row.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter{
    // 上下文对象
    private Context context;
    // 价格列表项数组
    private List<RechargeListResponse.ProductlistBean> productList = new ArrayList<>();
    // 存放自定义金额数值
    private String customMoney;
    // 选中商品的ID
    private String productId;
    // 监听器
    private AccountItemListener itemClickListener;
    // 记录选中状态
    private int selectedPosition = -1;

    /**
     * Copies data into the adapter's own productList rather than keeping the caller's list.
     * selectedPosition starts at -1, meaning no row is chosen yet, and customMoney and productId
     * stay null until the user acts.
     */
    public AccountAdapter(Context context, List<RechargeListResponse.ProductlistBean> data){
        this.context = context;
        productList.addAll(data);
    }

    // 供外部调用方法
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindAccountHolder((AccountViewHolder) holder, position);
    }

    // 供外部调用方法
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAccountHolder(parent, viewType);
    }

    // 创建holder
    @NonNull
    public AccountViewHolder createAccountHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new AccountViewHolder(inflater);
    }

    // 绑定控件数据
    public void bindAccountHolder(@NonNull final AccountViewHolder holder, final int position) {
        // 如果item的位置在list内
        if(position < productList.size()) {
            // 设置控件的参数
            final RechargeListResponse.ProductlistBean account = productList.get(position);
            // Product rows show the amount with a fixed suffix appended and hide the input box,
            // because a recycled holder may last have been bound as the custom row.
            holder.moneyView.setText(account.getMoney()+"\u5143");
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.customInput.setVisibility(View.GONE);

        } else {
            // With n products, position n is the custom row, since getItemCount adds one. For
            // example, 3 products give rows 0 to 2 as products and row 3 as the input.
            holder.moneyView.setVisibility(View.GONE);
            holder.customInput.setVisibility(View.VISIBLE);

            // 文本监听器
            if (holder.customWatcher != null) {
                // Holders are recycled, so the watcher from an earlier bind is removed first;
                // otherwise each rebind would stack another watcher on the same EditText.
                holder.customInput.removeTextChangedListener(holder.customWatcher);
            }
            holder.customWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the trimmed text only when it is non-empty per AppUtils.isEmptyString
                    // and the row is still the custom one, so clearing the box leaves the previous
                    // customMoney in place.
                    String input = holder.customInput.getText().toString().trim();
                    if (!AppUtils.isEmptyString(input) && position == productList.size()) {
                        customMoney = input;
                    }
                }
            };
            holder.customInput.addTextChangedListener(holder.customWatcher);

            // 输入框的焦点监听器
            holder.customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the input counts as choosing the custom row, even without a click
                    // on the row frame.
                    if (hasFocus) {
                        selectedPosition = position;
                    }
                }
            });

        }

        // 条目的点击监听器
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录选中的位置
                selectedPosition = position;
                // For a product row, remembers its id, takes focus away from the input and puts it
                // on the amount text, then calls the listener in the order cleared, pay type, then
                // selected with isCustomed false.
                if (position < productList.size()) {
                    productId = productList.get(position).getPorid();
                    holder.customInput.setFocusable(false);
                    // 执行清除动作，清除之前选中的效果
                    holder.customInput.clearFocus();
                    // 把焦点转移至金额文本控件
                    holder.moneyView.setFocusableInTouchMode(true);
                    holder.moneyView.requestFocus();
                    if (itemClickListener != null) {
                        // 清除之前的选择效果
                        itemClickListener.onSelectionCleared();
                        // 传递点击事件
                        itemClickListener.onPayTypeSelected(productList.get(position).getPaytype());
                        itemClickListener.onItemSelected(position, false);
                    }
                } else {
                    // For the custom row, only reports the selection with isCustomed true and
                    // makes the input focusable again, after a product click had turned that off;
                    // productId keeps the last product picked.
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(position, true);
                    }
                    // 设置输入框可获取焦点
                    holder.customInput.setFocusable(true);
                }
            }
        });
    }

    // 获取数量
    @Override
    public int getItemCount() {
        // Always one more than the product count for the trailing custom-amount row, so an empty
        // list still shows one row.
        return productList.size() + 1;
    }

    // 内部类
    class AccountViewHolder extends RecyclerView.ViewHolder {

        // 定义控件
        private FrameLayout layout;
        private TextView moneyView;
        private EditText customInput;
        private TextWatcher customWatcher;

        // 构造方法
        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);

            // 绑定控件
            layout = itemView.findViewById(R.id.fl_item);
            moneyView = itemView.findViewById(R.id.tv);
            customInput = itemView.findViewById(R.id.et);
        }
    }

    public interface AccountItemListener {
        void onItemSelected(int pos, boolean isCustomed);
        void onPayTypeSelected(String payType);
        void onSelectionCleared();
    }

    /**
     * Clears and refills the adapter's own list and rebinds every row; selectedPosition, productId
     * and customMoney are not reset here.
     */
    public void setProducts(List<RechargeListResponse.ProductlistBean> products) {
        this.productList.clear();
        productList.addAll(products);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AccountItemListener listener) {
        this.itemClickListener = listener;
    }

    public String getCustomMoney() {
        return customMoney;
    }

    public String getProductId() {
        return productId;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
