package com.syrevan.xianka.wdiget.NineGridView.preview;

import android.content.Context;

import com.syrevan.xianka.wdiget.NineGridView.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a NineGridView, with one listener for a tap on any of them.
 */
public class NineGridViewClickAdapter {

    public interface OnItemClickListener {
        void click();
    }

    private final Context context;
    private final List<ImageInfo> imageInfo;
    private OnItemClickListener onItemClickListener;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo != null ? imageInfo : new ArrayList<ImageInfo>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * Called by the grid when the image at index is tapped.
     */
    public void onImageItemClick(int index) {
        if (onItemClickListener != null) {
            onItemClickListener.click();
        }
    }
}
