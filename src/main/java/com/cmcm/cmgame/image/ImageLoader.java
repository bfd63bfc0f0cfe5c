/*
 * Static entry to the host's image loader; both methods end in the one loader that AppUtils.init
 * stored.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.utils.AppUtils;

public class ImageLoader {

    /**
     * Passes placeholder 0, an id Android never assigns to a resource.
     */
    public static void load(Context context, String url, ImageView target) {
        loadWithPlaceholder(context, url, target, 0);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView target, int placeholder) {
        // AppUtils.init must have run first; before it there is no loader to call.
        AppUtils.getImageLoader().a(context, url, target, placeholder);
    }
}
