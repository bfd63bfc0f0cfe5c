/*
 * Loads an image URL into an ImageView with Glide, showing the given drawable resource while it
 * loads and again if loading fails.
 */
package com.syrevan.xianka.util.ads;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cmcm.cmgame.i;

public class GlideImageLoader implements i {

    @Override
    public void a(Context context, String url, ImageView imageView, int resId) {
        RequestOptions options = new RequestOptions();
        options.placeholder(resId);
        options.error(resId);
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
