// Stand-in for the Dongtu sticker SDK's DTStoreKeyboard: the sticker panel, an empty view since the store is online only.
package com.dongtu.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DTStoreKeyboard extends FrameLayout {

    public DTStoreKeyboard(Context context) {
        super(context);
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideKeyboard() {
        setVisibility(View.GONE);
    }
}
