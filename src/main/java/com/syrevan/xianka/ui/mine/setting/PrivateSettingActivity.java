/*
 * Shows a back button and a radio group of three options, with a selection listener that branches
 * on the checked button id; no presenter or preference is involved.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;

public class PrivateSettingActivity extends BaseActivity {

    private ImageView backButton;
    private RadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;

    @Override
    protected Presenter createPresenter() {
        // No requests are made here, so the base class gets no presenter.
        return null;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        radioGroup = findViewById(R.id.rg);
        radio1 = findViewById(R.id.rb1);
        radio2 = findViewById(R.id.rb2);
        radio3 = findViewById(R.id.rb3);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Dispatches on the id of the newly checked button; an id outside the three listed
                // falls through without action.
                switch (checkedId) {
                    case R.id.rb1:
                        break;
                    case R.id.rb2:
                        break;
                    case R.id.rb3:
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_private_setting;
    }
}
