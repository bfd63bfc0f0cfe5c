/*
 * Screen for submitting an appeal or uploading proof for an order. The user writes an explanation
 * and picks up to nine images, and the text and the image paths go to AppealPresenter. initView
 * reads the order id and party flag from the intent, hands mediaList to the photo grid and sets
 * the title. Picker results arrive in onActivityResult, which refills mediaList and drops types
 * other than PNG and JPEG before refreshing the adapter. Submitting shows a loading dialog that
 * onSuccess or showError dismisses.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.mine.presenter.AppealPresenter;
import com.syrevan.xianka.ui.mine.view.AppealView;
import com.syrevan.xianka.ui.publish.adapter.PublishPhotoAdapter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppealActivity extends BaseActivity<AppealPresenter> implements View.OnClickListener, AppealView {

    private ImageView backButton;

    private TextView titleView;

    private FrameLayout refundReasonLayout;

    private TextView refundReasonView;

    private LinearLayout contentLayout;

    private EditText contentEdit;

    private TextView editNumView;

    private RecyclerView photoRecycler;

    private TextView commitView;

    /**
     * Selected media. onActivityResult refills this list in place with clear and addAll, the
     * picker gets it as its preselection, and submit reads its paths from it.
     */
    private List<LocalMedia> mediaList;
    private PublishPhotoAdapter photoAdapter;

    private String orderId;
    /**
     * Comes from the isPartyA intent extra, false when absent. It picks the title and whether the
     * reason row shows, and it is forwarded to the presenter on submit.
     */
    private boolean isPartyA;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        refundReasonLayout = findViewById(R.id.fl_refund_reason);
        refundReasonView = findViewById(R.id.tv_refund_reason);
        contentLayout = findViewById(R.id.ll_content);
        contentEdit = findViewById(R.id.et_content);
        editNumView = findViewById(R.id.tv_edit_num);
        photoRecycler = findViewById(R.id.recyclerview);
        commitView = findViewById(R.id.tv_commit);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        photoRecycler.setLayoutManager(manager);
        mediaList = new ArrayList<>();
        if (photoAdapter == null) {
            photoAdapter = new PublishPhotoAdapter(this, mediaList);
        } else {
            photoAdapter.setData(mediaList);
        }
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setListener(new PublishPhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onAddClick() {
                // Opens the image gallery with camera, 1:1 crop and compression enabled, capped at
                // nine picks, with the current list preselected. The picks come back through
                // onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(AppealActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(2)
                        .isCamera(true)
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .compress(true)
                        .selectionMedia(mediaList)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            public void onRemoveClick(LocalMedia media) {
                if (mediaList != null && mediaList.size() > 0) {
                    mediaList.remove(media);
                }
            }
        });

        orderId = getIntent().getStringExtra("orderid");
        isPartyA = getIntent().getBooleanExtra("isPartyA", false);

        // Party A sees the appeal title and the refund reason from the "reason" extra. Otherwise
        // the reason row is hidden and the title reads upload proof.
        if (isPartyA) {
            titleView.setText("申诉");
            String refundReason = getIntent().getStringExtra("reason");
            refundReasonView.setText(refundReason);
        } else {
            refundReasonLayout.setVisibility(View.GONE);
            titleView.setText("上传凭证");
        }

        backButton.setOnClickListener(this);
        commitView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, so surrounding spaces are not counted: "
                // abc " displays (3/100).
                String content = contentEdit.getText().toString().trim();
                editNumView.setText("(" + content.length() + "/100)");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // An empty result leaves the earlier selection in place, and the filter below still
            // runs on it. A non-empty result replaces the selection entirely.
            if (list.size() > 0) {
                mediaList.clear();
                mediaList.addAll(list);
            }
            // 去掉不支持的图片类型
            for (int i = 0; i < mediaList.size(); i++) {
                String type = mediaList.get(i).getPictureType();
                // Only png, jpeg and jpg in all-lower or all-upper case pass, so a mixed-case type
                // such as image/Png is removed.
                if (type.equals("image/png") || type.equals("image/PNG")
                        || type.equals("image/jpeg") || type.equals("image/JPEG")
                        || type.equals("image/jpg") || type.equals("image/JPG")) {
                    continue;
                }
                mediaList.remove(mediaList.get(i));
                ToastUtil.showToast(this, "存在暂不支持图片类型");
                // Stepping back re-checks index i, which now holds the next item. For [png, gif,
                // gif, jpeg] both gifs are removed, each with its own toast, and [png, jpeg]
                // remains.
                i--;
            }
            // The adapter is refreshed unless both the picker result and the filtered list are
            // empty.
            if (mediaList.size() > 0 || list.size() > 0) {
                photoAdapter.setData(mediaList);
            }
        }
    }

    @Override
    protected AppealPresenter createPresenter() {
        return new AppealPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_commit:
                // An explanation that is not blank is checked first, then at least one selected
                // media. Either failure shows a toast and sends nothing.
                String content = contentEdit.getText().toString().trim();
                if (AppUtils.isEmptyString(content)) {
                    ToastUtil.showToast(this, "请填写说明");
                    return;
                }
                if (mediaList == null || mediaList.size() == 0) {
                    ToastUtil.showToast(this, "请上传凭证");
                    return;
                }

                List<String> imagePaths = new ArrayList<>();
                for (LocalMedia media : mediaList) {
                    // Videos send their original path. Images send their compressed path only when
                    // both cut and compressed, so the path list can be shorter than mediaList.
                    if (PictureMimeType.isVideo(media.getPictureType())) {
                        imagePaths.add(media.getPath());
                    } else {
                        if (media.isCut() && media.isCompressed()) {
                            imagePaths.add(media.getCompressPath());
                        }
                    }
                }

                // The dialog opens before the request, and onSuccess and showError are where it is
                // dismissed.
                LoadingDialog.showLoading(this);
                presenter.submitAppeal(orderId, isPartyA, content, imagePaths);
                break;
        }
    }

    @Override
    public void onSuccess() {
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, "提交成功");
        // RESULT_OK tells the activity that started this screen that the submission went through,
        // before this screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showError(String msg) {
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appeal;
    }

}
