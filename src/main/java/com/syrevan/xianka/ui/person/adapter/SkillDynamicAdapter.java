/*
 * Shows a horizontal list of image covers, one per URL in imageUrls, for the paging list in
 * SkillAdapter's header. It has a single view type. onCreateViewHolder and onBindViewHolder
 * delegate to createHolder and bindHolder, so the holder cast in binding holds for every holder
 * this adapter creates.
 */
package com.syrevan.xianka.ui.person.adapter;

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
import com.syrevan.xianka.util.DensityUtil;

import java.util.List;

public class SkillDynamicAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> imageUrls;
    private final RequestOptions options;

    public SkillDynamicAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        // Corner radius is 5 dp converted to pixels, so it scales with screen density. There is no
        // size override, unlike the other adapters' options.
        options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(5.0F)));
        options.error(R.drawable.user_default);
        options.placeholder(R.drawable.user_default);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe to cast because createHolder is the only source of holders for this adapter.
        bindHolder((DynamicHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @NonNull
    public DynamicHolder createHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_dynamic,
                parent,false);
        return new DynamicHolder(view);
    }

    /**
     * Loads only the cover image; the play icon, location, time, content and counts keep their
     * layout defaults.
     */
    public void bindHolder(@NonNull DynamicHolder holder, int position){
        Glide.with(context).load(imageUrls.get(position)).
                apply(options).into(holder.cover);
    }

    /**
     * Holds every view of item_skill_dynamic, though only cover is filled during binding.
     */
    class DynamicHolder extends RecyclerView.ViewHolder{
        private ImageView cover;
        private ImageView playIcon;
        private LinearLayout numLayout;
        private TextView location;
        private TextView time;
        private TextView content;
        private TextView giftNum;
        private TextView likeNum;

        public DynamicHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            playIcon = itemView.findViewById(R.id.iv_video_play);
            numLayout = itemView.findViewById(R.id.ll_num);
            location = itemView.findViewById(R.id.tv_location);
            time = itemView.findViewById(R.id.tv_time);
            content = itemView.findViewById(R.id.tv_content);
            giftNum = itemView.findViewById(R.id.tv_gift_num);
            likeNum = itemView.findViewById(R.id.tv_like_num);
        }
    }
}
