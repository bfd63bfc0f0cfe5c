/*
 * Full-width dialog that shows a sample photo and hint text for one identity-card upload step,
 * chosen by a type string fixed at construction. The close icon dismisses it.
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
 * 显示身份证示例照片的dialog
 */
public class IdentitySampleDialog extends BaseDialog {

    private View rootView;
    private ImageView sampleImage;
    private TextView tipText;
    private ImageView closeButton;


    /**
     * Expected to be "1", "2" or "3". Any other value leaves the layout's default image and text.
     */
    private String type;//示例类型


    public IdentitySampleDialog(Context context, int gravity, String type) {
        // The width scale is fixed at 1.0f, so callers choose only the gravity.
        super(context, 1.0f, gravity);
        this.type = type;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sfz_sample, null);
        setContentView(rootView);
        sampleImage = rootView.findViewById(R.id.iv);
        tipText = rootView.findViewById(R.id.tv);
        closeButton = rootView.findViewById(R.id.iv_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // A String switch calls hashCode on type, so type must be non-null here.
        switch (type) {
            // "1" shows the portrait side, "2" the national-emblem side, and "3" a half-body photo
            // holding the card. The drawable numbers do not follow the type numbers; for example,
            // type 1 uses promt_identity_2.
            case "1":
                sampleImage.setImageResource(R.drawable.promt_identity_2);
                tipText.setText("请上传本人清晰的彩色身份证人像面");
                break;
            case "2":
                sampleImage.setImageResource(R.drawable.promt_identity_1);
                tipText.setText("请上传本人清晰的彩色身份证国徽面");
                break;
            case "3":
                sampleImage.setImageResource(R.drawable.promt_identity_3);
                tipText.setText("请上传本人清晰的彩色手持身份证半身照");
                break;
            default:
                break;

        }

    }
}
