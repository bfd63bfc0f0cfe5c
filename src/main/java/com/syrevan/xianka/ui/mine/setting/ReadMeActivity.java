/*
 * Shows one of two fixed agreement texts. initView reads the boolean extra "private" once, then
 * fills the title and the body from string resources, and the back icon only closes the screen.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;

/**
 * 本地协议页：extra "private" 为 true 显示隐私协议，否则显示用户协议
 */
public class ReadMeActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private TextView contentText;

    @Override
    protected Presenter createPresenter() {
        // Returns null because the screen has no presenter: every text shown comes from local
        // resources.
        return null;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra reads as false, so an intent without "private" opens the user agreement.
        if (getIntent().getBooleanExtra("private", false)) {
            titleText.setText(R.string.mine_privacy);
            contentText.setText(R.string.mine_readme_private);
        } else {
            titleText.setText(R.string.mine_user_agreement);
            contentText.setText(R.string.mine_readme_user);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_readme;
    }
}
