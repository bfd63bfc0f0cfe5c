// Stand-in for the Dongtu sticker SDK's DongtuStore: the online sticker store is not reachable, so store calls do nothing; images load with Glide.
package com.dongtu.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dongtu.sdk.widget.DTImageView;
import com.dongtu.store.visible.messaging.DTStoreSendMessageListener;
import com.dongtu.store.widget.DTStoreEditView;
import com.dongtu.store.widget.DTStoreKeyboard;

public class DongtuStore {

    private DongtuStore() {
    }

    public static void load() {
    }

    public static void destroy() {
    }

    public static void setKeyboard(DTStoreKeyboard keyboard) {
    }

    public static void setEditText(DTStoreEditView editView) {
    }

    public static void setupSearchPopupAboveView(View anchor, DTStoreEditView editView) {
    }

    /**
     * Nothing is ever picked, so the listener is never called.
     */
    public static void setSendMessageListener(DTStoreSendMessageListener listener) {
    }

    public static void showDongtuPopup(Activity activity) {
    }

    /**
     * Sizes the view to width x height pixels and loads the image url into it. id is the store's
     * image id, not needed to load the url.
     */
    public static void loadImageInto(DTImageView view, String image, String id, int width, int height) {
        if (view == null) {
            return;
        }
        boolean sized = width > 0 && height > 0 && height < Integer.MAX_VALUE;
        if (sized) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
        RequestOptions options = sized ? new RequestOptions().override(width, height) : new RequestOptions();
        Glide.with(view).load(image).apply(options).into(view);
    }
}
