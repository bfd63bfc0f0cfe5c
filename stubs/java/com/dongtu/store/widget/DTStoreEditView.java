// Stand-in for the Dongtu sticker SDK's DTStoreEditView: the chat input, a plain EditText.
package com.dongtu.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DTStoreEditView extends EditText {

    public DTStoreEditView(Context context) {
        super(context);
    }

    public DTStoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTStoreEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
