/*
 * Lists the user's skills with icon, game name, level, price and an on/off switch, and hands taps
 * to a SkillItemListener. Each bind sets the switch and the status text from skillstatus. It also
 * captures the row's skill and position in two click listeners, one for the switch and one for the
 * whole row. The adapter never writes skillstatus back, so keeping the data in step after a toggle
 * is left to the listener.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.wdiget.SwitchButton.SwitchButton;

import java.util.List;

public class MySkillAdapter extends RecyclerView.Adapter {

    // 上下文对象
    private Context context;
    // 数据源
    private List<SkillResponse> skills;

    // Glide
    private final RequestOptions requestOptions;

    // 单击监听器
    private SkillItemListener clickListener;

    // 构造函数
    public MySkillAdapter(Context context, List<SkillResponse> data) {
        this.context = context;
        // Uses the caller's list directly, so the listener can update an entry and then notify
        // this adapter to redraw it.
        this.skills = data;
        // 图片的默认图
        requestOptions = new RequestOptions();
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
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_skill, parent, false);
        return new ViewHolder(inflater);
    }

    // 绑定控件数据
    public void bindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final SkillResponse skill = skills.get(position);
        if(skill != null) {
            // 使用Glide框架加载图片，当然，你可以用任何你喜欢的方式加载
            Glide.with(context).load(skill.getSkillicon()).apply(requestOptions).into(holder.iconView);
            holder.titleView.setText(skill.getGamename());
            holder.levelView.setText(skill.getSkilllevel());
            // Joins price and unit with a slash; for example, a price of 20 and a unit U show as
            // 20/U.
            holder.priceView.setText(skill.getGameprice() + "/" + skill.getPriceunit());

            // Only a status of exactly "1" shows the switch off with the first status text; any
            // other value shows it on with the second text.
            if (skill.getSkillstatus().equals("1")) {
                holder.toggleSwitch.setChecked(false);
                holder.statusView.setText("\u672a\u5f00\u542f");
            } else {
                holder.toggleSwitch.setChecked(true);
                holder.statusView.setText("\u63a5\u5355\u4e2d");
            }

            holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Passes the switch's checked state as read when the click is handled,
                        // along with the position captured at bind time.
                        clickListener.onSwitchToggled(skill, holder.toggleSwitch.isChecked(), position);
                    }
                }
            });
            // The row frame reports the skill alone, without its position or switch state.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSkillClick(skill);
                    }
                }
            });
        }
    }

    // 获取数量
    @Override
    public int getItemCount() {
        return skills.size();
    }

    // 内部类
    public class ViewHolder extends RecyclerView.ViewHolder {
        // 定义控件
        private RelativeLayout container;
        private ImageView iconView;
        private TextView titleView;
        private TextView levelView;
        private TextView statusView;
        private TextView priceView;
        private SwitchButton toggleSwitch;

        // 构造方法
        public ViewHolder(View itemView) {
            super(itemView);

            // 绑定控件
            container = itemView.findViewById(R.id.rl_item);
            iconView = itemView.findViewById(R.id.iv_header);
            titleView = itemView.findViewById(R.id.tv_title);
            levelView = itemView.findViewById(R.id.tv_level);
            statusView = itemView.findViewById(R.id.tv_status);
            priceView = itemView.findViewById(R.id.tv_price);
            toggleSwitch = itemView.findViewById(R.id.toggle);
        }
    }

    /**
     * 监听器
     */
    public interface SkillItemListener {
        void onSkillClick(SkillResponse item);
        void onSwitchToggled(SkillResponse item, boolean isChecked, int position);
    }

    /**
     * Without a listener, taps on the switch and the row do nothing beyond what the switch itself
     * does.
     */
    public void setOnItemClickListener(SkillItemListener listener) {
        this.clickListener = listener;
    }
}
