/*
 * Stores the caller's callback in a static field and opens this screen, which asks for
 * PermissionUtils.PERMISSIONS. When the system answers, it records that the request happened,
 * closes, and runs the callback. The callback runs whether or not anything was granted.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.cmcm.cmgame.utils.DebugUtils;
import com.cmcm.cmgame.utils.PermissionUtils;

/**
 * Asks for the games' permissions once; whatever the answer, the callback then goes on.
 */
public class PermissionRequestActivity extends Activity {
    private static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * Only one request can be pending. A second requestPermission before the answer replaces the
     * first callback, which then never runs.
     */
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onPermissionHandled();
    }

    public static void requestPermission(Context context, PermissionCallback callback, int requestCode) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to request code 1 when the extra is missing.
        ActivityCompat.requestPermissions(this, PermissionUtils.PERMISSIONS, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 1));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marked as requested regardless of the grant results, so other code can tell that the
        // prompt has already run.
        DebugUtils.putBoolean("key_permission_requested", true);
        PermissionCallback callback = pendingCallback;
        // Cleared before the call, so the callback runs at most once and is not held after the
        // screen closes.
        pendingCallback = null;
        finish();
        if (callback != null) {
            callback.onPermissionHandled();
        }
    }
}
