/*
 * Takes one permission step per call. Recording and camera permissions that are still missing are
 * requested from an Activity. When both are granted, it goes on API 23 and later to the overlay
 * settings if drawing over other apps is not yet allowed, and otherwise to the app details page.
 * start launches each settings screen, adding a new-task flag outside an Activity.
 */
package com.syrevan.xianka.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限引导：youzu://ui_power?mode=record|camera|window|auto 共用的权限请求。
 * 录音、相机权限未授予时直接申请；已授予（或无法在当前页面申请）时打开对应的系统设置页：
 * 悬浮窗未开启时打开悬浮窗设置，否则打开应用详情页（自启动等在此设置）。
 */
public class PermissionHelper {

    /**
     * Passed to requestPermissions; the Activity gets it back in its permission result callback to
     * recognise this request.
     */
    public static final int REQUEST_CODE = 102;

    // record 录音、camera 相机
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // requestPermissions needs an Activity, so any other context is sent to the app
            // details page to grant the permissions by hand.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        missing.toArray(new String[missing.size()]), REQUEST_CODE);
            } else {
                openAppSettings();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            // window 悬浮窗
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Where no screen handles the overlay intent, the details page opens instead.
            try {
                start(intent);
            } catch (ActivityNotFoundException e) {
                openAppSettings();
            }
        } else {
            // auto 自启动等其余权限
            openAppSettings();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(intent);
    }

    private void start(Intent intent) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
