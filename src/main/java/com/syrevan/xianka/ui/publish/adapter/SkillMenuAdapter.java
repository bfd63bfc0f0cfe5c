/*
 * Shows SkillMenuResponse entries as menu rows, each with an icon loaded by Glide, a title and a
 * description, and reports taps by position to an OnSkillClickListener. The adapter keeps the
 * caller's list rather than a copy, so the caller must send a notify call before the rows reflect
 * changes to that list. onCreateViewHolder and onBindViewHolder only forward to createHolder and
 * bindItem.
 */
package com.syrevan.xianka.ui.publish.adapter;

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
import com.syrevan.xianka.bean.response.SkillMenuResponse;

import java.util.List;

public class SkillMenuAdapter extends RecyclerView.Adapter {

    private List<SkillMenuResponse> skills;
    private Context context;
    private OnSkillClickListener listener;
    private RequestOptions requestOptions;

    public interface OnSkillClickListener {
        void onItemClick(int position);
    }

    public SkillMenuAdapter(Context context, List<SkillMenuResponse> data) {
        this.context = context;
        // Stored by reference, and it must not be null, since getItemCount and bindItem read it
        // directly.
        this.skills = data;
        // 图片的默认图
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    public void setOnItemClickListener(OnSkillClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every row uses item_skill_menu, because viewType is ignored.
     */
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skill_menu, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout menuLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;

        public ViewHolder(View itemView) {
            super(itemView);
            menuLayout = itemView.findViewById(R.id.ll_menu);
            iconView = itemView.findViewById(R.id.iv_menu);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }


    public void bindItem(@NonNull ViewHolder holder, int position) {
        // A null entry is skipped, leaving the holder's views and click handler as they were.
        SkillMenuResponse skill = skills.get(position);
        if (skill != null) {
            Glide.with(context)
                    .load(skill.getIcon())
                    .apply(requestOptions)
                    .into(holder.iconView);
            holder.titleView.setText(skill.getTitle());
            holder.subtitleView.setText(skill.getDesc());
            // The click is set on the whole row layout and captures the position at bind time,
            // which is what the listener receives. With no listener set, a tap does nothing.
            holder.menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // There is one row for each list entry, null entries included.
        return skills.size();
    }
}
