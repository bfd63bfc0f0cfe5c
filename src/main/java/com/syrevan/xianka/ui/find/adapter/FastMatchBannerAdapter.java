/*
 * Feeds an endlessly scrolling banner of order notices. The adapter reports a huge item count and
 * maps each position back onto the banner list by remainder, so the same few entries repeat as the
 * list scrolls. Each row shows the user's rounded avatar, nickname and a line built from the game
 * fields, and tapping it opens that user's profile page.
 */
package com.syrevan.xianka.ui.find.adapter;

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FastMatchBannerResponse;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.DensityUtil;

import java.util.List;

/**
 * 快速匹配轮播图适配器
 */

public class FastMatchBannerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FastMatchBannerResponse> banners;
    private RequestOptions requestOptions;


    /**
     * The caller's list is kept by reference rather than copied, so changes to it show up on the
     * next bind. The image options are built once here and shared by every row.
     */
    public FastMatchBannerAdapter(Context context, List<FastMatchBannerResponse> banners) {
        this.context = context;
        this.banners = banners;
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(5)));
        requestOptions.override(80, 80);
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);



    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fast_match_banner, parent, false);
        BannerViewHolder holder = new BannerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((BannerViewHolder) holder, position);
    }

    public void populateItem(@NonNull BannerViewHolder holder, int position) {
        // Remainder indexing folds the huge position range onto real entries: with 3 banners,
        // position 7 reads entry 1.
        final FastMatchBannerResponse banner =banners.get(position % banners.size());
        Glide.with(context).load(banner.getUsericon()).apply(requestOptions).into(holder.avatar);
        holder.nameView.setText(banner.getNickname());
        // For game name A, area B and number 2, the line reads 抢单成功A-B(2).
        String text = "抢单成功" + banner.getGamename() + "-" + banner.getGamearea() + "(" + banner.getGamenumber() + ")";
        holder.contentView.setText(text);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonActivity.start(context, banner.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 rows, which also keeps populateItem from dividing by zero in the
        // remainder. Any other size reports Integer.MAX_VALUE rows, so the banner never reaches an
        // end.
        return banners.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * 滚动Item的ViewHolder
     */
    class BannerViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout layout;
        private ImageView avatar;
        private TextView nameView;
        private TextView contentView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.ll_item);
            avatar = itemView.findViewById(R.id.iv_header);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);


        }
    }
}
