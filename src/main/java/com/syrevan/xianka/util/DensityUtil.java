package com.syrevan.xianka.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the screen's density.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
