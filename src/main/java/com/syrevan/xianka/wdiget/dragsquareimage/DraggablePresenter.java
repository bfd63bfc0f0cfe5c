package com.syrevan.xianka.wdiget.dragsquareimage;

import com.syrevan.xianka.bean.response.UploadPhotoResponse;

/**
 * Drives a DraggableSquareView: the action dialog of a tapped square and the photos put into it.
 */
public interface DraggablePresenter {

    void setCustomActionDialog(DefaultActionDialog dialog);

    /**
     * Puts an uploaded photo into the square that asked for it: it replaces the photo of the
     * tapped square, or is added after the last photo.
     */
    void handleCrop(UploadPhotoResponse.PhotoBean photo);

    /**
     * Shows the given photos in order; null entries are skipped.
     */
    void setImages(UploadPhotoResponse.PhotoBean[] images);
}
