/*
 * Text-entry dialog with an optional title, hint and character counter. The title and counter stay
 * hidden until setTitleText or setMaxLength reveals them, and the hint stays hidden because no
 * method here shows it. A text watcher keeps the counter current, reports every change to the
 * EditListener and truncates text longer than maxLength, so the limit applies even while the
 * counter is hidden. OK hands over the current text and cancel only notifies; neither closes the
 * dialog.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;

public class EditDialog extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private TextView cancelText, okText, titleText, hintText, numberText;
    private EditText editText;

    private EditListener listener;

    /**
     * Default limit of 100 characters, enforced even when setMaxLength is never called.
     */
    private int maxLength = 100;

    public EditDialog(Context context, float dim, int layout_id){
        super(context, dim, layout_id);
        this.initView(context);
    }

    private void initView(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit,null);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        okText = rootView.findViewById(R.id.tv_ok);
        titleText = rootView.findViewById(R.id.tv_title);
        hintText = rootView.findViewById(R.id.tv_hint);
        editText = rootView.findViewById(R.id.edit);
        numberText = rootView.findViewById(R.id.edit_number);

        // Hidden before setContentView, so the dialog first appears with only the edit box and
        // buttons. The setters below make parts visible again.
        titleText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        numberText.setVisibility(View.GONE);

        this.setContentView(rootView);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText calls. Example with maxLength 100: pasting
                // to 105 characters shows "105/100" and the toast. Truncation then fires this
                // again with 100 characters, showing "100/100" and no toast. onTextChanged is
                // called on both passes whenever a listener has been set.
                String editString = editText.getText().toString();
                if(listener != null){
                    listener.onTextChanged(editString);
                }
                numberText.setText(editString.length() + "/" + maxLength);
                if(editString.length() > maxLength){
                    ToastUtil.showToast(getContext(), "已经超过最大长度了！");
                    editText.setText(editString.substring(0, maxLength));
                }
            }
        });

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    public void setTitleText(String title){
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * Resets the counter to "0/l" whatever text is already entered, and the new limit only takes
     * effect on the next edit. Example: with 30 characters entered, setMaxLength(20) shows "0/20"
     * until the next edit, which truncates the text to 20 characters.
     */
    public void setMaxLength(int l){
        numberText.setVisibility(View.VISIBLE);
        numberText.setText("0/" + l);
        this.maxLength = l;
    }

    /**
     * Goes through the text watcher, so the listener's onTextChanged fires and text longer than
     * maxLength is truncated.
     */
    public void setText(String editText){
        this.editText.setText(editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                if(listener != null){
                    listener.onCancel();
                }
                break;
            case R.id.tv_ok:
                // Sends the text as shown, which is already within maxLength because the watcher
                // truncates on each edit.
                String editString = editText.getText().toString();
                if(listener != null){
                    listener.onConfirm(editString);
                }
                break;

        }
    }

    public void setOnDialogListener(EditListener listener){
        this.listener = listener;
    }

    public interface EditListener{
        void onCancel();
        void onConfirm(String content);
        void onTextChanged(String text);
    }
}
