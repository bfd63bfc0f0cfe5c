/*
 * Shows topics as cards, each with a cover image and a title taken from a list of TopicResponse.
 * onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and bindViewHolder,
 * which inflate item_home_topic and fill the card. A tap anywhere on the card reports only an
 * index through OnTopicClickListener, so the receiver must look the topic up in its own copy of
 * the list.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.TopicResponse;

import java.util.List;

public class HomeTopicAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TopicResponse> items;
    private RequestOptions requestOptions;

    public HomeTopicAdapter(Context context, List<TopicResponse> items) {
        this.context = context;
        this.items = items;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default);
        requestOptions.error(R.drawable.user_default);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TopicViewHolder) holder, position);
    }

    @NonNull
    public TopicViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_topic, parent, false);
        return new TopicViewHolder(view);
    }

    public void bindViewHolder(@NonNull TopicViewHolder holder, final int position) {
        // There is no bounds or null check. The position must be valid and the entry must be
        // non-null.
        TopicResponse topic = items.get(position);
        Glide.with(context).load(topic.getIcon()).apply(requestOptions).into(holder.cover);
        holder.titleText.setText(topic.getTitle());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The index is the one captured at bind time. If the caller inserts into or
                    // removes from the list, it must notify the adapter so rows rebind and report
                    // matching indices.
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout itemLayout;
        private ImageView cover;
        private TextView titleText;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.ll_item);
            cover = itemView.findViewById(R.id.iv_topic_cover);
            titleText = itemView.findViewById(R.id.tv_topic_title);
        }
    }

    public interface OnTopicClickListener {

        void onItemClick(int pos);
    }

    /**
     * This is null until setOnItemClickListener is called. Card taps do nothing while it is null.
     */
    private OnTopicClickListener itemClickListener;

    public void setOnItemClickListener(OnTopicClickListener listener) {
        this.itemClickListener = listener;
    }
}
