/*
 * Chat panel button for sending short videos, either recorded in the SDK recorder or chosen from
 * the gallery. A tap first checks stored settings and, unless "set_sevideo" is true or "kucool"
 * equals "1", shows a prompt that can open the profile editor. Otherwise, when media operations
 * are permitted, it saves the conversation type and target id, then either shows a source dialog
 * offering record or album, or requests camera, audio and storage permissions. onActivityResult
 * reads request code 104 as a recording and the picker's request code as a gallery choice. Both
 * build a SightMessage carrying the "sevideo" preference as its extra and send it to the stored
 * conversation.
 */
package com.syrevan.xianka.message.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.news.ConversationFragmentEx;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.MediaSourceDialog;
import com.syrevan.xianka.util.log.LogUtil;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;
import io.rong.sight.record.SightRecordActivity;

import java.io.File;
import java.util.List;

public class SightPlugin implements IPluginModule, IPluginRequestPermissionResultCallback {
    protected Context context;
    /**
     * Captured on each permitted tap. They configure the recorder intent and address every message
     * sent from onActivityResult, so they must be set before either is used.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Source dialog from the latest fully permitted tap, replaced on every such tap.
     */
    private MediaSourceDialog dialog;

    public SightPlugin() {

    }

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_sight_selector);
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension extension) {
        // Same gate as the image plugin but keyed on "set_sevideo". The prompt appears only when
        // that flag is false and "kucool" is not "1".
        if (!Prefs.getBoolean("set_sevideo", false) && !Prefs.getString("kucool").equals("1")) {
            final CommonDialog dialog = new CommonDialog(currentFragment.getContext(), 1.0F, Gravity.CENTER);
            dialog.setTitleImage(R.drawable.prompt_icon_1);
            dialog.setTips("\u8fd8\u6ca1\u8bbe\u7f6e\u5bf9\u65b9\u67e5\u770b\u79c1\u5bc6\u89c6\u9891\u7684\u8d44\u8d39\u54e6");
            dialog.setCancelText("\u53d6\u6d88");
            dialog.setOkText("\u53bb\u8bbe\u7f6e");
            dialog.setListener(new CommonDialog.CommonListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onOk() {
                    Intent intent = new Intent(currentFragment.getContext(), EditPersonActivity.class);
                    intent.putExtra("down", true);
                    currentFragment.getActivity().startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // When media operations are not permitted, the tap does nothing further.
            if (RongOperationPermissionUtils.isMediaOperationPermit(currentFragment.getActivity())) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // Stored before the permission check so the recorder can still be configured after
                // a later grant arrives through onRequestPermissionResult.
                conversationType = extension.getConversationType();
                targetId = extension.getTargetId();
                if (PermissionCheckUtil.checkPermissions(currentFragment.getActivity(), permissions)) {
                    // A full-width dialog anchored at the bottom of the screen; its record and
                    // album callbacks below decide where the video comes from.
                    dialog = new MediaSourceDialog(currentFragment.getContext(), 1.0F, Gravity.BOTTOM);
                    dialog.init();
                    dialog.getItemClickListener(new MediaSourceDialog.MediaSourceListener() {
                        @Override
                        public void onRecord() {
                            startSightRecord(currentFragment);
                        }

                        @Override
                        public void onAlbum() {
                            // the picker answers the fragment, which hands the result back to this plugin
                            ((ConversationFragmentEx) currentFragment).setAlbumPlugin(SightPlugin.this);
                            // Opens a video-only gallery limited to one item, with the camera
                            // entry shown, compression on and cropping off. The result comes back
                            // under PictureConfig.CHOOSE_REQUEST.
                            PictureSelector.create(currentFragment)
                                    .openGallery(PictureMimeType.ofVideo())
                                    .maxSelectNum(1)
                                    .selectionMode(PictureConfig.SINGLE)
                                    .isCamera(true)
                                    .compress(true)
                                    .enableCrop(false)
                                    .forResult(PictureConfig.CHOOSE_REQUEST);
                        }
                    });
                    dialog.show();

                } else {
                    // Without all four permissions a request is made with code 0xFF. A grant then
                    // goes straight to the recorder through onRequestPermissionResult, bypassing
                    // the source dialog.
                    extension.requestPermissionForPluginResult(permissions, 0xFF, this);
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and null intents are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Code 104 is read as a recording: the file path comes from "recordSightUrl" and the
            // duration from "recordSightTime", which defaults to 0 when absent.
            if (requestCode == 104) {
                String path = data.getStringExtra("recordSightUrl");
                File fileImg = new File(path);
                // Nothing is sent if the file at the returned path does not exist.
                if (fileImg.exists()) {
                    int duration = data.getIntExtra("recordSightTime", 0);
                    SightMessage sightMsg = SightMessage.obtain(Uri.fromFile(new File(path)), duration);
                    sightMsg.setExtra(Prefs.getString("sevideo"));
                    Message message = Message.obtain(targetId, conversationType, sightMsg);
                    // Sent with a fixed push-content literal, no push data and no callback, so
                    // this send's outcome is not observed here.
                    RongIM.getInstance().sendMediaMessage(message, "[\u5c0f\u89c6\u9891]", (String) null, (IRongCallback.ISendMediaMessageCallback) null);
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Only the first selected item is used. An empty list or a null first entry sends
                // nothing.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList.size() == 0 || selectList.get(0) == null)
                    return;
                File fileImg = new File(selectList.get(0).getPath());
                if (fileImg.exists()) {
                    // The picker's duration is divided by 1000 and truncated to an int, so a
                    // duration of 12800 becomes 12.
                    int duration = (int) (selectList.get(0).getDuration() / 1000);
                    SightMessage sightMsg = SightMessage.obtain(Uri.fromFile(fileImg), duration);
                    sightMsg.setExtra(Prefs.getString("sevideo"));
                    // Like the recording branch, this branch uses the stored conversation type.
                    Message message = Message.obtain(targetId, conversationType, sightMsg);
                    // This send logs success and errors through LogUtil, while attach, cancel and
                    // progress events are ignored.
                    RongIM.getInstance().sendMediaMessage(message, "[\u5c0f\u89c6\u9891]", (String) null, new IRongCallback.ISendMediaMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            LogUtil.log("sight onSuccess");
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode code) {
                            LogUtil.log("sight message " + message);
                            LogUtil.log("sight onError " + code);
                        }

                        @Override
                        public void onCanceled(Message message) {

                        }

                        @Override
                        public void onProgress(Message message, int progress) {

                        }
                    });

                }
            }
        }

    }

    /**
     * Builds the recorder intent from the fields saved in onClick, so conversationType must
     * already be set. The recording directory is created only when write permission to external
     * storage is granted.
     */
    private void startSightRecord(Fragment currentFragment) {
        File sightDestination = null;

        if (ContextCompat.checkSelfPermission(currentFragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            sightDestination = new File(Environment.getExternalStorageDirectory(), "RongCloud/Media");
            // mkdirs also creates any missing parent directories, and returns false when the
            // directory already exists.
            sightDestination.mkdirs();
        }

        Intent intent = new Intent(currentFragment.getActivity(), SightRecordActivity.class);
        // The conversation type is passed as its integer value, and the target id as a string.
        intent.putExtra("conversationType", conversationType.getValue());
        intent.putExtra("targetId", targetId);
        intent.putExtra("recordSightDir", sightDestination.getAbsolutePath());
        int maxRecordDuration;
        // The maximum duration comes from the rc_sight_max_record_duration integer resource,
        // falling back to 10 when that resource cannot be found.
        try {
            maxRecordDuration = currentFragment.getActivity().getResources().getInteger(R.integer.rc_sight_max_record_duration);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            maxRecordDuration = 10;
        }
        intent.putExtra("maxRecordDuration", maxRecordDuration);
        currentFragment.getActivity().startActivity(intent);

    }

    @Override
    public String obtainTitle(Context context) {
        return "";
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // As in the image plugin, the permissions are rechecked directly. When they are granted,
        // the recorder opens at once instead of the source dialog.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), permissions)) {
            startSightRecord(fragment);
        } else {
            rongExtension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), permissions, grantResults));
        }
        // Returns true to report that the permission result was handled here.
        return true;
    }

}
