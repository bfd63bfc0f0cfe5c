// Stand-in for Umeng share's ContextUtil: the app's package name.
package com.umeng.socialize.utils;

import android.app.Application;
import android.os.Build;

public final class ContextUtil {

    private ContextUtil() {
    }

    /**
     * The package name, read from the process name (API 28+, where the main process is named
     * after the package); null on older systems.
     */
    public static String getPackageName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        String process = Application.getProcessName();
        if (process == null) {
            return null;
        }
        int colon = process.indexOf(':');
        return colon >= 0 ? process.substring(0, colon) : process;
    }
}
