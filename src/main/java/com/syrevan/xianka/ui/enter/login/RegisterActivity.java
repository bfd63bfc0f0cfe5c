/*
 * Runs the registration screen: the user enters an 11-character phone, requests a verification
 * code, sets a password and keeps the agreement box ticked before submitting. Get-code calls
 * LoginPresenter.checkAccount with "regcode", and when onCodeSent runs the label is swapped for a
 * one-minute CountdownView that swaps back when it ends. Submitting validates the fields and calls
 * loginWithCode, after which onIdle routes to CompleteActivity or MainActivity just as the login
 * screen does. The agreement line is built as HTML links to pages on the stored host and turned
 * into clickable spans that open WebActivity in the app.
 */
package com.syrevan.xianka.ui.enter.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.enter.presenter.LoginPresenter;
import com.syrevan.xianka.ui.enter.view.BindPhoneView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, BindPhoneView {

    private ImageView ivBack;
    private EditText etPhone;//手机号
    private ImageView ivPhone;//清除手机号
    private EditText etVerifyCode;//验证码
    private TextView tvCode;//获取验证码
    private CountdownView countdown;
    private EditText etPassword;//输入密码
    private ImageView ivPwd;//密码隐藏切换
    private TextView btRid; //提交注册
    private ImageView ivAgree;//同意条目
    /**
     * Starts true, so the agreement counts as accepted until the tick is tapped; each tap flips it
     * along with the tick icon and the submit button background.
     */
    private boolean isAgreen = true;//是否同意协议条目

    private TextView tvSign;//同意注册协议

    private ImageView ivQQ;//qq
    private ImageView ivWeb;//微博
    private ImageView ivWechat;//微信

    /**
     * Sent with both checkAccount and loginWithCode.
     */
    private String device_id;//设备编号


    @Override
    protected Presenter createPresenter() {
        return createLoginPresenter();
    }

    @Override
    protected void initView() {
        initViews();
    }

    private void initViews() {
        device_id = AppUtils.getUniqueId(this);

        ivBack = findViewById(R.id.iv_back);

        etPhone = findViewById(R.id.et_rigster_phone);
        ivPhone = findViewById(R.id.iv_rigster_clear);
        etVerifyCode = findViewById(R.id.et_rigster_code);
        tvCode = findViewById(R.id.tv_get_code);
        countdown = findViewById(R.id.countdown);
        etPassword = findViewById(R.id.et_rigster_password);
        ivPwd = findViewById(R.id.iv_rigster_see);
        btRid = findViewById(R.id.bt_rigster);
        ivAgree = findViewById(R.id.iv_agree);//同意条目
        tvSign = findViewById(R.id.tv_rigster_tip);//文字处理


        ivQQ = findViewById(R.id.iv_login_qq);
        ivWeb = findViewById(R.id.iv_login_weibo);
        ivWechat = findViewById(R.id.iv_login_wechat);

        ivBack.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        ivPwd.setOnClickListener(this);
        btRid.setOnClickListener(this);
        ivAgree.setOnClickListener(this);

        // Captured before the watcher is added, so the label can go back to its layout colors
        // whenever the phone is not 11 characters.
        final ColorStateList defaultCodeColors = tvCode.getTextColors();
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = etPhone.getText().toString();
                if (trim.length() > 0) {
                    ivPhone.setVisibility(View.VISIBLE);
                } else {
                    ivPhone.setVisibility(View.GONE);
                }
                // Exactly 11 characters highlights the get-code label with colorAccent, while 10
                // or 12 restores the saved colors. The label stays clickable either way, because
                // the length is checked again on tap.
                if (trim.length() == 11) {
                    tvCode.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tvCode.setTextColor(defaultCodeColors);
                }
            }
        });

        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Runs when the one-minute countdown started in onCodeSent ends, bringing the
                // get-code label back so a new code can be requested.
                tvCode.setVisibility(View.VISIBLE);
                countdown.setVisibility(View.GONE);

            }
        });

        // The host comes from Prefs "host", falling back to RetrofitClient.baseUrl, and is joined
        // to the path with no separator, so it needs a trailing slash. The "privacyxy" segment is
        // what buildClickableText uses to pick the page title.
        String privacyUrl = "注册前请阅读" + "<a href='" + Prefs.getString("host", RetrofitClient.baseUrl) + "registexy/" + MyApplication.appName + "/" + "'>《用户注册协议》</a>" + "和" + "<a href='" + Prefs.getString("host", RetrofitClient.baseUrl) + "privacyxy/" + MyApplication.appName + "/" + "'>《用户隐私政策》</a>";

        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick;
        // setLinkTextColor supplies the red that ClickableSpan draws with.
        tvSign.setMovementMethod(LinkMovementMethod.getInstance());
        tvSign.setText(buildClickableText(this, privacyUrl));
        tvSign.setLinkTextColor(getResources().getColor(R.color.red));
    }


    /**
     * Turns HTML anchor text into a builder where each link runs in-app code instead of opening a
     * browser. Empty input comes back as a plain builder, and if Html.fromHtml does not yield a
     * SpannableStringBuilder, the raw text is returned with its tags and no links.
     */
    public SpannableStringBuilder buildClickableText(final Context context, String originText) {
        if (TextUtils.isEmpty(originText)) return new SpannableStringBuilder(originText);
        Spanned text = Html.fromHtml(originText);//将超链接标签替换为URLSpan超链接
        if (text instanceof SpannableStringBuilder) {
            SpannableStringBuilder ssb = (SpannableStringBuilder) text;
            URLSpan[] spans = ssb.getSpans(0, text.length(), URLSpan.class);//获取URLSpan超链接
            if (null != spans && spans.length != 0) {
                for (URLSpan span : spans) {
                    // The range is read before the span is removed, because getSpanStart returns
                    // -1 once a span is gone.
                    int start = ssb.getSpanStart(span);
                    int end = ssb.getSpanEnd(span);
                    if (span instanceof URLSpan) {
                        final String url = ((URLSpan) span).getURL();
                        ssb.removeSpan(span);
                        // 用自定义点击替换超链接，在应用内打开协议页
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Any URL containing "privacyxy" opens with the privacy title;
                                // every other link gets the registration-agreement title.
                                if (url.contains("privacyxy")) {
                                    WebActivity.start(context, url, "用户隐私政策");
                                } else {
                                    WebActivity.start(context, url, "用户注册协议");
                                }
                            }
                        };
                        // Covers the same range as the removed URLSpan; INCLUSIVE_EXCLUSIVE
                        // extends the span to text inserted at its start but not at its end.
                        ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    }
                }
            }
            return ssb;
        } else {
            return new SpannableStringBuilder(originText);
        }
    }

    protected LoginPresenter createLoginPresenter() {
        return new LoginPresenter();
    }

    /**
     * Same toggle as the login screen: false at start, so the first tap shows the password as
     * plain text.
     */
    private boolean isHidden = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Relaunches LoginActivity, which finishes itself when it opens this screen, and
                // then closes this one.
                LoginActivity.start(this);
                finish();
                break;
            case R.id.iv_rigster_clear:
                etPhone.setText("");
                break;

            case R.id.tv_get_code:
                String phone = etPhone.getText().toString().trim();
                // Only the length is checked: 11 characters after trimming, otherwise a toast and
                // no request.
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请检查手机号");
                    return;
                }
                ((LoginPresenter) presenter).checkAccount("regcode", phone, device_id);
                break;

            case R.id.iv_rigster_see:
                if (isHidden) {
                    ivPwd.setImageResource(R.drawable.login_close);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    ivPwd.setImageResource(R.drawable.login_open);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }
                isHidden = !isHidden;
                break;


            case R.id.bt_rigster:
                // The agreement is checked before any field. After that: empty phone, empty code,
                // empty password, phone length not 11, then password outside 6-16.
                if (!isAgreen) {
                    ToastUtil.showToast(this, "您还没有同意注册协议和隐私政策");
                } else {
                    String trim_phone = etPhone.getText().toString().trim();
                    String trim_code = etVerifyCode.getText().toString().trim();
                    String trim_pwd = etPassword.getText().toString().trim();
                    if (AppUtils.isEmptyString(trim_phone)) {
                        ToastUtil.showToast(this, "请输入手机号");
                    } else if (AppUtils.isEmptyString(trim_code)) {
                        ToastUtil.showToast(this, "请输入验证码");

                    } else if (AppUtils.isEmptyString(trim_pwd)) {
                        ToastUtil.showToast(this, "请输入密码");

                    } else if (trim_phone.length() != 11) {
                        ToastUtil.showToast(this, "请输入正确手机号");


                    } else if (trim_pwd.length() < 6 || trim_pwd.length() > 16) {
                        ToastUtil.showToast(this, "请输入正确密码");
                    } else {
                        ((LoginPresenter) presenter).loginWithCode(device_id, trim_phone, trim_pwd, trim_code);
                        // Arguments go as device id, phone, password, code. No loading dialog is
                        // opened here, so showMessage only needs to show a toast.
                        hideKeyboard();
                    }
                }
                break;

            case R.id.iv_agree://同意注册条目
                isAgreen = !isAgreen;

                // Tick and button background follow the new value; the button stays clickable, and
                // the check on submit reports the missing consent.
                if (isAgreen) {
                    ivAgree.setImageResource(R.drawable.content_ic_tick_s);
                    btRid.setBackgroundResource(R.drawable.login_btn);

                } else {
                    ivAgree.setImageResource(R.drawable.content_ic_tick);
                    btRid.setBackgroundResource(R.drawable.register_btn);

                }
                break;

        }
    }

    private void hideKeyboard() {
        // Any view in this window gives a usable token, and etPhone is used here; the manager can
        // be null, so it is checked first.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBindSuccess() {

    }

    @Override
    public void onIdle() {
        // An isfull value of "0" goes to CompleteActivity and any other value to MainActivity,
        // then this screen finishes.
        if (Prefs.getString("isfull").equals("0")) {
            startActivity(new Intent(this, CompleteActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onCodeSent() {
        ToastUtil.showToast(this, "获取成功");
        tvCode.setVisibility(View.GONE);
        countdown.setVisibility(View.VISIBLE);
        // DateUtils.MINUTE_IN_MILLIS is 60000 ms, so the label stays hidden for one minute until
        // the end listener set in initViews restores it.
        countdown.start(DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    public void showMessage(String message) {
        // Only shows a toast; the form keeps what was entered so the user can correct it.
        ToastUtil.showToast(this, message);
    }


}
