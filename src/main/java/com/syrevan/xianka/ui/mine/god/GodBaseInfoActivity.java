/*
 * Handles the basic-info step of becoming a "god". The form is prefilled from Prefs: avatar URL,
 * nickname, sex code and intro. The user may pick and crop a new avatar through
 * UploadHeaderDialog, which first needs storage and camera permissions. They may also choose a sex
 * from a two-item picker, edit the intro and tick the service agreement. Next validates the form
 * and sends it through ProfilePresenter, uploading the image only when one was picked. On success
 * showReport routes to identity verification or to the skill category menu, depending on the
 * stored "auth" flag, and closes this screen.
 */
package com.syrevan.xianka.ui.mine.god;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.home.ClassifyMenuActivity;
import com.syrevan.xianka.ui.mine.presenter.ProfilePresenter;
import com.syrevan.xianka.ui.mine.view.ReportView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.UploadHeaderDialog;
import com.syrevan.xianka.util.log.LogUtil;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 大神入驻：基本信息
 */
public class GodBaseInfoActivity extends BaseActivity implements View.OnClickListener, ReportView {

    private ImageView ivBack;
    private TextView tvRule;

    private ImageView ivHeader;
    private EditText etNickname;
    private RelativeLayout rlSex;
    private TextView tvSex;
    private EditText etIntro;
    private TextView tvNum;

    private LinearLayout llReadme;
    private ImageView ivReadme;
    private TextView tvReadme, tvNext;

    /**
     * The dialog must still exist when onActivityResult runs, because the picker result is handed
     * back to it for cropping.
     */
    private UploadHeaderDialog imagePickerDialog;
    /**
     * Stays null until a crop succeeds. Its presence decides whether Next uploads a new avatar or
     * only updates the text fields.
     */
    private Uri imageUri;
    private RequestOptions glideOptions;

    /**
     * Passed with the permission request. onRequestPermissionsResult does not compare it and
     * reacts to any request code.
     */
    private int permissionRequestCode = 101;
    private ConditionSelectorDialog sexDialog;
    private List<String> sexOptions;
    /**
     * Holds the stored code on load and is overwritten with the code to submit on Next. It is not
     * updated when the picker changes the label; the label is read instead.
     */
    private String sex;
    /**
     * Starts false on every launch, so the agreement must be ticked each time before Next
     * proceeds.
     */
    private boolean readmeChecked = false;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvRule = findViewById(R.id.tv_rule);

        ivHeader = findViewById(R.id.iv_header);
        etNickname = findViewById(R.id.et_nickname);
        rlSex = findViewById(R.id.rl_sex);
        tvSex = findViewById(R.id.tv_sex);
        etIntro = findViewById(R.id.et_intro);
        tvNum = findViewById(R.id.tv_num);

        llReadme = findViewById(R.id.ll_readme);
        ivReadme = findViewById(R.id.iv_readme);
        tvReadme = findViewById(R.id.tv_readme);
        tvNext = findViewById(R.id.tv_next);

        ivBack.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        llReadme.setOnClickListener(this);
        tvReadme.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        glideOptions = new RequestOptions();
        glideOptions.error(R.drawable.user_default_circle);
        glideOptions.placeholder(R.drawable.user_default_circle);
        glideOptions.circleCrop();

        Glide.with(this).load(Prefs.getString("aevter")).apply(glideOptions).into(ivHeader);
        etNickname.setText(Prefs.getString("nickname"));
        sex = Prefs.getString("sex");
        // Code mapping: "1" shows 女 and any other stored value shows 男. The same mapping is
        // reversed on submit.
        if (sex.equals("1")) {
            tvSex.setText("女");
        } else {
            tvSex.setText("男");
        }

        etIntro.setText(Prefs.getString("intro"));

        sexOptions = new ArrayList<>();
        sexOptions.add("男");
        sexOptions.add("女");

        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = etIntro.getText().toString();
                // Unlike the refund screen, the untrimmed length is counted, so trailing spaces
                // count toward "n/1000". Nothing here caps the input.
                tvNum.setText(content.length() + "/1000");
            }
        });
    }

    protected ProfilePresenter newPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_rule:
                // Both the rule link and the agreement text open the same page: the host from
                // Prefs, falling back to RetrofitClient.baseUrl, with "help/" appended.
                AppUtils.openLink(this, Prefs.getString("host", RetrofitClient.baseUrl) + "help/", "");
                break;
            case R.id.iv_header:
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                // If either permission is missing, only the request is made and the tap ends. The
                // user must tap the avatar again after granting.
                if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                    PermissionCheckUtil.requestPermissions(this, permissions, permissionRequestCode);
                    return;
                }
                // A second tap while the picker is showing closes it instead of opening another.
                if (imagePickerDialog != null && imagePickerDialog.isShowing()) {
                    imagePickerDialog.dismiss();
                    return;
                }
                imagePickerDialog = new UploadHeaderDialog(this, 1.0F, Gravity.BOTTOM);
                imagePickerDialog.init();
                imagePickerDialog.setCallback(new UploadHeaderDialog.ImageCallback() {
                    @Override
                    public void onImageCropped(Uri path) {
                        if (path != null) {
                            LogUtil.log("selecturi", path.toString());
                            imageUri = path;
                            // The cropped image is loaded from the Uri's file path with the same
                            // circular options as the stored avatar, replacing the preview at
                            // once.
                            Glide.with(GodBaseInfoActivity.this).load(imageUri.getPath()).apply(glideOptions).into(ivHeader);
                        }
                    }
                });
                imagePickerDialog.show();
                break;
            case R.id.rl_sex:
                // Same toggle behaviour as the avatar picker. A new dialog is built for each open.
                if (sexDialog != null && sexDialog.isShowing()) {
                    sexDialog.dismiss();
                    return;
                }
                sexDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, sexOptions);
                sexDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
                    @Override
                    public void ok(String item) {
                        // Only the label changes here. The label text is what Next turns into the
                        // sex code.
                        tvSex.setText(item);
                        sexDialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        sexDialog.dismiss();
                    }
                });
                sexDialog.init();
                sexDialog.show();
                break;
            case R.id.ll_readme:
                // Each tap flips the flag and swaps between the ticked and unticked icons.
                readmeChecked = !readmeChecked;
                if (readmeChecked) {
                    ivReadme.setImageResource(R.drawable.content_ic_tick_s);
                } else {
                    ivReadme.setImageResource(R.drawable.content_ic_tick);
                }
                break;
            case R.id.tv_readme:
                AppUtils.openLink(this, Prefs.getString("host", RetrofitClient.baseUrl) + "help/", "");
                break;
            case R.id.tv_next:
                // Checks run in order: agreement, then nickname, then intro, with one toast for
                // the first failure. Nickname and intro are trimmed, so whitespace alone counts as
                // empty.
                if (readmeChecked) {
                    String nickname = etNickname.getText().toString().trim();
                    if (AppUtils.isEmptyString(nickname)) {
                        ToastUtil.showToast(this, "您还没有填写昵称");
                        return;
                    }
                    String intro = etIntro.getText().toString().trim();
                    if (AppUtils.isEmptyString(intro)) {
                        ToastUtil.showToast(this, "您还没有填写简介");
                        return;
                    }

                    // Reverse of the load mapping: 男 is sent as "2", anything else as "1". For
                    // example, a stored "2" shows 男 and is sent back as "2".
                    if (tvSex.getText().toString().equals("男")) {
                        sex = "2";
                    } else {
                        sex = "1";
                    }
                    if (imageUri != null) {
                        ((ProfilePresenter) presenter).uploadProfile(imageUri, nickname, sex, intro);
                    } else {
                        ((ProfilePresenter) presenter).updateProfile(nickname, sex, intro);
                    }
                } else {
                    ToastUtil.showToast(this, "您还没有同意服务协议");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only reports failure. A grant does not reopen the picker.
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, "不开启权限上传头像无法正常使用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick yields no data and is ignored before the request code is checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // result of the image picker opened by the header dialog
            case PictureConfig.CHOOSE_REQUEST:
                if (imagePickerDialog != null) {
                    // Forwards the picked image to the open dialog, which crops it and reports
                    // back through onImageCropped.
                    imagePickerDialog.onPictureResult(data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (imagePickerDialog != null && imagePickerDialog.isShowing()) {
            imagePickerDialog.dismiss();
        }
        imagePickerDialog = null;
        // Clears the picture library's cache directory together with the dialog, and dismisses any
        // loading dialog still attached to this Activity.
        PictureFileUtils.deleteCacheDirFile(GodBaseInfoActivity.this);
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

    @Override
    public void showError(String e) {
        ToastUtil.showToast(this, e);
    }

    @Override
    public void showReport(String code, String message, String data) {
        // The arguments are ignored. When "auth" is "0" the flow continues to SFZActivity;
        // otherwise it goes straight to ClassifyMenuActivity with "god". Either way this screen
        // closes.
        if (Prefs.getString("auth").equals("0")) {
            SFZActivity.start(this, "god");
        } else {
            ClassifyMenuActivity.start(this, "god");
        }
        finish();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_god_base_info;
    }
}
