// Stands in for RongCloud's bundled image loader (not served): the size an ImageView will show an image at.
package io.rong.imageloader.core.imageaware;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewAware {
    private final ImageView view;

    public ImageViewAware(ImageView view) {
        this.view = view;
    }

    /** The laid-out width, else the layout's fixed width, else 0. */
    public int getWidth() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return view.getWidth() > 0 ? view.getWidth() : lp != null && lp.width > 0 ? lp.width : 0;
    }

    public int getHeight() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return view.getHeight() > 0 ? view.getHeight() : lp != null && lp.height > 0 ? lp.height : 0;
    }
}
