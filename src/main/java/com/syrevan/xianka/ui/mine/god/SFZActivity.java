/*
 * Collects a real-name identity submission: the user types a name and an ID number and picks three
 * photos (front, back and a hand-held shot). Each photo comes from the PictureSelector gallery or
 * camera as a single cropped and compressed image. onClick launches the picker with request code
 * 801, 802 or 803. onActivityResult routes each result by that same code into positivePath,
 * reversePath or handHoldPath and previews it with Glide. The next button checks all five inputs
 * in order, then passes name, number and the three paths to IdentityPresenter. The StatusView
 * callbacks showError and showMessage each dismiss the loading dialog opened on submit.
 */
package com.syrevan.xianka.ui.mine.god;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.home.ClassifyMenuActivity;
import com.syrevan.xianka.ui.mine.presenter.IdentityPresenter;
import com.syrevan.xianka.ui.mine.view.StatusView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.IdentitySampleDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SFZActivity extends BaseActivity
        implements View.OnClickListener, StatusView {

    private ImageView backButton;
    private TextView tipsText;
    private EditText usernameEdit;
    private EditText numberEdit;
    private ImageView positiveImage;
    private ImageView addPositiveImage;
    private ImageView reverseImage;
    private ImageView addReverseImage;
    private ImageView handHoldImage;
    private ImageView addHandHoldImage;
    private TextView nextButton;
    private TextView sample1Text;
    private TextView sample2Text;
    private TextView sample3Text;
    private RequestOptions requestOptions; // 图片加载配置
    /**
     * Stays null until a cropped and compressed image comes back for request code 801; the next
     * button refuses to submit while it is null.
     */
    private String positivePath; // 正面图片本地路径
    /**
     * Filled only from a request code 802 result; a null value blocks submission.
     */
    private String reversePath; // 反面图片本地路径
    /**
     * Filled only from a request code 803 result; a null value blocks submission.
     */
    private String handHoldPath; // 手持身份证图片本地路径
    private IdentitySampleDialog sampleDialog; // 身份证示例弹框
    /**
     * Read from the "enter" extra written by start; only the value "god" changes what showError
     * does.
     */
    private String enterType;   // 进入信息

    /**
     * Delegates to newPresenter; the cast in the next-button branch relies on the result being an
     * IdentityPresenter.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    // 打开实名认证页面，type 为进入来源
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SFZActivity.class);
        // The key "enter" must match the one read back in initView.
        intent.putExtra("enter", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Null when the activity is launched without the extra, which is why showError null-checks
        // it before comparing.
        enterType = getIntent().getStringExtra("enter");
        backButton = findViewById(R.id.iv_back);
        tipsText = findViewById(R.id.tv_tips);
        usernameEdit = findViewById(R.id.et_username);
        numberEdit = findViewById(R.id.et_number);
        positiveImage = findViewById(R.id.iv_positive);
        addPositiveImage = findViewById(R.id.iv_add_positive);
        reverseImage = findViewById(R.id.iv_reverse);
        addReverseImage = findViewById(R.id.iv_add_reverse);
        handHoldImage = findViewById(R.id.iv_hand_hold);
        addHandHoldImage = findViewById(R.id.iv_add_hand_hold);
        nextButton = findViewById(R.id.tv_next);
        sample1Text = findViewById(R.id.tv_sample1);
        sample2Text = findViewById(R.id.tv_sample2);
        sample3Text = findViewById(R.id.tv_sample3);

        // 认证提示
        String tips = "请填写本人的实名信息、上传本人清晰的彩色身份证照片"
                + "<font color='#FF0D5A'>以及露脸手持身份证照片</font>"
                + "且与提现时提交的账户信息一致，否则将无法提现，确保证件在有效期内"
                + "，提交后不可修改哦。" + " 备注：身份证信息包括大陆、港澳台居民身份证，以及外籍人员护照。";
        // Html.fromHtml renders the font tag, so the hand-held photo requirement appears in the
        // highlighted color.
        tipsText.setText(Html.fromHtml(tips));

        // 图片加载配置
        requestOptions = new RequestOptions();
        // The default drawable shows while a chosen photo loads into its preview, and stays if
        // loading fails.
        requestOptions.placeholder(R.drawable.user_default);
        requestOptions.error(R.drawable.user_default);

        backButton.setOnClickListener(this);
        addPositiveImage.setOnClickListener(this);
        addReverseImage.setOnClickListener(this);
        addHandHoldImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sample1Text.setOnClickListener(this);
        sample2Text.setOnClickListener(this);
        sample3Text.setOnClickListener(this);

        Prefs.getString("auth").equals("2");
    }

    protected IdentityPresenter newPresenter() {
        return new IdentityPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.iv_back:
                finish();
                break;

            // 下一步
            case R.id.tv_next:
                // Checks run in a fixed order and stop at the first missing input, so one tap
                // shows at most one toast; with name, number and front photo present but no back
                // photo, the toast names the back (national-emblem) side.
                String username = usernameEdit.getText().toString().trim();
                if (AppUtils.isEmptyString(username)) {
                    ToastUtil.showToast(this, "您还没有填写姓名");
                    return;
                }
                String number = numberEdit.getText().toString().trim();
                if (AppUtils.isEmptyString(number)) {
                    ToastUtil.showToast(this, "您还没有填写身份证号码");
                    return;
                }
                if (positivePath == null) {
                    ToastUtil.showToast(this, "您还没有提交人像面");
                    return;
                }
                if (reversePath == null) {
                    ToastUtil.showToast(this, "您还没有提交国徽面");
                    return;
                }
                if (handHoldPath == null) {
                    ToastUtil.showToast(this, "您还没有提交手持身份证面");
                    return;
                }
                // The loading dialog stays up until showError, showMessage or onDestroy dismisses
                // it.
                LoadingDialog.showLoading(this);
                // The order is front, back, hand-held, and submitIdentity receives the paths in
                // that order.
                List<String> imageList = new ArrayList<>();
                imageList.add(positivePath);
                imageList.add(reversePath);
                imageList.add(handHoldPath);
                ((IdentityPresenter) presenter).submitIdentity(username, number, imageList);
                break;

            // 示例
            case R.id.tv_sample1:
                // Each sample button builds a new dialog with its own type string; the field keeps
                // only the latest one so onDestroy can close it if still showing.
                sampleDialog = new IdentitySampleDialog(this, Gravity.CENTER, "1");
                sampleDialog.show();
                break;

            case R.id.tv_sample2:
                sampleDialog = new IdentitySampleDialog(this, Gravity.CENTER, "2");
                sampleDialog.show();
                break;

            case R.id.tv_sample3:
                sampleDialog = new IdentitySampleDialog(this, Gravity.CENTER, "3");
                sampleDialog.show();
                break;

            case R.id.iv_add_positive: // 提交人像面
                // Single image from gallery or camera, cropped to a 22:13 frame and compressed at
                // quality 50; request code 801 tells onActivityResult to store it as the front
                // photo.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true) // 拍照
                        .enableCrop(true)
                        .cropCompressQuality(50)
                        .withAspectRatio(22, 13)
                        .compress(true)
                        .forResult(801);
                break;

            case R.id.iv_add_reverse: // 提交国徽面
                // Same picker settings as the front photo; request code 802 marks the result as
                // the back side.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true) // 拍照
                        .enableCrop(true)
                        .cropCompressQuality(50)
                        .withAspectRatio(22, 13)
                        .compress(true)
                        .forResult(802);
                break;

            case R.id.iv_add_hand_hold: // 提交手持面
                // Same picker settings again; request code 803 marks the result as the hand-held
                // photo.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true) // 拍照
                        .enableCrop(true)
                        .cropCompressQuality(50)
                        .withAspectRatio(22, 13)
                        .compress(true)
                        .forResult(803);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code maps to one side, and the three branches differ only in which path
        // field and image view they fill.
        switch (requestCode) {
            case 801: // 人像面
                List<LocalMedia> imgPositive = PictureSelector.obtainMultipleResult(data);
                if (imgPositive != null && imgPositive.size() > 0) {
                    // Only a first item that is both cropped and compressed is accepted, and its
                    // compressed path is what gets stored; anything else leaves the earlier path
                    // and preview unchanged.
                    if (imgPositive.get(0).isCut() && imgPositive.get(0).isCompressed()) {
                        positivePath = imgPositive.get(0).getCompressPath();
                        com.bumptech.glide.Glide.with(this)
                                .load(positivePath)
                                .apply(requestOptions)
                                .into(positiveImage);
                    }
                }
                break;

            case 802: // 国徽面
                List<LocalMedia> imgReverse = PictureSelector.obtainMultipleResult(data);
                if (imgReverse != null && imgReverse.size() > 0) {
                    if (imgReverse.get(0).isCut() && imgReverse.get(0).isCompressed()) {
                        reversePath = imgReverse.get(0).getCompressPath();
                        com.bumptech.glide.Glide.with(this)
                                .load(reversePath)
                                .apply(requestOptions)
                                .into(reverseImage);
                    }
                }
                break;

            case 803: // 手持身份证面
                List<LocalMedia> handHold = PictureSelector.obtainMultipleResult(data);
                if (handHold != null && handHold.size() > 0) {
                    if (handHold.get(0).isCut() && handHold.get(0).isCompressed()) {
                        handHoldPath = handHold.get(0).getCompressPath();
                        com.bumptech.glide.Glide.with(this)
                                .load(handHoldPath)
                                .apply(requestOptions)
                                .into(handHoldImage);
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void showError(String msg) {
        // enterType is null-checked first because the extra can be absent; after the optional jump
        // to ClassifyMenuActivity, "2" is stored under the "auth" preference and this page closes.
        LoadingDialog.dismissLoading(this);
        if (enterType != null) {
            if (enterType.equals("god")) {
                ClassifyMenuActivity.start(this, "god");
            }
        }
        Prefs.putString("auth", "2");
        finish();
    }

    @Override
    public void showMessage(String msg) {
        // Unlike showError, this leaves the page open with the typed fields and chosen photos
        // intact.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sfz;
    }

    @Override
    protected void onDestroy() {
        // sampleDialog stays null until a sample button is tapped.
        if (sampleDialog != null && sampleDialog.isShowing()) {
            sampleDialog.dismiss();
        }
        // Clears PictureSelector's cache directory once the page is being destroyed; the stored
        // paths are not read after this point.
        PictureFileUtils.deleteCacheDirFile(this);
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

}
