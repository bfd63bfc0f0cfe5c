/*
 * Pixel helpers from the current display metrics.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

public class ScreenUtils {

    public static float dp2px(Context context, float dp) {
        // Not rounded, unlike DensityUtils.dp2px: 5dp at density 1.5 stays 7.5.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
