/*
 * Shows a gift image loaded from a URL and closes itself two seconds after being shown. show posts
 * a delayed message with what 1 to the handler, and handleMessage dismisses the dialog if it is
 * still visible. dismiss clears every pending message, so a manual close leaves no timer running.
 */
package com.syrevan.xianka.util.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

import io.rong.imageloader.core.ImageLoader;

/**
 * 礼物展示dialog，显示2秒后自动关闭
 */
public class GiftDialog extends BaseDialog {


    private View rootView;
    private String imageUrl;
    private ImageView giftImage;


    /**
     * The handler is bound to the looper of the thread that builds the dialog. Message 1 is the
     * only one acted on, and only while the dialog is showing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
            }
        }
    };


    public GiftDialog(Context context, float widthScale, int gravity, String imageUrl) {
        super(context, widthScale, gravity);
        this.imageUrl = imageUrl;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_show_gift, null);
        setContentView(rootView);
        giftImage = rootView.findViewById(R.id.iv_gift);

        // The image is loaded by the ImageLoader singleton with the application's shared display
        // options, so it may appear after the dialog is already visible.
        ImageLoader.getInstance().displayImage(imageUrl, giftImage, MyApplication.getDisplayImageOptions());
    }



    @Override
    public void show() {
        super.show();
        // Uses a 2000 ms delay. Calling show again queues another message, and whichever fires
        // first closes the dialog.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void dismiss() {
        // A null token removes all callbacks and messages, which cancels the pending auto-close.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

}
