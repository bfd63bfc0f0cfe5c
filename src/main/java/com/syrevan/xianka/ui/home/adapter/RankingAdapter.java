/*
 * Shows a ranking as a RecyclerView of image URLs, with the first three URLs in a single header
 * row and each later URL in its own row. getItemViewType marks position 0 as the header,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder maps adapter positions
 * onto the shared rankings list. Because the header uses three entries, every later row is offset
 * by two. All images load through Glide with one shared set of request options. setRankings swaps
 * in a new list and redraws every row.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 视图类型：头部（前三名）和普通条目
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_OTHER = 2;

    private Context context;
    /**
     * Built once in the constructor and applied to every Glide load in both row types: a
     * placeholder while loading, a fallback drawable on error, and a circular crop.
     */
    private RequestOptions imageOptions;
    /**
     * Ordered URLs, with index 0 as first place; the adapter fills its own list, so later edits to
     * the caller's list only show up after setRankings.
     */
    private List<String> rankings = new ArrayList<>();
    /**
     * Rebuilt from the first three entries each time the header binds, and read only inside that
     * bind.
     */
    private List<String> topThree;

    /**
     * Copies the given URLs into the adapter's list; the header bind needs at least three of them.
     */
    public RankingAdapter(Context context, List<String> rankings) {
        this.context = context;
        this.rankings.addAll(rankings);
        this.imageOptions = new RequestOptions();
        this.imageOptions.error(R.drawable.ranking_ic_default);
        this.imageOptions.placeholder(R.drawable.user_default_circle);
        this.imageOptions.circleCrop();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any view type other than the header falls through to the plain row layout.
        if (TYPE_HEADER == viewType) {
            View view = layoutInflater.inflate(R.layout.item_ranking_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.item_ranking, parent, false);
            viewHolder = new RankingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Checking the holder class works in place of checking the position, because
        // getItemViewType gives the header type only to position 0.
        if (viewHolder instanceof HeaderViewHolder) {
            topThree = new ArrayList<>();
            // subList(0, 3) throws IndexOutOfBoundsException when fewer than three URLs are held.
            topThree.addAll(rankings.subList(0, 3));

            String no1Url = topThree.get(0);
            String no2Url = topThree.get(1);
            String no3Url = topThree.get(2);

            // 设置第一名
            Glide.with(context).load(no1Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).headerNo1Image);
            // 设置第二名
            Glide.with(context).load(no2Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).headerNo2Image);
            // 设置第三名
            Glide.with(context).load(no3Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).headerNo3Image);

            // 设置第一名“冠军”的昵称
            ((HeaderViewHolder) viewHolder).ranking1NameText.setText("Dana");
            // 设置第二名“亚军”的昵称
            ((HeaderViewHolder) viewHolder).ranking2NameText.setText("Dana");
            // 设置第三名“季军”的昵称
            ((HeaderViewHolder) viewHolder).ranking3NameText.setText("Dana");

            // 为前三名各自的三个小图加载对应的图片地址
            Glide.with(context).load(no1Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num1Image1);
            Glide.with(context).load(no1Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num1Image2);
            Glide.with(context).load(no1Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num1Image3);
            Glide.with(context).load(no2Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num2Image1);
            Glide.with(context).load(no2Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num2Image2);
            Glide.with(context).load(no2Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num2Image3);
            Glide.with(context).load(no3Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num3Image1);
            Glide.with(context).load(no3Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num3Image2);
            Glide.with(context).load(no3Url).apply(imageOptions).into(((HeaderViewHolder) viewHolder).num3Image3);
        } else {
            // Row positions start at 1, and the header already shows indices 0 to 2, so adding 2
            // maps position 1 to index 3, and the displayed rank is position + 3. With five URLs,
            // position 1 shows index 3 as rank 4 and position 2 shows index 4 as rank 5.
            String headerUrl = rankings.get(position + 2);

            // 设置排名位置
            ((RankingViewHolder) viewHolder).positionText.setText(position + 3 + "");
            ((RankingViewHolder) viewHolder).positionText.setTypeface(Typeface.createFromAsset(context.getAssets(), "DINProBold.ttf"));

            // 设置用户头像
            Glide.with(context).load(headerUrl).apply(imageOptions).into(((RankingViewHolder) viewHolder).headerImage);

            // 设置用户昵称
            ((RankingViewHolder) viewHolder).nicknameText.setText("Dana Whitlow");

            // 设置用户的三个小图
            Glide.with(context).load(headerUrl).apply(imageOptions).into(((RankingViewHolder) viewHolder).rankImage1);
            // A row's three small images all load the same URL as its avatar.
            Glide.with(context).load(headerUrl).apply(imageOptions).into(((RankingViewHolder) viewHolder).rankImage2);
            Glide.with(context).load(headerUrl).apply(imageOptions).into(((RankingViewHolder) viewHolder).rankImage3);
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per entry after the top three gives size − 3 + 1 = size − 2;
        // five URLs give three rows.
        return rankings.size() - 2;
    }

    /**
     * Stores a fresh copy, so the caller can keep changing its own list. notifyDataSetChanged then
     * rebinds every visible row, including the header.
     */
    public void setRankings(List<String> rankings) {
        this.rankings = new ArrayList<>();
        this.rankings.addAll(rankings);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, which is what the + 2 and + 3 offsets in onBindViewHolder
        // rely on.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_OTHER;
        }
    }

    /**
     * Holds the header's views: for each of the three places, an avatar, a name label and three
     * small images, all looked up once from the inflated header layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerNo1Image;
        private TextView ranking1NameText;
        private ImageView num1Image1;
        private ImageView num1Image2;
        private ImageView num1Image3;
        private ImageView headerNo2Image;
        private TextView ranking2NameText;
        private ImageView num2Image1;
        private ImageView num2Image2;
        private ImageView num2Image3;
        private ImageView headerNo3Image;
        private TextView ranking3NameText;
        private ImageView num3Image1;
        private ImageView num3Image2;
        private ImageView num3Image3;

        public HeaderViewHolder(View view) {
            super(view);

            headerNo1Image = view.findViewById(R.id.iv_header_no1);
            ranking1NameText = view.findViewById(R.id.tv_ranking1_name);
            num1Image1 = view.findViewById(R.id.iv_num1_1);
            num1Image2 = view.findViewById(R.id.iv_num1_2);
            num1Image3 = view.findViewById(R.id.iv_num1_3);

            headerNo2Image = view.findViewById(R.id.iv_header_no2);
            ranking2NameText = view.findViewById(R.id.tv_ranking2_name);
            num2Image1 = view.findViewById(R.id.iv_num2_1);
            num2Image2 = view.findViewById(R.id.iv_num2_2);
            num2Image3 = view.findViewById(R.id.iv_num2_3);

            headerNo3Image = view.findViewById(R.id.iv_header_no3);
            ranking3NameText = view.findViewById(R.id.tv_ranking3_name);
            num3Image1 = view.findViewById(R.id.iv_num3_1);
            num3Image2 = view.findViewById(R.id.iv_num3_2);
            num3Image3 = view.findViewById(R.id.iv_num3_3);
        }
    }

    /**
     * Holds one row after the top three: a rank number, an avatar, a nickname and three small
     * images, looked up once from the row layout.
     */
    public class RankingViewHolder extends RecyclerView.ViewHolder {

        private TextView positionText;
        private ImageView headerImage;
        private TextView nicknameText;
        private ImageView rankImage1;
        private ImageView rankImage2;
        private ImageView rankImage3;

        public RankingViewHolder(View view) {
            super(view);

            positionText = view.findViewById(R.id.tv_position);
            headerImage = view.findViewById(R.id.iv_header);
            nicknameText = view.findViewById(R.id.tv_nickname);
            rankImage1 = view.findViewById(R.id.iv1);
            rankImage2 = view.findViewById(R.id.iv2);
            rankImage3 = view.findViewById(R.id.iv3);
        }
    }
}
