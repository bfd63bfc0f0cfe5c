/*
 * Runs the phone-and-password login screen, which also offers QQ, Weibo and WeChat sign-in and
 * takes one background location fix. On creation it asks for fine-location permission, starts a
 * single AMap fix once that is granted, wires the views and refills the phone and password saved
 * in Prefs. Password login is checked locally and then handed to LoginPresenter.login. Social
 * login goes through UMShareAPI, whose result reaches authListener once onActivityResult forwards
 * it, and then LoginPresenter.loginThirdParty. Answers arrive through the BindPhoneView callbacks:
 * onIdle routes onward and showMessage reports errors, and both close the loading dialog opened
 * before the request.
 */
package com.syrevan.xianka.ui.enter.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.presenter.LoginPresenter;
import com.syrevan.xianka.ui.enter.view.BindPhoneView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BindPhoneView {


    private EditText etPhone;//手机号
    private ImageView ivPhone;//清除
    private EditText etPassword;//密码
    private ImageView ivPasswordSwitch;//密码显示开关
    private TextView tvFindPwd;//找回密码
    private TextView btLogin;//登录
    private TextView btRegister;//注册
    private ImageView ivQQ;
    private ImageView ivWeibo;
    private ImageView ivWechat;
    /**
     * Starts false, so the first tap on the eye icon switches the password to visible text, and
     * each later tap flips it back.
     */
    private boolean isHideFirst = false;//密码显示开关
    private UMShareAPI mShareAPI;
    /**
     * Filled in initViews from AppUtils.getUniqueId and sent with each of the three third-party
     * login calls.
     */
    private String device_id;//设备编号

    /**
     * Created on the first startLocation call and reused afterwards; onDestroy destroys it and
     * sets it back to null.
     */
    private AMapLocationClient locationClient = null;

    /**
     * Delegates to createLoginPresenter, so the presenter is a LoginPresenter, which the click and
     * auth handlers cast to.
     */
    @Override
    protected Presenter createPresenter() {
        return createLoginPresenter();
    }

    /**
     * 跳转页面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK lets a Context that is not an activity launch this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 定位结果回调，保存城市和经纬度
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result saves nothing; otherwise the city and the coordinates are stored
            // independently, so either can be written without the other.
            if (aMapLocation != null) {
                String city = aMapLocation.getCity();
                if (!AppUtils.isEmptyString(city)) {
                    Prefs.putString("city", city);
                }
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                // Coordinates are saved only when both are non-zero, as "longitude,latitude":
                // longitude 120.5 and latitude 30.2 become "120.5,30.2", while a fix with latitude
                // 0 writes nothing and keeps the earlier value.
                if (latitude != 0 && longitude != 0) {
                    Prefs.putString("location", longitude + "," + latitude);
                }
            }
        }
    };


    @Override
    protected void initView() {
        // Location needs only ACCESS_FINE_LOCATION; the view setup below runs whether or not it is
        // granted yet.
        String[] array = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };


        if (PermissionCheckUtil.checkPermissions(this, array)) {
            startLocation();
        } else {
            // Request code 100 + 1 = 101; onRequestPermissionsResult matches the same expression
            // to start locating after the user answers.
            PermissionCheckUtil.requestPermissions(this, array, 100 + 1);
        }
        // initViews has to run before setValue, which writes into the EditTexts that initViews
        // looks up.
        initViews();
        setValue();


    }

    /**
     * 开启单次定位
     */
    private void startLocation() {
        //初始化client
        if (locationClient == null) {
            // Uses the application context, so the client keeps no reference to this activity;
            // options and listener are set again on every call.
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        AMapLocationClientOption clientOption = new AMapLocationClientOption();//初始化option
        clientOption.setOnceLocation(true);//定位一次
        // The address data is what lets getCity in locationListener return a city; without it only
        // the coordinates would be saved.
        clientOption.setNeedAddress(true);//返回详细定位信息
        clientOption.setLocationCacheEnable(false);//不启用缓存
        locationClient.setLocationOption(clientOption);
        // The listener is attached before startLocation so the single result has somewhere to go.
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();//启动定位
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission state again through checkPermissions instead of reading
        // grantResults; after a denial the screen still works, only without a saved location.
        if (requestCode == 100 + 1 && PermissionCheckUtil.checkPermissions(this, permissions)) {
            startLocation();
        }
    }

    private void initViews() {
        // device_id and mShareAPI are set here, before any click handler can use them.
        device_id = AppUtils.getUniqueId(this);
        mShareAPI = UMShareAPI.get(this);
        etPhone = findViewById(R.id.et_login_phone);
        ivPhone = findViewById(R.id.iv_login_clear);
        etPassword = findViewById(R.id.et_login_password);
        ivPasswordSwitch = findViewById(R.id.iv_login_see);
        tvFindPwd = findViewById(R.id.tv_findpassword);
        btLogin = findViewById(R.id.bt_login);
        btRegister = findViewById(R.id.bt_rigster);
        ivQQ = findViewById(R.id.iv_login_qq);
        ivWeibo = findViewById(R.id.iv_login_weibo);
        ivWechat = findViewById(R.id.iv_login_wechat);


        ivPhone.setOnClickListener(this);
        ivPasswordSwitch.setOnClickListener(this);
        tvFindPwd.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        ivQQ.setOnClickListener(this);
        ivWeibo.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        btRegister.setOnClickListener(this);

        // Shows the clear icon while the field has any text, and shows a toast on every edit that
        // leaves it longer than 11 characters; the extra characters are not removed, and the login
        // check rejects them.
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
                } else ivPhone.setVisibility(View.GONE);

                if (trim.length() > 11) {

                    ToastUtil.showToast(LoginActivity.this, "请检查手机号");
                }
            }
        });
        // Shows a toast on each edit while the password is over 16 characters, matching the 6-16
        // range enforced at login; the text itself is kept.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = etPassword.getText().toString();
                if (trim.length() > 16) {
                    ToastUtil.showToast(LoginActivity.this, "密码过长");
                }
            }
        });
    }

    private void setValue() {
        // Refills the last saved credentials; the password is held Base64-encoded in Prefs and
        // decoded here with the platform default charset.
        String phone = Prefs.getString("login_phone", "");
        String psd = Prefs.getString("login_password", "");

        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(psd)) {
            String pwd = new String(CryptoUtils.base64Decode(psd));
            etPassword.setText(pwd);
        }

        // A true kickedByOtherClient extra in the launching Intent shows a one-button notice built
        // from the other_devices layout.
        boolean kickedByOtherClient = getIntent().getBooleanExtra("kickedByOtherClient", false);
        if (kickedByOtherClient) {
            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
            // show() comes first because the dialog installs its own content while being shown, so
            // a layout set earlier would be replaced.
            alertDialog.show();
            final Window window = alertDialog.getWindow();
            window.setContentView(R.layout.other_devices);
            TextView tvOk = window.findViewById(R.id.ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only the notice; the user stays on the login form.
                    alertDialog.cancel();
                }
            });
        }
    }

    /**
     * Protected factory behind createPresenter.
     */
    protected LoginPresenter createLoginPresenter() {
        return new LoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_clear:
                etPhone.setText("");
                break;
            case R.id.iv_login_see:
                // A true isHideFirst means the password is currently shown, so this branch masks
                // it again.
                if (isHideFirst) {
                    ivPasswordSwitch.setImageResource(R.drawable.login_close);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    ivPasswordSwitch.setImageResource(R.drawable.login_open);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                }
                isHideFirst = !isHideFirst;
                break;

            //忘记密码
            case R.id.tv_findpassword:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;

            //登录
            case R.id.bt_login:
                // Both fields are trimmed, then checked in order until the first failure: empty
                // phone, empty password, phone not exactly 11 characters, password outside 6-16. A
                // 5-character password is rejected, 16 passes and 17 is rejected.
                String phone = etPhone.getText().toString().trim();
                String psd = etPassword.getText().toString().trim();
                if (AppUtils.isEmptyString(phone)) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (AppUtils.isEmptyString(psd)) {
                    ToastUtil.showToast(this, "请输入密码");

                } else if (phone.length() != 11) {
                    ToastUtil.showToast(this, "请输入正确手机号");


                } else if (psd.length() < 6 || psd.length() > 16) {
                    ToastUtil.showToast(this, "请输入正确密码");
                } else {
                    // The loading dialog opened here is closed by onIdle or showMessage.
                    LoadingDialog.showLoading(this);
                    ((LoginPresenter) presenter).login(phone, psd);

                }
                break;

            //注册
            case R.id.bt_rigster:
                // finish() removes the login screen; RegisterActivity's back button brings it back
                // through start.
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;

            //QQ
            case R.id.iv_login_qq:
                // Each social button checks that the platform client is installed before asking
                // UMShareAPI for the user's profile; the Weibo and WeChat cases follow the same
                // pattern, and authListener handles the outcome.
                if (AppUtils.isPackageInstalled(LoginActivity.this, "com.tencent.mobileqq")) {
                    mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                } else {
                    ToastUtil.showToast(this, "您还没有安装QQ");
                }

                break;

            //微博
            case R.id.iv_login_weibo:
                if (AppUtils.isPackageInstalled(LoginActivity.this, "com.sina.weibo")) {
                    mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);

                } else {
                    ToastUtil.showToast(this, "您还没有安装新浪微博");
                }

                break;

            //微信
            case R.id.iv_login_wechat:
                if (AppUtils.isPackageInstalled(LoginActivity.this, "com.tencent.mm")) {
                    mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    ToastUtil.showToast(this, "您还没有安装微信");
                }

                break;
        }
    }


    /**
     * Receives the outcome of the getPlatformInfo calls; onStart opens the loading dialog. Error,
     * cancel and missing-data outcomes close it, while a successful call leaves it open for the
     * presenter callbacks.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LoadingDialog.showLoading(LoginActivity.this);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data == null) {
                LoadingDialog.dismissLoading(LoginActivity.this);
                ToastUtil.showToast(LoginActivity.this, "授权有误");
                return;
            }
            // Weibo returns its user id under "id", while QQ and WeChat use "openid". The id is
            // required, but gender and name are passed on even when null.
            if (platform == SHARE_MEDIA.SINA) {
                String uid = data.get("id");
                String gender = data.get("gender");
                String name = data.get("name");
                if (uid == null) {
                    LoadingDialog.dismissLoading(LoginActivity.this);
                    ToastUtil.showToast(LoginActivity.this, "授权有误");
                    return;
                }
                ((LoginPresenter) presenter).loginThirdParty(device_id, uid, "sina", gender, name);
            } else {
                String openid = data.get("openid");
                String gender = data.get("gender");
                String name = data.get("name");
                if (openid == null) {
                    LoadingDialog.dismissLoading(LoginActivity.this);
                    ToastUtil.showToast(LoginActivity.this, "授权有误");
                    return;
                }
                // Tags sent with the id are "sina", "qq" and "weixin".
                if (platform == SHARE_MEDIA.QQ) {
                    ((LoginPresenter) presenter).loginThirdParty(device_id, openid, "qq", gender, name);
                }
                if (platform == SHARE_MEDIA.WEIXIN) {
                    ((LoginPresenter) presenter).loginThirdParty(device_id, openid, "weixin", gender, name);
                }
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LoadingDialog.dismissLoading(LoginActivity.this);
            // Shows the SDK's error message after the prefix.
            ToastUtil.showToast(LoginActivity.this, "失败：" + t.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadingDialog.dismissLoading(LoginActivity.this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng SDK so it can finish an authorization started in another
        // app and call authListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open, releases the share API and destroys the location client
        // before the base class tears down.
        LoadingDialog.dismissLoading(this);
        mShareAPI.release();
        if (locationClient != null) {
            locationClient.onDestroy();//销毁定位客户端。
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onIdle() {
        LoadingDialog.dismissLoading(this);
        // An isfull value of "0" sends the user to CompleteActivity; any other value goes to
        // MainActivity. Either way this screen finishes.
        if (Prefs.getString("isfull").equals("0")) {
            startActivity(new Intent(this, CompleteActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();


    }

    /**
     * Left empty: this screen never requests a verification code.
     */
    @Override
    public void onCodeSent() {

    }

    @Override
    public void showMessage(String message) {
        // Closing the dialog first lets the user retry after a failed login.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, message);
    }


    /**
     * Left empty: nothing on this screen binds a phone.
     */
    @Override
    public void onBindSuccess() {

    }
}
