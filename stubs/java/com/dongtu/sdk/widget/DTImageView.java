// Stand-in for the Dongtu sticker SDK's DTImageView: a plain ImageView that DongtuStore.loadImageInto fills.
package com.dongtu.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DTImageView extends ImageView {

    public DTImageView(Context context) {
        super(context);
    }

    public DTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
