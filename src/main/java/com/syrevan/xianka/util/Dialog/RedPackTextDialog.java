/*
 * Shows a text entry dialog for a red packet, with an optional title and hint. On send it trims
 * the input and either shows a toast for empty text or passes the text to TextSendListener. The
 * dialog stays open after sending.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;

public class RedPackTextDialog extends BaseDialog {

    private TextView                 titleView;
    private TextView                 hintView;
    private TextView                 sendView;
    private EditText                 inputView;
    private TextSendListener         listener;
    private View                     rootView;


    public RedPackTextDialog(Context context, float amount, int gravity) {
        super(context, amount, gravity);
        initView(context);
    }

    //初始化dialog内容
    private void initView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_redpack_text, null);
        titleView = rootView.findViewById(R.id.tv_title);//标题
        hintView = rootView.findViewById(R.id.tv_hint);//提示信息
        inputView = rootView.findViewById(R.id.edit);//输入框
        sendView = rootView.findViewById(R.id.tv_send);//发送按钮

        setContentView(rootView);

        // Input is trimmed first, so text made only of spaces counts as empty and only produces
        // the toast.
        sendView.setOnClickListener(new View.OnClickListener() {//点击发送按钮
            @Override
            public void onClick(View view) {
                String input = inputView.getText().toString().trim();
                if (AppUtils.isEmptyString(input)) {
                    ToastUtil.showToast(context,"您还没有输入内容");
                } else {
                    if (listener != null) {
                        // The dialog is not dismissed here, so the listener decides when to close
                        // it.
                        listener.onSend(input);//输入信息监听
                    }
                }
            }
        });
    }

    //更改界面标题
    public void showTitle(String text) {
        // Makes the title visible as well as setting it, so the title appears only for callers
        // that call this.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    //更改界面提示信息
    public void showHint(String text) {
        // Same pattern as showTitle, for the hint line.
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(text);
    }

    //文字输入监听
    public void setOnDialogListener(TextSendListener listener) {
        this.listener = listener;
    }

    //监听接口：点击发送后调用onSend方法
    public interface TextSendListener {
        void onSend(String text);
    }
}
