/*
 * Wheel picker for choosing a postage option from a list of strings, with an optional title and
 * cancel and confirm buttons. setItems fills the wheel and sets selected to the first item. After
 * that, wheel scrolling and setSelection keep selected in step, and getSelected reads it. Neither
 * button dismisses the dialog; both only notify PickerListener, so the listener decides when to
 * close and normally reads getSelected on confirm.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.wdiget.wheelview.WheelView;

import java.util.List;

/**
 * 邮费选择器
 */
public class PostagePickerDialog extends BaseDialog implements View.OnClickListener {

    //ui
    private View rootView;
    private TextView titleText;
    private WheelView picker;
    private TextView cancelText;
    private TextView okText;

    //data
    private String selected;
    /**
     * Stays null until setItems receives a non-empty list.
     */
    private List<String> items;
    private PickerListener listener;


    public interface PickerListener {
        void onCancel();

        void onConfirm();
    }

    public PostagePickerDialog(Context context, float widthScale, int gravity) {
        super(context, widthScale, gravity);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_setpostage, null);
        setContentView(rootView);
        titleText = rootView.findViewById(R.id.tv_tips);
        picker = rootView.findViewById(R.id.picker);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        okText = rootView.findViewById(R.id.tv_ok);

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);

        // The initial wheel position is index 3, set before any items exist. selected is not
        // updated here, so it stays null until setItems is called or the wheel is scrolled.
        picker.setSeletion(3);
        picker.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Keeps selected in step with whichever item the wheel settles on.
                selected = item;
            }
        });

        // The title stays hidden until setTitle is called.
        titleText.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setItems(List<String> items) {
        // A null or empty list is ignored, which keeps the previous items and selection.
        if (items != null && items.size() > 0) {
            this.items = items;
            picker.setItems(items);
            // The selection resets to the first item on each new list.
            selected = items.get(0);
        }
    }

    public void setSelection(int index) {
        // Only the upper bound is checked, so setItems must already have been given a non-empty
        // list and index must be non-negative. For example, with 5 items, index 4 is applied and
        // index 5 is ignored.
        if (index < items.size()) {
            picker.setSeletion(index);
            selected = items.get(index);
        }
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        // Both cases only call the listener, so it must be set before either button is tapped.
        switch (v.getId()) {
            case R.id.tv_cancel:
                listener.onCancel();
                break;
            case R.id.tv_ok:
                listener.onConfirm();
                break;
            default:
                break;
        }
    }

    public void setListener(PickerListener listener) {
       this.listener = listener;
    }
}
