/*
 * Binds the caller's skill list into rows inflated from item_dynamic_skill. Each bind sets the
 * icon through Glide, the name, and the price with its unit, then installs a click handler. The
 * handler reports the row's position to whichever listener is set at click time.
 */
package com.syrevan.xianka.util.Dialog.adapter;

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
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;

import java.util.List;

/**
 * 发布动态时选择技能的列表，每行显示游戏图标、游戏名和价格，点击回调位置
 */
public class DynamicSkillAdapter extends RecyclerView.Adapter<DynamicSkillAdapter.ViewHolder> {

    private Context context;
    private List<SkillResponse> skills;
    private OnItemClickListener listener;

    /**
     * The list reference is kept as given, so changes made by the caller appear after a notify
     * call.
     */
    public DynamicSkillAdapter(Context context, List<SkillResponse> skills) {
        this.context = context;
        this.skills = skills;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_skill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        SkillResponse skill = skills.get(position);
        // A null entry skips binding, so a recycled row keeps the icon and texts it showed before,
        // but it still gets a click handler.
        if (skill != null) {
            Glide.with(context).load(skill.getGameicon()).into(holder.iconView);
            holder.nameView.setText(skill.getGamename());
            // Price and unit are joined with a slash, for example price 20 and unit "h" show
            // "20/h".
            holder.priceView.setText(skill.getGameprice() + "/" + skill.getPriceunit());
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so setOnItemClickListener can be
                // called before or after rows are bound.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return skills == null ? 0 : skills.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            iconView = itemView.findViewById(R.id.iv_skill_icon);
            nameView = itemView.findViewById(R.id.tv_skill_name);
            priceView = itemView.findViewById(R.id.tv_skill_price);
        }
    }
}
