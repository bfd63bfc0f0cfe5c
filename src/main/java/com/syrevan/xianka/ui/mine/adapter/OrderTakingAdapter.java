/*
 * Renders a list of bills for the order-taking side, choosing for each row between an order card
 * and an error row by the order's status code. Each order card shows the nickname, game icon,
 * schedule, total price and status text, plus the action buttons that fit its status. Every button
 * or card tap is forwarded to one OnOrderActionListener set by the host screen. The adapter does
 * not sort; it only shows a section title wherever the status category differs from the order row
 * above. Pending orders run a ten-minute countdown whose end fires onTimeout.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.ui.mine.WalletActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;

import java.util.List;

/**
 * 接单Adapter
 */

public class OrderTakingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads and for starting the profile and wallet screens, so it must be able to
     * start activities.
     */
    private Context context;
    /**
     * Held by reference, not copied; changes the caller makes reach the screen only after the
     * caller notifies the adapter.
     */
    private List<BillListResponse.BillBean> bills;
    /**
     * May stay null; every forwarding call checks for null first, so taps that go through it do
     * nothing until setOnItemClickListener is called.
     */
    private OnOrderActionListener onItemClickListener;
    /**
     * Built once in the constructor and shared by every game icon load: a default circle image
     * shows while loading and on failure, and the loaded image is cropped to a circle.
     */
    private RequestOptions requestOptions;

    public OrderTakingAdapter(Context context, List<BillListResponse.BillBean> bills) {
        this.context = context;
        this.bills = bills;

        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // Only type 1 from getItemViewType gets the order card; every other value, including 0,
        // falls back to the error layout.
        if (viewType != 1) {
            View view = inflater.inflate(R.layout.item_bill_error, parent, false);
            viewHolder = new ErrorViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_bill_order_taking, parent, false);
            viewHolder = new OrderTakingViewHolder(view);
        }

        return viewHolder;
    }


    /**
     * Shared by all rows and passes no bill or position, so the host learns only that some pending
     * order's countdown reached zero.
     */
    CountdownView.OnCountdownEndListener countdownEndListener = new CountdownView.OnCountdownEndListener() {
        @Override
        public void onEnd(CountdownView cv) {
            if (onItemClickListener != null) {
                onItemClickListener.onTimeout();
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Error rows get nothing bound.
        if (holder instanceof OrderTakingViewHolder) {
            final BillListResponse.BillBean bill = bills.get(position);
            OrderTakingViewHolder orderTakingVH = (OrderTakingViewHolder) holder;

            bindDetails(orderTakingVH, position, bill);

            // The title shows once per category: "历史订单" for category 1 and "进行中" for category 2,
            // matching statusCategory.
            if (isStatusGroupStart(position)) {//是一个分组的开始
                orderTakingVH.tvTitle.setVisibility(View.VISIBLE);
                if (statusCategory(bill.getOrderinfo().getOrderstatus()) == 1) {
                    orderTakingVH.tvTitle.setText("历史订单");
                } else {
                    orderTakingVH.tvTitle.setText("进行中");
                }
            } else {
                orderTakingVH.tvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置详情
     */
    private void bindDetails(OrderTakingViewHolder holder, final int position, final BillListResponse.BillBean bill) {
        holder.tvNickname.setText(bill.getUserinfo().getUsername());
        holder.tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看用户个人主页
                PersonActivity.start(context, bill.getUserinfo().getUserid());
            }
        });

        //加载游戏icon
        Glide.with(context)
                .load(bill.getSkillinfo().getGameicon())
                .apply(requestOptions)
                .into(holder.ivGame);

        holder.tvGame.setText(bill.getSkillinfo().getGamename());
        // The schedule line is the formatted game time, a space, the raw price string, "*", and
        // the count.
        String gameInfo = DateUtil.formatNearDay(bill.getSkillinfo().getGametime()) + " " +
                bill.getSkillinfo().getGameprice() + "*" +
                bill.getSkillinfo().getGamecount();
        holder.tvInfo.setText(gameInfo);

        // The price string is cut at the first "/" and its 元 sign removed before parsing, so a
        // price such as "30元/局" gives 30.0. With a count of "2", the pair 30.0 and 2 goes to
        // AppUtils.multiplyPrice, and the result is shown with 元 appended. An empty number before
        // "/" or a non-integer count throws NumberFormatException.
        String[] priceStrings = bill.getSkillinfo().getGameprice().split("/");
        float gamePrice = Float.parseFloat(priceStrings[0].replace("元", ""));
        int gameCount = Integer.parseInt(bill.getSkillinfo().getGamecount());
        holder.tvPrice.setText(AppUtils.multiplyPrice(gamePrice, gameCount) + "元");

        // View holders are recycled, so every action button is hidden, the reason hidden and any
        // countdown stopped before the switch turns on only what this status needs; without this a
        // recycled row could show another order's buttons or timer.
        resetActionButtons(holder);
        holder.tvReason.setVisibility(View.GONE);
        // Decides what a tap on the whole card does: true forwards to onCardClick, false routes it
        // to onRefund instead.
        boolean isClickEnable = false;
        switch (bill.getOrderinfo().getOrderstatus()) {
            case "B1":
                // ordertime arrives in seconds and is converted to milliseconds. An order at least
                // ten minutes old is shown as unanswered with no buttons. Otherwise refuse and
                // take are shown and the countdown runs for what remains; for example, an order
                // placed 3 minutes ago counts down 7 minutes, 420000 ms.
                long ordertime = bill.getOrderinfo().getOrdertime() * 1000L;
                if (System.currentTimeMillis() - ordertime >= 10 * 60 * 1000L) {
                    //下单超过10分钟视为超时未响应
                    holder.tvStatus.setText("待接单");
                    holder.tvReason.setText("超时未响应");
                    holder.tvReason.setVisibility(View.VISIBLE);
                } else {
                    holder.tvStatus.setText("待接单");
                    holder.btnRefuse.setVisibility(View.VISIBLE);
                    holder.flTaking.setVisibility(View.VISIBLE);
                    holder.countdown.start(ordertime + 10 * 60 * 1000L - System.currentTimeMillis());
                }
                // Set in both branches, but in the timed-out branch the countdown was stopped by
                // resetActionButtons and is not restarted.
                holder.countdown.setOnCountdownEndListener(countdownEndListener);
                isClickEnable = true;
                break;
            // Refunded statuses show only text, no buttons, and keep isClickEnable false, so a
            // card tap goes to onRefund.
            case "B2":
            case "B4":
            case "B7":
            case "B9":
            case "B11":
                holder.tvStatus.setText("已退款");
                break;
            case "B3":
                holder.tvStatus.setText("待服务");
                holder.btnService.setVisibility(View.VISIBLE);
                isClickEnable = true;
                break;
            case "B5":
                holder.tvStatus.setText("进行中");
                isClickEnable = true;
                break;
            // Refund and appeal statuses (B6, B8, B10) leave isClickEnable false and show the
            // refund button, so both the button and the card lead to onRefund.
            case "B6":
                holder.tvStatus.setText("进行中");
                holder.tvReason.setText("退款中");
                holder.tvReason.setVisibility(View.VISIBLE);
                holder.btnRefund.setVisibility(View.VISIBLE);
                break;
            case "B8":
            case "B10":
                holder.tvStatus.setText("进行中");
                holder.tvReason.setText("申诉中");
                holder.tvReason.setVisibility(View.VISIBLE);
                holder.btnRefund.setVisibility(View.VISIBLE);
                break;
            case "B12":
                holder.tvStatus.setText("已完成");
                isClickEnable = true;
                break;
            case "B13":
                holder.tvStatus.setText("已完成");
                holder.btnWallet.setVisibility(View.VISIBLE);
                holder.btnEvaluate.setVisibility(View.VISIBLE);
                isClickEnable = true;
                break;
            case "B14":
                holder.tvStatus.setText("已完成");
                holder.btnWallet.setVisibility(View.VISIBLE);
                holder.btnMyEvaluate.setVisibility(View.VISIBLE);
                isClickEnable = true;
                break;
            // Unlisted codes get no buttons but a card that opens through onCardClick; "B0" never
            // gets here because getItemViewType gives it the error row.
            default:
                isClickEnable = true;
                break;
        }

        // Copied into a final local because isClickEnable is reassigned and the anonymous card
        // listener below can only read a final value.
        final boolean click = isClickEnable;

        // Each listener captures the bill and position as of this bind and is replaced on every
        // bind, so a recycled holder reports the row it currently shows.
        holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRefuse(bill, position);
                }
            }
        });

        holder.flTaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onTake(bill, position);
                }
            }
        });

        holder.btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onService(bill, position);
                }
            }
        });

        holder.btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRefund(bill, position);
                }
            }
        });

        holder.btnWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet button opens WalletActivity directly instead of going through the
                // listener.
                Intent intent = new Intent(context, WalletActivity.class);
                context.startActivity(intent);
            }
        });

        holder.btnMyEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMyEvaluate(bill, position);
                }
            }
        });

        holder.btnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onEvaluate(bill, position);
                }
            }
        });

        holder.llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onCardClick(bill, position);
                    }
                } else {
                    // 退款、申诉相关状态按退款处理
                    if (onItemClickListener != null) {
                        onItemClickListener.onRefund(bill, position);
                    }
                }
            }
        });
    }

    /**
     * 重置操作按钮
     */
    private void resetActionButtons(OrderTakingViewHolder holder) {
        holder.btnRefuse.setVisibility(View.GONE);
        holder.flTaking.setVisibility(View.GONE);
        holder.btnService.setVisibility(View.GONE);
        holder.btnRefund.setVisibility(View.GONE);
        holder.btnWallet.setVisibility(View.GONE);
        holder.btnEvaluate.setVisibility(View.GONE);
        holder.btnMyEvaluate.setVisibility(View.GONE);
        // Stopping matters because a recycled card may still be counting down for an earlier
        // pending order, whose end would otherwise fire onTimeout.
        holder.countdown.stop();
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Returns 1 for a bill with order info whose status starts with "B" and is not "B0". A null
     * bill, null order info, another prefix or "B0" returns 0 and gets the error row.
     */
    @Override
    public int getItemViewType(int position) {
        BillListResponse.BillBean bill = bills.get(position);
        if (bill != null && bill.getOrderinfo() != null && bill.getOrderinfo().getOrderstatus().startsWith("B")) {
            if (bill.getOrderinfo().getOrderstatus().equals("B0")) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    //条目点击事件
    public void setOnItemClickListener(OnOrderActionListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Callbacks for everything the host must handle. All except onTimeout receive the bill and the
     * adapter position captured at bind time.
     */
    public interface OnOrderActionListener {
        void onRefund(BillListResponse.BillBean bill, int position);

        void onTake(BillListResponse.BillBean bill, int position);

        void onRefuse(BillListResponse.BillBean bill, int position);

        void onTimeout();

        void onService(BillListResponse.BillBean bill, int position);

        void onCardClick(BillListResponse.BillBean bill, int position);

        void onEvaluate(BillListResponse.BillBean bill, int position);

        void onMyEvaluate(BillListResponse.BillBean bill, int position);
    }

    /**
     * 是否是订单状态分组的第一项（是不是第1个订单进行中、第一个订单已完成等）
     */
    public boolean isStatusGroupStart(int position) {
        // The first row always starts a group and shows a title.
        if (position == 0) {
            return true;
        }

        BillListResponse.BillBean bill = bills.get(position);
        int prePosition = position - 1;
        // Walks up past rows whose bill or order info is null, stopping at index 0; if index 0 is
        // such a row too, the current row counts as a group start. For example, with statuses B1,
        // B3, B12 at positions 0 to 2, position 1 shares B1's category 2 and gets no title, while
        // position 2 has category 1 and starts the history group.
        while (prePosition > 0 && (bills.get(prePosition) == null || bills.get(prePosition).getOrderinfo() == null)) {
            prePosition--;
        }
        BillListResponse.BillBean preBill = bills.get(prePosition);
        if (preBill == null || preBill.getOrderinfo() == null) {
            return true;
        }
        // A new group starts wherever the category differs from the nearest order row above.
        return statusCategory(bill.getOrderinfo().getOrderstatus()) != statusCategory(preBill.getOrderinfo().getOrderstatus());
    }

    /**
     * 订单状态分类
     * B1->待接单->进行中
     * B3->待服务->进行中
     * B5->进行中->进行中
     * B6->退款中->进行中
     * B8->申诉中->进行中
     * B10->申诉中->进行中
     * 其他->历史
     */
    private int statusCategory(String status) {
        // Category 2 covers the in-progress codes listed above; every other string, including
        // unknown codes and "B12", is category 1.
        switch (status) {
            case "B1":
            case "B3":
            case "B5":
            case "B6":
            case "B8":
            case "B10":
                return 2;
            default:
                return 1;
        }
    }

    /**
     * 错误订单视图
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        /**
         * Error rows hold no views and nothing is bound to them.
         */
        public ErrorViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up every view once at creation, so binding needs no further findViewById calls.
     */
    public class OrderTakingViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private LinearLayout llCard;
        private TextView tvNickname;
        private TextView tvStatus;
        private ImageView ivGame;
        private TextView tvGame;
        private TextView tvInfo;
        private TextView tvPrice;
        private TextView tvReason;
        private Button btnRefuse;
        private FrameLayout flTaking;
        private CountdownView countdown;
        private Button btnService;
        private Button btnRefund;
        private Button btnWallet;
        private Button btnEvaluate;
        private Button btnMyEvaluate;

        public OrderTakingViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            llCard = itemView.findViewById(R.id.ll_card);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivGame = itemView.findViewById(R.id.iv_game);
            tvGame = itemView.findViewById(R.id.tv_game);
            tvInfo = itemView.findViewById(R.id.tv_info);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvReason = itemView.findViewById(R.id.tv_reason);
            btnRefuse = itemView.findViewById(R.id.btn_refuse);
            flTaking = itemView.findViewById(R.id.fl_taking);
            countdown = itemView.findViewById(R.id.countdown);
            btnService = itemView.findViewById(R.id.btn_service);
            btnRefund = itemView.findViewById(R.id.btn_refund);
            btnWallet = itemView.findViewById(R.id.btn_wallet);
            btnEvaluate = itemView.findViewById(R.id.btn_evaluate);
            btnMyEvaluate = itemView.findViewById(R.id.btn_my_evaluate);
        }
    }
}
