/*
 * Generic confirm dialog with an optional title image, a message and two text buttons. The setters
 * change the inflated views after construction. Taps on either button are forwarded to the
 * CommonListener from setListener. onClick does not dismiss, so the listener is responsible for
 * closing the dialog.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

/**
 * 一般的dialog
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private ImageView titleImage;
    private TextView tipsText, cancelText, okText;
    private CommonListener listener;

    public CommonDialog(Context context, float dim, int layout_id){
        super(context, dim, layout_id);
        this.initView(context);
    }

    private void initView(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_common,null);
        this.setContentView(rootView);
        titleImage = rootView.findViewById(R.id.iv_title);
        tipsText = rootView.findViewById(R.id.tv_tips);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        okText = rootView.findViewById(R.id.tv_ok);

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    public void setTips(String tips){
        tipsText.setText(tips);
    }

    public void setTitleImage(int res){
        // A value of 0 means no image and removes the title image from the layout. Any other value
        // is used as a drawable resource id.
        if(res == 0){
            titleImage.setVisibility(View.GONE);
        }else {
            titleImage.setImageResource(res);
        }
    }

    public void setOkText(String okString){
        okText.setText(okString);
    }

    public void setCancelText(String cancelString){
        cancelText.setText(cancelString);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden cancel button takes no layout space.
     */
    public void setCancelVisible(boolean visible){
        if(visible){
            cancelText.setVisibility(View.VISIBLE);
        }else {
            cancelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // Without a listener both buttons do nothing and the dialog stays open.
                if(listener != null){
                    listener.onCancel();
                }

                break;

            case R.id.tv_ok:
                if(listener != null){
                    listener.onOk();
                }

                break;
        }
    }

    public void setListener(CommonListener listener){
        this.listener = listener;
    }

    //回调
    public interface CommonListener {
        void onCancel();
        void onOk();
    }
}
