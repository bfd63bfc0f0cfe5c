// Stand-in for JPush's JPushInterface: push is not available, so asking for its permission does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void requestPermission(Context context) {
    }
}
