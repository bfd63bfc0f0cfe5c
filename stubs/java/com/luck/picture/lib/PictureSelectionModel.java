// Stand-in for PictureSelector 2.x's PictureSelectionModel: the request builder; forResult opens Android's own picker or camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private PictureSelector selector;
    final int mimeType;
    final boolean camera;
    int maxSelectNum = 9;
    int selectionMode = PictureConfig.MULTIPLE;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    boolean compress;
    int compressQuality = 90;
    final List<LocalMedia> selectionMedia = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /**
     * The system picker offers its own camera entry, if any.
     */
    public PictureSelectionModel isCamera(boolean isCamera) {
        // The flag is ignored here; in PictureSelector it decides whether its own gallery grid
        // shows a camera tile.
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        this.compressQuality = quality;
        return this;
    }

    /**
     * Items picked before: they stay at the head of the next result.
     */
    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        selectionMedia.clear();
        if (media != null) {
            selectionMedia.addAll(media);
        }
        return this;
    }

    // Options of the crop screen, which this stand-in does not have.
    public PictureSelectionModel isDragFrame(boolean isDragFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    boolean isMultiple() {
        return selectionMode != PictureConfig.SINGLE && maxSelectNum > 1;
    }

    /**
     * Starts the system picker (or camera) for requestCode; its result Intent goes to
     * PictureSelector.obtainMultipleResult.
     */
    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            intent = new Intent(mimeType == PictureMimeType.ofVideo()
                    ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeType == PictureMimeType.ofImage()) {
                intent.setType("image/*");
            } else if (mimeType == PictureMimeType.ofVideo()) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            if (isMultiple()) {
                // The system picker has no count limit, so maxSelectNum only trims the list when
                // obtainMultipleResult reads it, while PictureSelector's own gallery stops the
                // user at the maximum.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        PictureSelector.pending = this;
        PictureSelector owner = selector;
        selector = null;
        try {
            Fragment fragment = owner.getFragment();
            Activity activity = owner.getActivity();
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // When no app takes the intent, only a warning is logged and no result ever comes
            // back, whereas PictureSelector opens its own gallery activity.
            Log.w("PictureSelector", "no picker app for " + intent.getAction(), e);
        }
    }
}
