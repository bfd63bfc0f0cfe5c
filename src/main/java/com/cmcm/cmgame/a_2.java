package com.cmcm.cmgame;

import android.app.Activity;
import android.widget.Toast;

/**
 * The mini-game SDK's entry points for the Find banner's game links (challenge, welfare, lottery, more).
 * The SDK is not in the build yet, so each entry says so.
 */
public class a_2 {

    private static void notYet(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, "小游戏暂未开放", Toast.LENGTH_SHORT).show();
        }
    }

    public static void a(Activity activity, boolean fromBanner) {
        notYet(activity);
    }

    public static void b(Activity activity, boolean fromBanner) {
        notYet(activity);
    }

    public static void c(Activity activity, boolean fromBanner) {
        notYet(activity);
    }

    public static void a(Activity activity) {
        notYet(activity);
    }
}
