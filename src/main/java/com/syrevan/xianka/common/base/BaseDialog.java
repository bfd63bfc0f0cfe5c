package com.syrevan.xianka.common.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: a window widthScale times the screen width, placed by gravity.
 * Subclasses set their content in the constructor; callers then call {@link #init()}.
 */
public class BaseDialog extends Dialog {

    protected Context mContext;
    private final float widthScale;
    private final int gravity;

    public BaseDialog(Context context, float widthScale, int gravity) {
        super(context);
        this.mContext = context;
        this.widthScale = widthScale;
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Sizes and places the window once the content is set. */
    public void init() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (widthScale * getContext().getResources().getDisplayMetrics().widthPixels);
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
