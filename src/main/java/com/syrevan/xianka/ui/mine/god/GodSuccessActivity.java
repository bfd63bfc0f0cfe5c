/*
 * Shows the final "became a god" confirmation screen, whose only control is a back button that
 * closes it.
 */
package com.syrevan.xianka.ui.mine.god;

import android.view.View;
import android.widget.ImageView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;

/**
 * 大神入驻：恭喜成为大神
 */
public class GodSuccessActivity extends BaseActivity {

    private ImageView ivBack;

    @Override
    protected Presenter createPresenter() {
        // Nothing on this screen loads data, so no presenter is created.
        return null;
    }

    @Override
    protected void initView() {
        initBackButton();
    }

    private void initBackButton() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_god_success;
    }
}
