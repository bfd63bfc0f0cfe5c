// Stands in for RongCloud's IM SDK (not served): whether media may be used now (only a running call forbids it; there are no calls here).
package io.rong.imkit.utils;

import android.content.Context;

public class RongOperationPermissionUtils {

    public static boolean isMediaOperationPermit(Context context) {
        return true;
    }
}
