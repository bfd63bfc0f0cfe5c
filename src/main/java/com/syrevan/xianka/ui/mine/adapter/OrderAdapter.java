/*
 * Shows a list of bill orders in a RecyclerView with two row kinds: an error row and an order row.
 * getItemViewType gives 1 for a bean whose order status starts with "A" and is not "A0", and 0
 * otherwise. onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills only
 * order rows, through bindOrder. It adds a section title wherever isGroupStart finds that the
 * status category changes from the row above. Button and card taps go to an OnOrderActionListener
 * set with setOnItemClickListener, except "again", which opens a private chat directly.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored as passed, not copied, so changes the caller makes to this list show up at the next
     * bind or count.
     */
    private List<BillListResponse.BillBean> bills;
    /**
     * Built once in the constructor and shared by every row's avatar load: the same drawable
     * serves as placeholder and error image, and the image is circle-cropped.
     */
    private RequestOptions requestOptions;
    /**
     * May stay null; every click handler checks it and does nothing when it is unset.
     */
    private OnOrderActionListener listener;

    public OrderAdapter(Context context, List<BillListResponse.BillBean> bills) {
        this.context = context;
        this.bills = bills;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder view;
        // Only type 1 from getItemViewType is an order row; 0, or any other value, gets the error
        // layout.
        if (viewType != 1) { // ERROR
            view = new ErrorViewHolder(inflater.inflate(R.layout.item_bill_error, viewGroup, false));
        } else { // ORDER
            view = new OrderViewHolder(inflater.inflate(R.layout.item_bill_order, viewGroup, false));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Error rows have nothing to bind and keep their inflated layout unchanged.
        if (viewHolder instanceof OrderViewHolder) {
            BillListResponse.BillBean bean = bills.get(i);
            if (bean != null) {
                OrderViewHolder holder = (OrderViewHolder) viewHolder;
                bindOrder(holder, i, bean);
                // The title appears only on the first row of each run of the same category. For
                // example, statuses A1, A3, A14 give "进行中" at position 0, no title at 1, and
                // "历史订单" at 2.
                if (isGroupStart(i)) {
                    holder.title.setVisibility(View.VISIBLE);
                    if (getStatusCategory(bean.getOrderinfo().getOrderstatus()) == 1) {
                        holder.title.setText("历史订单");
                    } else {
                        holder.title.setText("进行中");
                    }
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on every bind because holders are recycled. It resets all status-dependent views and
     * replaces every click listener, so each listener captures this bean and this position.
     */
    private void bindOrder(OrderViewHolder holder, int position, BillListResponse.BillBean bean) {
        // 昵称
        holder.nickname.setText(bean.getUserinfo().getUsername());
        // 点击昵称
        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, bean.getUserinfo().getUserid());
            }
        });
        // 技能
        Glide.with(context).load(bean.getSkillinfo().getGameicon()).apply(requestOptions).into(holder.gameIcon);
        holder.gameName.setText(bean.getSkillinfo().getGamename());
        // Joins the formatted game time, the raw price text, "*" and the raw count.
        String info = DateUtil.formatNearDay(bean.getSkillinfo().getGametime()) + " " + bean.getSkillinfo().getGameprice() + "*" + bean.getSkillinfo().getGamecount();
        holder.info.setText(info);
        // Only the part before the first "/" is used, with "元" removed. For example, "30元/次" gives
        // 30.0. A price or count that is not numeric throws NumberFormatException and fails the
        // bind.
        String[] strs = bean.getSkillinfo().getGameprice().split("/");
        float price = Float.parseFloat(strs[0].replace("元", ""));
        int count = Integer.parseInt(bean.getSkillinfo().getGamecount());
        // The product keeps the price's decimal places, so 30.0 × 2 shows as "60.0元".
        holder.price.setText(AppUtils.multiplyPrice(price, count) + "元");
        // 状态
        boolean jump = false; // 是否点击跳转
        // A recycled holder may still show buttons or a reason from its previous status, so
        // everything is hidden first. Each case then shows only what that status needs.
        hideActionButtons(holder);
        holder.reason.setVisibility(View.GONE);
        // jump decides what a card tap does. Statuses A2, A4, A6, A8–A13 leave it false and open
        // details. All others, including unknown statuses, set it true and call onCardClick.
        switch (bean.getOrderinfo().getOrderstatus()) {
            case "A1":
                holder.payButton.setVisibility(View.VISIBLE);
                holder.status.setText("待付款");
                jump = true;
                break;
            case "A2":
                holder.status.setText("已取消");
                break;
            case "A3":
                holder.status.setText("待接单");
                jump = true;
                break;
            case "A4":
                holder.status.setText("已退款");
                break;
            case "A5":
                holder.status.setText("待服务");
                jump = true;
                break;
            case "A6":
                holder.status.setText("已退款");
                break;
            case "A7":
                holder.status.setText("进行中");
                holder.confirmButton.setVisibility(View.VISIBLE);
                jump = true;
                break;
            case "A8":
                holder.status.setText("进行中");
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText("退款中");
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case "A9":
                holder.status.setText("已退款");
                break;
            case "A10":
                holder.status.setText("进行中");
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText("退款中");
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case "A11":
                holder.status.setText("进行中");
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText("申诉中");
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case "A12":
                holder.status.setText("进行中");
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText("申诉中");
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case "A13":
                holder.status.setText("已退款");
                break;
            case "A14":
                holder.status.setText("已完成");
                jump = true;
                break;
            case "A15":
                holder.status.setText("已完成");
                holder.evaluateButton.setVisibility(View.VISIBLE);
                holder.againButton.setVisibility(View.VISIBLE);
                jump = true;
                break;
            case "A16":
                holder.status.setText("已完成");
                holder.myEvaluateButton.setVisibility(View.VISIBLE);
                holder.againButton.setVisibility(View.VISIBLE);
                jump = true;
                break;
            default:
                jump = true;
                break;
        }
        // 支付订单
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onPayClick(bean, position);
            }
        });
        // 确认完成订单
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onConfirmClick(bean, position);
            }
        });
        // 订单详情
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onDetailClick(bean, position);
            }
        });
        // 我的评价
        holder.myEvaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onMyEvaluateClick(bean, position);
            }
        });
        // 去评价
        holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEvaluateClick(bean, position);
            }
        });
        // 再来一单：与对方发起私聊
        holder.againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the order's user id with the locally stored "userid" and refuses to
                // start a chat with oneself.
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己哟~");
                    return;
                }
                // The chat target id is the user id with a fixed prefix, and the username is used
                // as the chat title.
                RongIM.getInstance().startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(), bean.getUserinfo().getUsername());
            }
        });
        // jump is reassigned in the switch, so it is not effectively final and cannot be captured
        // by the anonymous listener; this final copy can.
        final boolean _jump = jump;
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_jump) {
                    if (listener != null) listener.onCardClick(bean, position);
                } else {
                    if (listener != null) listener.onDetailClick(bean, position);
                }
            }
        });
    }

    private void hideActionButtons(OrderViewHolder holder) {
        holder.payButton.setVisibility(View.GONE);
        holder.confirmButton.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.GONE);
        holder.evaluateButton.setVisibility(View.GONE);
        holder.myEvaluateButton.setVisibility(View.GONE);
        holder.againButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // bills must not be null; every entry counts, including null beans, which show as error
        // rows.
        return bills.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Examples: "A5" gives 1, "A0" gives 0, and a status not starting with "A", a null bean or
        // missing order info all give 0. When order info exists, its status must be non-null or
        // startsWith throws.
        BillListResponse.BillBean bean = bills.get(position);
        if (bean != null && bean.getOrderinfo() != null && bean.getOrderinfo().getOrderstatus().startsWith("A")) {
            if (bean.getOrderinfo().getOrderstatus().equals("A0")) return 0; // 异常订单
            return 1; // 正常订单
        }
        return 0;
    }

    /**
     * Click handlers read this field at tap time, so replacing the listener affects rows that are
     * already bound.
     */
    public void setOnItemClickListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * This row must have order info with a non-null status, and so must the one above unless it has
     * no bean or no order info, which starts a new group. Switching on a null String throws.
     */
    public boolean isGroupStart(int position) {
        if (position == 0) return true; // 第一个肯定是起始
        BillListResponse.BillBean _current = bills.get(position);
        BillListResponse.BillBean _last = bills.get(position - 1);
        if (_last == null || _last.getOrderinfo() == null) return true;
        // Examples: A7 below A5 are both category 2, so there is no new group. A14 below A12 gives
        // 1 against 2, so a new group starts.
        return getStatusCategory(_current.getOrderinfo().getOrderstatus())
                != getStatusCategory(_last.getOrderinfo().getOrderstatus());
    }

    /**
     * Returns 2 ("进行中") only for the eight listed statuses. Everything else, including A0, A2, A14
     * and unknown codes, falls through to 1. A null status throws NullPointerException from the
     * String switch.
     */
    private int getStatusCategory(String status) {
        switch (status) {
            case "A1":
            case "A3":
            case "A5":
            case "A7":
            case "A8":
            case "A10":
            case "A11":
            case "A12":
                return 2; // 进行中
        }
        return 1; // 历史
    }

    /**
     * Every callback gets the bean and the adapter position captured when the row was last bound.
     */
    public interface OnOrderActionListener {
        void onPayClick(BillListResponse.BillBean bean, int position);

        void onConfirmClick(BillListResponse.BillBean bean, int position);

        void onEvaluateClick(BillListResponse.BillBean bean, int position);

        void onDetailClick(BillListResponse.BillBean bean, int position);

        void onMyEvaluateClick(BillListResponse.BillBean bean, int position);

        void onCardClick(BillListResponse.BillBean bean, int position);
    }

    /**
     * Looks up each child view once at creation, so binding only sets values. The fields are
     * private but readable by the enclosing adapter, as Java allows for nested classes.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout card;
        private TextView nickname;
        private TextView status;
        private ImageView gameIcon;
        private TextView gameName;
        private TextView info;
        private TextView price;
        private TextView reason;
        private Button payButton;
        private Button confirmButton;
        private Button detailButton;
        private Button evaluateButton;
        private Button myEvaluateButton;
        private Button againButton;

        public OrderViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.tv_title);
            card = v.findViewById(R.id.ll_card);
            nickname = v.findViewById(R.id.tv_nickname);
            status = v.findViewById(R.id.tv_status);
            gameIcon = v.findViewById(R.id.iv_game);
            gameName = v.findViewById(R.id.tv_game);
            info = v.findViewById(R.id.tv_info);
            price = v.findViewById(R.id.tv_price);
            reason = v.findViewById(R.id.tv_reason);
            payButton = v.findViewById(R.id.btn_pay);
            confirmButton = v.findViewById(R.id.btn_confirm);
            detailButton = v.findViewById(R.id.btn_detail);
            evaluateButton = v.findViewById(R.id.btn_evaluate);
            myEvaluateButton = v.findViewById(R.id.btn_my_evaluate);
            againButton = v.findViewById(R.id.btn_again);
        }
    }

    /**
     * Holds the inflated error layout only; onBindViewHolder never writes to it.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(@NonNull View v) {
            super(v);
        }
    }

}
