/*
 * Binds the caller's topic list into rows inflated from item_dynamic_topic. Each bind loads the
 * topic icon through Glide, sets the title, and installs a click handler that reports the row's
 * position to the listener.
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
import com.syrevan.xianka.bean.response.TopicResponse;

import java.util.List;

/**
 * 发布动态时选择话题的列表，每行显示话题图标和标题，点击回调位置
 */
public class DynamicTopicAdapter extends RecyclerView.Adapter<DynamicTopicAdapter.ViewHolder> {

    private Context context;
    private List<TopicResponse> topics;
    private OnItemClickListener listener;

    /**
     * The list reference is kept as given, not copied, so the caller's changes show after a notify
     * call.
     */
    public DynamicTopicAdapter(Context context, List<TopicResponse> topics) {
        this.context = context;
        this.topics = topics;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_topic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        TopicResponse topic = topics.get(position);
        // A null entry skips the icon and title, leaving whatever a recycled row showed before,
        // while the click handler is still set.
        if (topic != null) {
            Glide.with(context).load(topic.getIcon()).into(holder.iconView);
            holder.titleView.setText(topic.getTitle());
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the one captured at bind time; the listener is looked up at
                    // click time, so it may be set at any point.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return topics == null ? 0 : topics.size();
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
        private TextView titleView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            iconView = itemView.findViewById(R.id.iv_topic_icon);
            titleView = itemView.findViewById(R.id.tv_topic_title);
        }
    }
}
