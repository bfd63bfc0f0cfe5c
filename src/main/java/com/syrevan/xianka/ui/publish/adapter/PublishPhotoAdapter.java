/*
 * Drives the photo and video grid on the publish screen: up to nine selected LocalMedia
 * thumbnails, plus an add cell while fewer than nine are chosen. The adapter keeps its own copy of
 * the media list, filled by the constructor or setData. bindItem maps each adapter position to a
 * list index, loads the thumbnail through Glide with the shared options, and wires the delete and
 * tap handlers. A delete notifies the OnPhotoActionListener, drops the item and redraws every
 * cell. A thumbnail tap opens ImagePreviewActivity through openPreview, and a tap on the add cell
 * goes to the listener, so setListener must be called before any cell is tapped.
 */
package com.syrevan.xianka.ui.publish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.R;
import com.syrevan.xianka.wdiget.NineGridView.ImageInfo;
import com.syrevan.xianka.wdiget.NineGridView.preview.ImagePreviewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishPhotoAdapter extends RecyclerView.Adapter {

    /**
     * The constructor and setData copy into this list, so a delete here does not change the
     * caller's list.
     */
    private List<LocalMedia> media = new ArrayList<>();
    private Context context;
    private OnPhotoActionListener listener;
    private RequestOptions requestOptions;

    public interface OnPhotoActionListener {
        void onAddClick();
        void onRemoveClick(LocalMedia media);
    }

    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dynamic_photo_select, parent, false);
        return new ViewHolder(view);
    }

    public PublishPhotoAdapter(Context context, List<LocalMedia> items) {
        this.context = context;
        this.media.addAll(items);
        // One options object serves every load: corners rounded by 8 pixels, a 200x200 decode
        // size, and user_default shown while loading and on failure.
        requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(8))
                .override(200, 200);
        requestOptions.placeholder(R.drawable.user_default);
        requestOptions.error(R.drawable.user_default);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView deleteButton;
        private ImageView videoIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_show);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            videoIcon = itemView.findViewById(R.id.iv_video);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        // With nine or more items there is no add cell, and the position is the media index. For
        // example, with 12 items, positions 0 to 8 show media 0 to 8 and the rest are not shown.
        if (media.size() >= 9 && position < 9) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            int mimeType = media.get(position).getMimeType();
            // An image shows its compressed file and a video its original path, and the play badge
            // appears only on videos.
            if (PictureMimeType.ofImage() == mimeType) {
                //显示图片
                holder.videoIcon.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .load(media.get(position).getCompressPath())
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            } else if (PictureMimeType.ofVideo() == mimeType) {
                //显示视频
                holder.videoIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(media.get(position).getPath())
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the removal, so it still receives the item that
                    // is going away. The full redraw then rebinds every cell, giving the click
                    // handlers fresh positions.
                    listener.onRemoveClick(media.get(position));
                    media.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(context, media, position);
                }
            });
        } else {
            // Below nine items, position 0 is the add cell and any other position p shows media p
            // - 1. For example, with 3 items the count is 4 and position 2 shows media 1.
            if (position == 0) {
                holder.thumbnail.setImageResource(R.drawable.data_icon_dynamic);
                holder.deleteButton.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRemoveClick(media.get(position - 1));
                        media.remove(position - 1);
                        notifyDataSetChanged();
                    }
                });
                holder.deleteButton.setVisibility(View.VISIBLE);
                int mimeType = media.get(position - 1).getMimeType();
                if (PictureMimeType.ofImage() == mimeType) {
                    //显示图片
                    Glide.with(context)
                            .load(media.get(position - 1).getCompressPath())
                            .apply(requestOptions)
                            .into(holder.thumbnail);
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                } else if (PictureMimeType.ofVideo() == mimeType) {
                    //显示视频
                    Glide.with(context)
                            .load(media.get(position - 1).getPath())
                            .apply(requestOptions)
                            .into(holder.thumbnail);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
            }
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add cell asks the listener to start picking, and any other cell opens
                    // the preview at its media index.
                    if (position == 0)
                        listener.onAddClick();
                    else
                        openPreview(context, media, position - 1);
                }
            });
        }

    }

    /**
     * 预览图片or视频 (只考虑本地数据源)
     */
    private void openPreview(Context context, List<LocalMedia> selectList, int position) {
        // Each entry pairs the compressed path as the thumbnail with the original path as the
        // large image, in list order, so CURRENT_ITEM matches the tapped media index.
        List<ImageInfo> imgInfoList = new ArrayList<>();
        if (selectList != null) {
            for (LocalMedia localMedia : selectList) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(localMedia.getCompressPath());
                imageInfo.setBigImageUrl(localMedia.getPath());
                imgInfoList.add(imageInfo);
            }
        }

        Intent intent = new Intent(context, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The cast holds because imgInfoList is an ArrayList.
        bundle.putSerializable("IMAGE_INFO", (Serializable) imgInfoList);
        bundle.putInt("CURRENT_ITEM", position);
        intent.putExtras(bundle);
        // context must be an Activity for the cast that follows, and passing zero for both
        // resources turns off the open animation.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The count is capped at nine cells, and below that one extra cell is added for the add
     * button, so an empty list still shows a single add cell.
     */
    @Override
    public int getItemCount() {
        //为了显示效果 多添加一个按钮
        if (media.size() >= 9)
            return 9;
        else
            return media.size() + 1;
    }

    /**
     * Replaces the contents with a copy of items and redraws all cells.
     */
    public void setData(List<LocalMedia> items) {
        media.clear();
        media.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

}
