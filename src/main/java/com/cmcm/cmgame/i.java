package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image loader the host app hands to the SDK at init: loads url into imageView, with resId as
 * placeholder and error image.
 */
public interface i {
    void a(Context context, String url, ImageView imageView, int resId);
}
