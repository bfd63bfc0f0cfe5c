/*
 * Version update prompt with a message, a go button and a close icon. setDismissable switches
 * between two modes. In forced mode, the close icon is hidden and back presses and outside taps do
 * nothing. In normal mode, all three close the dialog. The go button only calls
 * UpdateListener.onGo and leaves the dialog open.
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
 * 版本更新dialog
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener{

    private View rootView;
    private ImageView titleImage;
    private TextView messageText;
    private TextView goText;
    private ImageView closeImage;

    private UpdateListener listener;

    public interface UpdateListener {
        void onGo();
    }


    public UpdateDialog(Context context, float widthScale, int gravity) {
        super(context, widthScale, gravity);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        setContentView(rootView);
        titleImage = rootView.findViewById(R.id.iv_title);
        messageText = rootView.findViewById(R.id.tv_message);
        goText = rootView.findViewById(R.id.tv_go);
        closeImage = rootView.findViewById(R.id.iv_close);

        goText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }



    //更新是否能退出
    public void setDismissable(String dismissable) {
        // "1" selects forced mode, and any other non-null string selects normal mode. A null
        // argument throws NullPointerException because equals is called on it.
        if (dismissable.equals("1")) {//不能退出
            closeImage.setVisibility(View.GONE);
            // setCancelable(false) blocks the back key and setCanceledOnTouchOutside(false) blocks
            // outside taps, so only code can dismiss the dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            closeImage.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Go does not dismiss the dialog, so in forced mode the prompt stays up while the
            // update proceeds.
            case R.id.tv_go:
                if (listener != null) {
                    listener.onGo();
                }
                break;
            case R.id.iv_close:
                // The close icon can only be tapped in normal mode, since it is hidden in forced
                // mode.
                dismiss();
                break;
            default:
                break;
        }
    }


    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
