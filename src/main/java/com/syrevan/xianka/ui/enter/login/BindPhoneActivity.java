/*
 * Dialog-styled screen that binds a phone number to the device's unique id in two steps. The user
 * enters an 11-character number and taps get-code, which calls presenter.checkAccount with
 * "bindcode". When onCodeSent is called, the get-code label is swapped for a 60-second countdown,
 * and the label comes back when the countdown ends. Binding validates the phone and a 4-character
 * code locally, then calls presenter.bindPhone. onBindSuccess sets RESULT_OK and finishes. The
 * presenter is attached in onCreate and detached in onDestroy, so its callbacks only reach a live
 * screen.
 */
package com.syrevan.xianka.ui.enter.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.ui.enter.presenter.LoginPresenter;
import com.syrevan.xianka.ui.enter.view.BindPhoneView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener, BindPhoneView {
    private EditText phoneEdit;
    private ImageView clearIcon;
    private EditText codeEdit;
    private TextView getCodeView;
    private CountdownView countdownView;
    private TextView bindView;

    private LoginPresenter presenter;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one, and
     * NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window closes the screen, as a dialog would.
        setFinishOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_bind_phone);
        presenter = new LoginPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    protected void setupViews() {
        bindViews();
        // The original label colours are captured before the watcher recolours the label, so they
        // can be restored later.
        final ColorStateList defaultCodeColors = getCodeView.getTextColors();
        clearIcon.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        bindView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows whenever any text is present. The label turns
                // accent-coloured only at exactly 11 characters, so 10 or 12 keep the default
                // colours. This length is untrimmed, while the click handlers trim.
                String phone = phoneEdit.getText().toString();
                if (phone.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
                if (phone.length() == 11) {
                    getCodeView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    getCodeView.setTextColor(defaultCodeColors);
                }
            }
        });
        // When the countdown finishes, the views are swapped back so a new code can be requested.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                getCodeView.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
            }
        });
    }

    private void bindViews() {
        phoneEdit = findViewById(R.id.et_bind_phone);
        clearIcon = findViewById(R.id.iv_bind_clear);
        codeEdit = findViewById(R.id.et_bind_code);
        getCodeView = findViewById(R.id.tv_get_code);
        countdownView = findViewById(R.id.countdown);
        bindView = findViewById(R.id.bt_bind);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bind_clear:
                phoneEdit.setText("");
                break;
            case R.id.tv_get_code:
                // Only the trimmed length is checked: any 11 characters pass, with no digit check.
                String phone1 = phoneEdit.getText().toString().trim();
                if (phone1.length() != 11) {
                    ToastUtil.showToast(this, "请检查手机号");
                    break;
                }
                presenter.checkAccount("bindcode", phone1, AppUtils.getUniqueId(this));
                break;
            case R.id.bt_bind:
                String phone2 = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Checks run in order (empty phone, empty code, phone length 11, code length 4);
                // the first failure shows its toast and stops.
                if (AppUtils.isEmptyString(phone2)) {
                    ToastUtil.showToast(this,"请输入手机号");
                    return;
                }
                if (AppUtils.isEmptyString(code)) {
                    ToastUtil.showToast(this,"请输入验证码");
                    return;
                }
                if (phone2.length() != 11) {
                    ToastUtil.showToast(this,"请输入正确手机号");
                    return;
                }
                if (code.length() != 4) {
                    ToastUtil.showToast(this,"请输入正确验证码");
                    return;
                }
                // This is the same device id that was sent with checkAccount when the code was
                // requested.
                String uniqueId = AppUtils.getUniqueId(this);
                presenter.bindPhone(uniqueId, phone2, code);
                break;
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onBindSuccess() {
        ToastUtil.showToast(this, "绑定成功");
        // RESULT_OK tells a caller expecting a result that the bind succeeded.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCodeSent() {
        ToastUtil.showToast(this, "获取成功");
        getCodeView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        // 60 * 1000 ms gives a 60-second wait before get-code reappears.
        countdownView.start(60 * 1000);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(this, message);
    }

}
