/*
 * Shows the account security screen: the user id, a phone label chosen from three Prefs keys, and
 * rows that lead to phone binding or password reset. initView fills the labels and wires the
 * clicks. onClick reads the phone label back to decide whether binding is offered.
 * onActivityResult refreshes that label from openid_phone when request 200 returns.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.enter.login.ResetPasswordActivity;
import com.syrevan.xianka.util.AppUtils;

public class SafeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView  backView;

    private TextView   idText;


    private TextView   phoneText;

    private RelativeLayout  phoneRow;

    private RelativeLayout  passwordRow;




    @Override
    protected void initView() {

        backView = this.findViewById(R.id.iv_back);
        idText = this.findViewById(R.id.tv_id);

        phoneRow = this.findViewById(R.id.rl_phone);
        phoneText = this.findViewById(R.id.tv_phone);

        passwordRow = this.findViewById(R.id.rl_password);


        backView.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);

        idText.setText(Prefs.getString("userid"));

        String openId = Prefs.getString( "login_openid");
        String openidPhone = Prefs.getString( "openid_phone");

        // Accounts without a third-party login show their login phone; otherwise the bound phone or a bind prompt
        if (AppUtils.isEmptyString(openId)) {
            phoneText.setText(Prefs.getString( "login_phone"));
        } else {
            if (AppUtils.isEmptyString(openidPhone)) {
                phoneText.setText("去绑定");
            } else {
                phoneText.setText(Prefs.getString( "openid_phone"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_phone:
                // The label text doubles as state. The row opens binding only while it still shows
                // the bind prompt, which initView sets when login_openid is non-empty and
                // openid_phone is empty; once a number is shown, the tap does nothing.
                if (phoneText.getText().equals("去绑定")) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a BindPhoneActivity already in the task
                    // instead of stacking a second copy.
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    // Request code 200 must match the check in onActivityResult.
                    startActivityForResult( intent, 200 );
                }
                break;

            case R.id.rl_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // resultCode is not consulted. The label changes only if Prefs now holds a non-empty
        // openid_phone, so a bind that stored nothing leaves the prompt in place.
        if (requestCode == 200) {
            if (!AppUtils.isEmptyString(Prefs.getString("openid_phone"))) {
                phoneText.setText(Prefs.getString("openid_phone"));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe;
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter; this screen reads Prefs directly.
        return null;
    }
}
