/*
 * Chat panel button for sending pictures and videos chosen in the picture picker. A tap first
 * checks stored settings: unless "set_sephoto" is true or "kucool" equals "1", a prompt dialog is
 * shown that can open the profile editor. Otherwise the tap stores the conversation type and
 * target id in fields, then opens the picker with request code 23, or first requests storage and
 * camera permissions and opens the picker from the permission callback. onActivityResult reads the
 * picker's JSON result and sends each picked path using the stored fields, so it relies on a tap
 * having passed the settings check first.
 */
package com.syrevan.xianka.message.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.util.Dialog.CommonDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.manager.SendMediaManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePlugin implements IPluginModule, IPluginRequestPermissionResultCallback {

    /**
     * Written on each tap that passes the settings check and read later by onActivityResult. Both
     * stay null until such a tap happens.
     */
    Conversation.ConversationType conversationType;
    String targetId;


    public ImagePlugin() {

    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image_selector);
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension extension) {
        // The prompt needs both conditions. A user with "kucool" equal to "1" never sees it, and
        // neither does one whose "set_sephoto" flag is true.
        if (!Prefs.getBoolean("set_sephoto", false) && !Prefs.getString("kucool").equals("1")) {
            // A centred, full-width prompt built from fixed string literals, whose cancel button
            // only closes it.
            final CommonDialog dialog = new CommonDialog(currentFragment.getContext(), 1.0F, Gravity.CENTER);
            dialog.setTitleImage(R.drawable.prompt_icon_1);
            dialog.setTips("\u8fd8\u6ca1\u8bbe\u7f6e\u5bf9\u65b9\u67e5\u770b\u79c1\u7167\u7684\u8d44\u8d39\u54e6");
            dialog.setCancelText("\u53d6\u6d88");
            dialog.setOkText("\u53bb\u8bbe\u7f6e");
            dialog.setListener(new CommonDialog.CommonListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onOk() {
                    // Ok opens the profile editor with the boolean "down" extra set, then closes
                    // the prompt.
                    Intent intent = new Intent(currentFragment.getContext(), EditPersonActivity.class);
                    intent.putExtra("down", true);
                    currentFragment.getActivity().startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Saved before the permission check so a result can still be addressed to this
            // conversation when the picker is opened later from onRequestPermissionResult.
            conversationType = extension.getConversationType();
            targetId = extension.getTargetId();
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            // With both permissions already granted, the picker opens directly with request code
            // 23.
            if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
                extension.startActivityForPluginResult(new Intent(currentFragment.getActivity(), PictureSelectorActivity.class), 23, this);
            } else {
                // Request code 0xFF (255). The extension reports the outcome through
                // onRequestPermissionResult below.
                extension.requestPermissionForPluginResult(permissions, 0xFF, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent sends nothing.
        if (data == null)
            return;
        boolean isOriginalPicture = data.getBooleanExtra("sendOrigin", false);
        // The selection arrives as a JSON object string that is parsed into a map from file path
        // to an integer type code.
        String result = data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds a
        // LinkedHashMap. Iteration then follows the order of the entries in the JSON.
        Type type = new TypeToken<LinkedHashMap<String, Integer>>() {
        }.getType();
        LinkedHashMap<String, Integer> picked = gson.fromJson(result, type);

        // value 1 is an image, value 3 is a video
        for (Map.Entry<String, Integer> entry : picked.entrySet()) {
            int fileType = entry.getValue();
            String path = entry.getKey();
            // Each picked file is sent in its own call with a one-element list, so three picked
            // images mean three sendImages calls. The stored "sephoto" preference is passed as the
            // last argument.
            if (fileType == 1) {
                SendImageManager.getInstance().sendImages(conversationType, targetId, Collections.singletonList(Uri.parse(path)), isOriginalPicture, Prefs.getString("sephoto"));
                // In private chats each image also sends a typing status naming the image message
                // type.
                if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                    RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:ImgMsg");
                }
            } else if (fileType == 3) {
                // Videos go through the media manager. Entries whose type code is neither 1 nor 3
                // are skipped.
                SendMediaManager.getInstance().sendMedia(conversationType, targetId, Collections.singletonList(Uri.parse(path)), isOriginalPicture);

                if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                    RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:SightMsg");
                }
            }

        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "";
    }

    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks the requested permissions directly rather than reading grantResults.
        // grantResults is used only to build the message listing the denied permissions.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), permissions)) {
            rongExtension.startActivityForPluginResult(new Intent(fragment.getActivity(), PictureSelectorActivity.class), 23, this);
        } else {
            rongExtension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), permissions, grantResults));
        }
        // Returns true to report that the permission result was handled here.
        return true;
    }

}
