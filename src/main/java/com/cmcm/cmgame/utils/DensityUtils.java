/*
 * Converts dp to whole pixels, and the screen width to dp, using the display density.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before the cast to round: 5dp at density 1.5 gives 7.5, then 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenWidthDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }
}
