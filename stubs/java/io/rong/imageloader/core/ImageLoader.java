// Stands in for RongCloud's bundled image loader (not served): hands each load to Glide.
package io.rong.imageloader.core;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Works without an init call, while the image loader throws IllegalStateException on display
     * until it is configured.
     */
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        RequestOptions request = new RequestOptions();
        if (options != null) {
            if (options.imageResOnLoading != 0) {
                request = request.placeholder(options.imageResOnLoading);
            }
            if (options.imageResForEmptyUri != 0) {
                request = request.fallback(options.imageResForEmptyUri);
            }
            if (options.imageResOnFail != 0) {
                request = request.error(options.imageResOnFail);
            }
        }
        Glide.with(imageView.getContext()).load(TextUtils.isEmpty(uri) ? null : uri).apply(request).into(imageView);
    }
}
