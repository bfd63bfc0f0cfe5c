// Stand-in for the Dongtu sticker SDK's DTStoreMessageView: shows a sticker message's text in a TextView.
package com.dongtu.store.widget;

import android.content.Context;
import android.widget.TextView;

public class DTStoreMessageView extends TextView {

    /**
     * style is a text appearance style for the message text; 0 keeps the default look.
     */
    public DTStoreMessageView(Context context, int style) {
        super(context);
        if (style != 0) {
            setTextAppearance(context, style);
        }
    }

    /**
     * The sticker pictures live in the online store, so the sticker's code is shown as text.
     */
    public void showSticker(String code) {
        setText(code);
    }
}
