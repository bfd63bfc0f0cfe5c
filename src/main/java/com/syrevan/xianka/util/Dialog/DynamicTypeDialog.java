/*
 * Asks whether a new post is pictures or video and reports the choice as a code string to the
 * listener from setListener. Every button, cancel included, closes the dialog afterwards. Cancel
 * reports nothing.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

/**
 * 选择上传动态类型
 */
public class DynamicTypeDialog extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private TextView picText, videoText, cancelText;

    private DynamicTypeListener listener;

    public DynamicTypeDialog(Context context, float dim, int layout_id){
        super(context,dim,layout_id);
        this.initView(context);
    }
    private void initView(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_dynamic_type,null);
        this.setContentView(rootView);
        picText = rootView.findViewById(R.id.tv_pic);
        videoText = rootView.findViewById(R.id.tv_video);
        cancelText = rootView.findViewById(R.id.tv_cancel);

        picText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_pic:
                if(listener != null){
                    // The picture row sends code "1" and the video row sends "2". Both close the
                    // dialog even when no listener is set.
                    listener.onTypeSelected("1");
                }
                this.dismiss();
                break;
            case R.id.tv_video:
                if(listener != null){
                    listener.onTypeSelected("2");
                }
                this.dismiss();
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    public void setListener(DynamicTypeListener listener){
        this.listener = listener;
    }

    public interface DynamicTypeListener{
        void onTypeSelected(String type);
    }
}
