/*
 * Connects the square view to the action dialog and to the picture picker. A tap records the
 * square in actionSlot and shows the dialog, creating a default dialog on first use. Taking or
 * picking a photo stores in pendingSlot whether a filled square is to be replaced. The picker
 * result comes back later through handleCrop, which either replaces that square's photo or appends
 * the new one. Delete acts on the tapped square at once.
 */
package com.syrevan.xianka.wdiget.dragsquareimage;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;

/**
 * A tapped square opens the action dialog. Taking or picking a photo starts PictureSelector
 * (square crop, compressed) for request 188, whose result the activity uploads and hands back
 * through handleCrop.
 */
public class DraggablePresenterImpl implements DraggablePresenter {

    private final Activity activity;
    private final DraggableSquareView squareView;
    private DefaultActionDialog actionDialog;
    /**
     * Square last tapped; -1 before any tap.
     */
    private int actionSlot = -1;
    // The filled square whose photo the next handleCrop replaces; -1 adds a photo.
    private int pendingSlot = -1;

    public DraggablePresenterImpl(Activity activity, DraggableSquareView squareView) {
        this.activity = activity;
        this.squareView = squareView;
        // The view only reports taps. This presenter decides what a tap offers.
        squareView.setSlotClickListener(new DraggableSquareView.SlotClickListener() {
            @Override
            public void onSlotClick(int slot) {
                showActions(slot);
            }
        });
    }

    @Override
    public void setCustomActionDialog(DefaultActionDialog dialog) {
        actionDialog = dialog;
        actionDialog.setActionListener(new DefaultActionDialog.ActionListener() {
            @Override
            public void onTakePhoto() {
                // Captured now, so handleCrop knows its target when the picker result arrives
                // later.
                pendingSlot = slotToReplace();
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofImage())
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onPickPhoto() {
                pendingSlot = slotToReplace();
                // Single selection with no camera tile, using the same square crop and compression
                // as the camera path.
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(false)
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onDelete() {
                // Rechecks that the square still has a photo before removing it.
                if (actionSlot >= 0 && squareView.getPhoto(actionSlot) != null) {
                    squareView.deletePhoto(actionSlot);
                }
            }
        });
    }

    private int slotToReplace() {
        // A tapped empty square gives -1, so the new photo goes to the first free place, not the
        // tapped one. For example, tapping empty place 4 while two photos exist fills place 2.
        return actionSlot >= 0 && squareView.getPhoto(actionSlot) != null ? actionSlot : -1;
    }

    private void showActions(int slot) {
        if (actionDialog == null) {
            // Cancelable, with no cancel listener. setCustomActionDialog also wires up its action
            // callbacks.
            setCustomActionDialog(new DefaultActionDialog(activity, true, null));
        }
        actionSlot = slot;
        boolean filled = squareView.getPhoto(slot) != null;
        // The first photo is the avatar, so the last one left cannot be deleted.
        actionDialog.setDeleteVisible(filled && squareView.getFilledCount() > 1);
        actionDialog.show();
    }

    @Override
    public void handleCrop(UploadPhotoResponse.PhotoBean photo) {
        if (photo == null) {
            return;
        }
        // If the target square emptied in the meantime, the photo is appended instead.
        if (pendingSlot >= 0 && squareView.getPhoto(pendingSlot) != null) {
            squareView.replacePhoto(pendingSlot, photo);
            // Reset so a later upload without a new replace action is appended.
            pendingSlot = -1;
        } else {
            squareView.addPhoto(photo);
        }
    }

    @Override
    public void setImages(UploadPhotoResponse.PhotoBean[] images) {
        squareView.setPhotos(images);
    }
}
