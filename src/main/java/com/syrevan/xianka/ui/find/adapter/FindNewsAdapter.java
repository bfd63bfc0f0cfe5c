/*
 * Binds a list of image URLs, one row per entry, loading each into the row's cover image through
 * Glide with the adapter's shared options. A null entry clears the cover instead.
 */
package com.syrevan.xianka.ui.find.adapter;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐消息列表适配器
 */

public class FindNewsAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty; the row count is exactly its size, so nothing is shown until entries are
     * present.
     */
    private List<String> urls = new ArrayList<>();
    private RequestOptions requestOptions;
    private Context context;

    /**
     * Every row is inflated from one layout and bound by position, with no view types.
     */
    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_news, parent, false);
        NewsViewHolder holder = new NewsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((NewsViewHolder) holder, position);
    }

    public void populateItem(@NonNull NewsViewHolder holder, int position) {
        // A null URL clears the image view, so a recycled holder does not keep the previous
        // row's cover.
        String url = urls.get(position);
        if (url != null) {
            // Glide replaces any earlier request into the same view, so a fast scroll does not
            // leave an older cover landing late.
            Glide.with(context).load(url).apply(requestOptions).into(holder.coverImage);

        } else {
            Glide.with(context).clear(holder.coverImage);
        }

    }


    @Override
    public int getItemCount() {
        return urls.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private ImageView coverImage;
        private TextView title;
        private TextView description;
        private TextView time;

        /**
         * Looks up the cover, text and container views once per holder, so binding does not search
         * the view tree again.
         */
        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rl_item);
            coverImage = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
            time = itemView.findViewById(R.id.tv_time);


        }
    }
}
