/*
 * Lets the user choose a short-video source: record or album. Each button calls the matching
 * MediaSourceListener method and then closes the dialog. A listener must be registered through
 * getItemClickListener before either button is tapped.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

/**
 * 小视频来源选择
 */
public class MediaSourceDialog extends BaseDialog implements View.OnClickListener{

    private View rootView;
    private RadioButton recordButton;
    private RadioButton albumButton;



    /**
     * 回调接口
     */
    private MediaSourceListener listener;





    /**
     * Each callback runs before dismiss, on the thread that delivers the click, so the receiver
     * can start the next screen while the dialog is closing.
     */
    public interface MediaSourceListener {
        void onRecord();
        void onAlbum();
    }

    public MediaSourceDialog(Context context, float widthScale, int gravity) {
        super(context, widthScale, gravity);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sight, null);
        setContentView(rootView);
        recordButton = rootView.findViewById(R.id.rb_record);
        albumButton = rootView.findViewById(R.id.rb_album);

        // The dialog handles both clicks itself and dispatches on the view id in onClick.
        recordButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_record:
                listener.onRecord();
                dismiss();
                break;
            case R.id.rb_album:
                listener.onAlbum();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听器
     */
    public void getItemClickListener(MediaSourceListener listener) {
        // Stores the listener that onClick uses. A later call replaces the earlier listener.
        this.listener = listener;
    }
}
