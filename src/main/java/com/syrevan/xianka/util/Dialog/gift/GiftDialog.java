/*
 * Shows the gifts in a four-column grid inside a dialog and passes the user's choice to a
 * listener. The constructor inflates the layout and wires the grid, whose adapter reads the same
 * gift list and selected index that the dialog holds. Tapping a cell stores its position and
 * rebinds every cell so only that one shows the checked background. The send button then hands
 * gifts.get(selected) to the listener, or shows a prompt while no valid cell is chosen.
 */
package com.syrevan.xianka.util.Dialog.gift;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.List;

/**
 * 礼物选择dialog：选中一个礼物后点赠送回调send，点充值回调recharge。两者都不关闭dialog。
 */
public class GiftDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;
    private RecyclerView giftList;
    private TextView rechargeText;
    private TextView sendText;

    private List<GiftBean> gifts;
    /**
     * Position in gifts of the cell last tapped; -1 means none, and send answers that with the
     * prompt.
     */
    private int selected = -1;//选中的礼物位置

    private GiftSendListener listener;

    public interface GiftSendListener {
        void send(GiftBean gift);

        void recharge();
    }

    /**
     * The gift list is held in a field and read on every bind and send, so it must be assigned
     * before initView builds the adapter.
     */
    public GiftDialog(Context context, float widthScale, int gravity, List<GiftBean> gifts) {
        super(context, widthScale, gravity);
        this.gifts = gifts;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
        setContentView(rootView);
        giftList = rootView.findViewById(R.id.recycler);
        rechargeText = rootView.findViewById(R.id.tv_recharge);
        sendText = rootView.findViewById(R.id.tv_send);

        giftList.setLayoutManager(new GridLayoutManager(context, 4));
        giftList.setAdapter(new GiftAdapter(context));

        rechargeText.setOnClickListener(this);
        sendText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge:
                if (listener != null) {
                    listener.recharge();
                }
                break;
            case R.id.tv_send:
                // The range check turns -1, or any index outside the current list, into the prompt
                // instead of letting gifts.get throw.
                if (selected < 0 || selected >= gifts.size()) {
                    ToastUtil.showToast(getContext(), "请选择礼物");
                    return;
                }
                // With no listener set, a send tap with a valid selection does nothing.
                if (listener != null) {
                    listener.send(gifts.get(selected));
                }
                break;
            default:
                break;
        }
    }

    public void setGiftSendListener(GiftSendListener listener) {
        this.listener = listener;
    }

    /**
     * 礼物格子：图标、名称、价格，选中的格子换选中背景
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {

        private Context context;

        GiftAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public GiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_picker, parent, false);
            return new GiftHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GiftHolder holder, final int position) {
            GiftBean gift = gifts.get(position);
            Glide.with(context).load(gift.getPicurl()).into(holder.iconView);
            holder.nameView.setText(gift.getTitle());
            holder.priceView.setText(gift.getPrice() + "咖币");
            // Each bind picks the background from selected, so rebinding every cell is what clears
            // the earlier cell's highlight.
            holder.itemLayout.setBackgroundResource(position == selected
                    ? R.drawable.grid_checked_bg_half : R.drawable.grid_normal_bg_half);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is overwritten first, so the old highlighted cell is no longer
                    // known here; notifyDataSetChanged rebinds every cell to repaint both.
                    selected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return gifts == null ? 0 : gifts.size();
        }
    }

    private static class GiftHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;

        GiftHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            iconView = itemView.findViewById(R.id.iv_gift_icon);
            nameView = itemView.findViewById(R.id.tv_gift_name);
            priceView = itemView.findViewById(R.id.tv_gift_price);
        }
    }
}
