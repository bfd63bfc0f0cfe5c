/*
 * Lets a user reset their password by phone: a verification code is requested for an 11-character
 * phone number, then phone, code and new password are checked locally and passed to
 * LoginPresenter. The presenter answers through the BindPhoneView callbacks. onCodeSent swaps the
 * get-code text for a 60-second countdown, showMessage closes the loading dialog and shows the
 * text, and onBindSuccess closes the screen after a successful reset. initView binds the views and
 * listeners, and the phone field's watcher keeps the clear button and the get-code color in step
 * with the typed number.
 */
package com.syrevan.xianka.ui.enter.login;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.presenter.LoginPresenter;
import com.syrevan.xianka.ui.enter.view.BindPhoneView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, BindPhoneView {

    // UI references.
    private ImageView ivBack;
    private EditText phoneEdit;
    private ImageView clearPhoneButton;
    private EditText codeEdit;
    private TextView getCodeText;
    private CountdownView countdownView;
    private EditText passwordEdit;
    private ImageView seePasswordButton;
    private TextView findButton;
    /**
     * Tracks whether the password is shown as plain text; it starts false to match a masked field,
     * and onClick flips it after swapping the icon and input type.
     */
    private boolean passwordVisible = false;


    @Override
    protected Presenter createPresenter() {
        // Delegates to newPresenter so a subclass can supply its own LoginPresenter; the click
        // handlers cast the base presenter field to LoginPresenter, so any override must return
        // one.
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        bindViews();
        ivBack.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        seePasswordButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
        // Captured before any listener runs, so the watcher can restore the layout's own colors
        // once the number is no longer 11 characters long.
        final ColorStateList defaultCodeColors = getCodeText.getTextColors();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = phoneEdit.getText().toString();
                if (phone.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }

                // Only the length is checked: a 10-character number keeps the default colors, and
                // any 11 characters turn the text accent-colored. This only recolors; onClick
                // repeats the length check itself before requesting a code.
                if (phone.length() == 11) {
                    getCodeText.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    getCodeText.setTextColor(defaultCodeColors);
                }
            }
        });

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // When the countdown ends, the get-code text comes back so a new code can be
                // requested; onCodeSent is what hid it.
                getCodeText.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
            }
        });

        // Done after the watcher is attached, so prefilling a saved phone also shows the clear
        // button and recolors the get-code text; nothing is filled in when the saved value is
        // empty.
        String loginPhone = Prefs.getString("login_phone");
        if (!AppUtils.isEmptyString(loginPhone)) {
            phoneEdit.setText(loginPhone);
        }
    }

    @Override
    public void onIdle() {

    }


    private void bindViews() {
        ivBack = findViewById(R.id.iv_back);
        phoneEdit = findViewById(R.id.et_find_phone);
        clearPhoneButton = findViewById(R.id.iv_find_clear);
        codeEdit = findViewById(R.id.et_find_code);
        getCodeText = findViewById(R.id.tv_get_code);
        countdownView = findViewById(R.id.countdown);
        passwordEdit = findViewById(R.id.et_find_password);
        seePasswordButton = findViewById(R.id.iv_find_see);
        findButton = findViewById(R.id.bt_find);
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_find_clear: {
                phoneEdit.setText("");
                break;
            }
            case R.id.tv_get_code: {
                // 获取验证码
                String phone = phoneEdit.getText().toString().trim();
                // The phone is trimmed first, so surrounding spaces don't count toward the 11
                // characters. A valid number goes to checkAccount with the "findcode" type and the
                // device id, and the countdown starts only when onCodeSent is called back.
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请检查手机号");
                    return;
                }

                ((LoginPresenter) presenter).checkAccount("findcode", phone, AppUtils.getUniqueId(this));

                break;
            }
            case R.id.iv_find_see: {
                // On the first tap (flag false) the open icon and the visible-password variation
                // are set; the next tap returns to the masked variation.
                if (passwordVisible) {
                    seePasswordButton.setImageResource(R.drawable.login_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    seePasswordButton.setImageResource(R.drawable.login_open);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordVisible = !passwordVisible;
                break;
            }
            case R.id.bt_find: {
                // 重置密码
                final String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                // Emptiness checks run before length checks so each missing field gets its own
                // prompt; all values are trimmed, so an entry of only spaces counts as empty.
                if (AppUtils.isEmptyString(phone)) {
                    ToastUtil.showToast(this, "请输入手机号");
                    return;
                }

                if (AppUtils.isEmptyString(code)) {
                    ToastUtil.showToast(this, "请输入验证码");
                    return;
                }

                if (AppUtils.isEmptyString(password)) {
                    ToastUtil.showToast(this, "请输入密码");
                    return;
                }

                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入正确手机号");
                    return;
                }

                if (code.length() != 4) {
                    ToastUtil.showToast(this, "请输入正确验证码");
                    return;
                }

                // Bounds are inclusive: a trimmed password of 6 or 16 characters passes, while 5
                // or 17 is rejected.
                if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.showToast(this, "请输入正确密码");
                    return;
                }

                String deviceId = AppUtils.getUniqueId(this);

                // The loading dialog opened here is closed by showMessage or onBindSuccess,
                // whichever the presenter calls back.
                LoadingDialog.showLoading(this);
                ((LoginPresenter) presenter).resetPassword(deviceId, phone, password, code);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCodeSent() {
        // 验证码发送成功
        ToastUtil.showToast(this, "获取成功");
        getCodeText.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
        // 60 * 1000 = 60000 milliseconds, so the get-code text stays hidden for one minute until
        // the end listener restores it.
        countdownView.start(60 * 1000);
    }

    @Override
    public void showMessage(String message) {
        // Closes the loading dialog before showing the text, because a reset request that ends in
        // a message would otherwise leave it open.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, message);
    }

    @Override
    public void onBindSuccess() {
        // A successful reset arrives through this bind-phone callback; the screen closes right
        // after the toast.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, "重置密码成功，请牢记新密码");
        finish();
    }
}
