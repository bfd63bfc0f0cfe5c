/*
 * Lets the user take or pick a picture for a square avatar through PictureSelector, then hands the
 * cropped image back as a Uri. Construction asks for storage and camera permission when they are
 * missing, then shows two options. Each option launches PictureSelector with 1:1 cropping under
 * PictureConfig.CHOOSE_REQUEST. The result Intent of that request has to be passed to
 * onPictureResult, which checks the type, reports the crop path to the ImageCallback and closes
 * the dialog. The constructor's context must be an Activity, since it is cast for the permission
 * request and for both launches.
 */
package com.syrevan.xianka.util.Dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.List;

/**
 * 上传照片
 */
public class UploadHeaderDialog extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private Context context;

    private TextView takePhotoText, chooseLocalText;
    private boolean pending = false;

    /**
     * Used only for the permission request. The picture launches use PictureConfig.CHOOSE_REQUEST
     * instead.
     */
    private int requestCode = 101;
    private Uri imageUri;
    private ImageCallback callback;

    public UploadHeaderDialog(Context context, float dim, int layout_id){
        super(context, dim, layout_id);
        this.initView(context);
    }

    public void initView(Context context){
        this.context = context;

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Runs before the view is built. The answer to the request arrives elsewhere, and the
        // dialog is set up whether or not permission is granted.
        if (!PermissionCheckUtil.checkPermissions(getContext(), permissions)) {
            PermissionCheckUtil.requestPermissions((Activity) context, permissions, requestCode);
        }

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_uploadheader,null);
        this.setContentView(rootView);

        takePhotoText = rootView.findViewById(R.id.tv_takephoto);
        chooseLocalText = rootView.findViewById(R.id.tv_choose_local);

        takePhotoText.setOnClickListener(this);
        chooseLocalText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_takephoto:
                // Camera capture goes straight to a 1:1 crop with zoom allowed, no draggable frame
                // and no grid.
                PictureSelector.create((Activity) context)
                        .openCamera(PictureMimeType.ofImage())
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .scaleEnabled(true)
                        .isDragFrame(false)
                        .showCropGrid(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tv_choose_local:
                // The gallery allows one image and hides its own camera entry, and uses the same
                // 1:1 crop settings as the camera path.
                PictureSelector.create((Activity) context)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .isCamera(false)
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .scaleEnabled(true)
                        .isDragFrame(false)
                        .showCropGrid(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
        }
    }

    public void onPictureResult(Intent data){
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        // An empty or missing result closes the dialog without calling back.
        if(list == null || list.size() <= 0){
            this.dismiss();
            return;
        }
        LocalMedia localMedia = list.get(0);
        // A null first entry returns without closing the dialog.
        if(localMedia == null){
            return;
        }
        String pictureType = localMedia.getPictureType();
        // Only PNG and JPEG types get through, in lower or upper case and with both the jpeg and
        // jpg spellings. Any other type shows a toast and closes the dialog.
        if(!pictureType.equals("image/png") && !pictureType.equals("image/PNG") && !pictureType.equals("image/jpeg") && !pictureType.equals("image/JPEG") && !pictureType.equals("image/jpg") && !pictureType.equals("image/JPG")){
            ToastUtil.showToast(context, "该图片格式暂不支持");
            this.dismiss();
            return;
        }
        // The callback only fires for a cropped result. An uncropped one leaves the dialog open
        // and reports nothing.
        if(localMedia.isCut()){
            imageUri = Uri.parse(localMedia.getCutPath());
            if(callback != null){
                callback.onImageCropped(imageUri);
            }
            this.dismiss();
        }
    }

    public void setCallback(ImageCallback callback){
        this.callback = callback;
    }

    public interface ImageCallback{
        void onImageCropped(Uri uri);
    }
}
