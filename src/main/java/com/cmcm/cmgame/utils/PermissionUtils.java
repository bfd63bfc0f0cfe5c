/*
 * Checks the listed runtime permissions against the host app's grants through AppUtils' context.
 */
package com.cmcm.cmgame.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /** The permission the games use: storage (game saves). */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean needRequestPermission() {
        for (String permission : PERMISSIONS) {
            // True at the first permission not granted; an empty list would give false.
            if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
