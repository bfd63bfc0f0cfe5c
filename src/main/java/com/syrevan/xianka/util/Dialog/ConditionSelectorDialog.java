/*
 * Single-choice picker. The list from the constructor fills a wheel, the wheel's listener records
 * the string under it, and OK passes that string to the ConditionListener. The dim amount is fixed
 * at 1f instead of being a parameter. Neither button dismisses the dialog, so the listener has to
 * close it.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.wheelview.WheelView2;

import java.util.List;

/**
 * 从列表中选择一个
 */
public class ConditionSelectorDialog extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private Context context;
    private WheelView2 picker;
    private TextView cancelText, okText, titleText;

    /**
     * Stays null until the wheel reports a selection. onClick treats null as a request for the
     * first item.
     */
    private String selected;

    private List<String> items;

    private ConditionListener listener;

    public ConditionSelectorDialog(Context context, int layout_id, List<String> items){
        super(context, 1f, layout_id);
        this.items = items;
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_condition_selector, null);
        setContentView(rootView);
        picker = rootView.findViewById(R.id.picker);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        okText = rootView.findViewById(R.id.tv_ok);
        titleText = rootView.findViewById(R.id.tv_title);

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);

        picker.setItems(items);
        // Starts on index 0, matching the fallback OK uses when the wheel never reported a
        // selection.
        picker.setSeletion(0);
        picker.setOnWheelViewListener(new WheelView2.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                ConditionSelectorDialog.this.selected = item;
            }
        });
    }

    public void setTitleText(String title){
        titleText.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                if(listener != null){
                    listener.cancel();
                }
                break;
            case R.id.tv_ok:
                // Example: the user taps OK without scrolling, so selected is null and
                // items.get(0) is taken. With an empty list, or a null first element, selected
                // stays null, and a toast replaces the callback while the dialog stays open.
                if(selected == null){
                    if(items.size() > 0){
                        selected = items.get(0);
                    }

                    if(selected == null){
                        ToastUtil.showToast(context, "您还没有选择");
                        return;
                    }
                }

                if(listener != null){
                    listener.ok(selected);
                }
                break;
        }
    }

    public void setListener(ConditionListener conditionListener){
        this.listener = conditionListener;
    }

    public interface ConditionListener{
        void cancel();
        void ok(String condition);
    }
}
