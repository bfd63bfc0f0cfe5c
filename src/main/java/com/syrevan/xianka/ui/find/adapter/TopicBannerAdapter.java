/*
 * Feeds an endlessly scrolling strip of topic tags to a RecyclerView. getItemCount reports
 * Integer.MAX_VALUE whenever there is at least one tag, and bindItem maps each position back onto
 * the list with a modulo, so the tags repeat in order. A click on a tag is passed to the listener
 * set through setOnItemClickListener.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.TagSelect;

import java.util.List;

public class TopicBannerAdapter extends RecyclerView.Adapter {

    private List<TagSelect> tags;
    /**
     * Null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public TopicBannerAdapter(List<TagSelect> tags) {
        this.tags = tags;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder{

        TextView tagText;
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BannerViewHolder)holder, position);
    }

    @NonNull
    public BannerViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_topic, parent, false);
        BannerViewHolder holder = new BannerViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull BannerViewHolder holder, int position) {
        // Wraps the position onto the list, e.g. with 3 tags, position 7 shows tags.get(1).
        // getItemCount returns 0 for an empty list, so the modulo never divides by zero.
        TagSelect tag = tags.get(position%tags.size());
        holder.tagText.setText(tag.getTagStr());
        // Reset on every bind so that a recycled view reports the tag it now shows.
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Any non-empty list yields Integer.MAX_VALUE positions so the strip can keep scrolling,
        // while an empty list yields none and bindItem never runs.
        if(tags.size() != 0){
            return Integer.MAX_VALUE;  //无限循环
        }
        else{
            return 0;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(TagSelect tag);
    }
}
