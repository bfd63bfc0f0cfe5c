/*
 * Feeds a RecyclerView with banner entries of two kinds: type 1 shows a still picture loaded with
 * Glide, and type 2 shows a video cell with a cover image over it. getItemViewType reads each
 * entry's type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills that holder and wires taps to the single registered OnItemClickListener with the bound
 * position. The adapter keeps its own list; the constructor and replaceData copy entries into it
 * instead of keeping the caller's list.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.BannerTypeBean;
import com.syrevan.xianka.wdiget.listvideo.ListVideoView;

import java.util.ArrayList;
import java.util.List;

public class TopBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the entries; indexes into it are the positions reported to the
     * click listener.
     */
    private List<BannerTypeBean> banners = new ArrayList<>();
    private Context context;
    private RequestOptions glideOptions;
    private OnItemClickListener itemClickListener;

    public TopBannerAdapter(Context context, List<BannerTypeBean> banners) {
        this.context = context;
        this.banners.addAll(banners);
        // Placeholder and error image are applied only to picture items; video covers load without
        // these options.
        glideOptions = new RequestOptions();
        glideOptions.placeholder(R.drawable.user_default);
        glideOptions.error(R.drawable.user_default);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // These type codes match getItemViewType: 1 gives a picture holder and 2 gives a video
        // holder.
        if (1 == viewType) {
            view = inflater.inflate(R.layout.item_banner_pic, viewGroup, false);
            PicViewHolder holder = new PicViewHolder(view);
            return holder;
        } else if (2 == viewType) {
            view = inflater.inflate(R.layout.item_banner_video, viewGroup, false);
            VideoViewHolder holder = new VideoViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BannerTypeBean banner = banners.get(position);
        if (holder instanceof PicViewHolder) {
            Glide.with(context).load(banner.getUrl())
                    .apply(glideOptions)
                    .into(((PicViewHolder) holder).picImage);
            ((PicViewHolder) holder).picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position captured when the item was bound, not a position
                        // looked up at click time.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        } else if (holder instanceof VideoViewHolder) {
            Glide.with(context).load(banner.getCoverUrl())
                    .into(((VideoViewHolder) holder).coverImage);
            ((VideoViewHolder) holder).coverLayout.setVisibility(View.VISIBLE);

            ((VideoViewHolder) holder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VideoViewHolder) holder).coverLayout.setVisibility(View.GONE);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields type 0.
        if (banners.size() != 0) {
            int type = banners.get(position).getType();
            return type;
        } else {
            return 0;
        }
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {

        public ImageView picImage;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.iv_pic);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout contentLayout;
        public ListVideoView videoView;
        public FrameLayout coverLayout;
        public ImageView coverImage;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.fl_content);
            videoView = itemView.findViewById(R.id.video);
            coverLayout = itemView.findViewById(R.id.fl_cover);
            coverImage = itemView.findViewById(R.id.video_cover);
        }
    }

    /**
     * The old entries are cleared before the new ones are copied in, so the new list fully
     * replaces the old one, and notifyDataSetChanged redraws every row.
     */
    public void replaceData(List<BannerTypeBean> datas) {
        banners.clear();
        banners.addAll(datas);
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null stops tap reporting.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
