/*
 * Shows a report dialog with five radio buttons. A tap on any of them maps it to a reason number
 * from 1 to 5, reports it through ReportListener and closes the dialog. The listener is passed in
 * through getItemClickListener.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;

/*举报对话框*/

public class ReportDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Not read or written anywhere in this class.
     */
    private boolean        hasSelected = false;
    /**
     * Holds the last tapped reason, from 1 for rb1 to 5 for rb5; -1 would be reported only for a
     * view outside those ids.
     */
    private int            selectedReason = -1;
    private RadioButton    radio1;
    private RadioButton    radio2;
    private RadioButton    radio3;
    private RadioButton    radio4;
    private RadioButton    radio5;
    private ReportListener listener;
    private View           rootView;


    public ReportDialog(Context context, float amount, int gravity) {
        super(context, amount, gravity);
        initView(context);
    }

    public void initView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        setContentView(rootView);
        radio1 = rootView.findViewById(R.id.rb1);
        radio2 = rootView.findViewById(R.id.rb2);
        radio3 = rootView.findViewById(R.id.rb3);
        radio4 = rootView.findViewById(R.id.rb4);
        radio5 = rootView.findViewById(R.id.rb5);
        // All five buttons share this dialog's onClick, so one tap both selects a reason and
        // closes the dialog.
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radio4.setOnClickListener(this);
        radio5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb1:
                selectedReason = 1;
                break;
            case R.id.rb2:
                selectedReason = 2;
                break;
            case R.id.rb3:
                selectedReason = 3;
                break;
            case R.id.rb4:
                selectedReason = 4;
                break;
            case R.id.rb5:
                selectedReason = 5;
                break;
            default:
                break;
        }
        // getItemClickListener must be called before any button is tapped, because the listener is
        // invoked here without a null check.
        listener.onReasonSelected(selectedReason);//监听举报原因
        dismiss();
    }

    //获取举报item监听
    public void getItemClickListener(ReportListener listener) {
        this.listener = listener;
    }

    //举报监听
    public interface ReportListener {
        void onReasonSelected(int position);
    }
}
