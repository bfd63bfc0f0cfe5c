/*
 * Lets a merchant refuse a buyer's refund for the order given by the "orderid" extra. Tapping the
 * reason row asks RefundPresenter for reasons under the key "refund", and the list comes back
 * through showImages as a bottom picker. Submitting requires both a picked reason and a non-empty
 * trimmed explanation, then calls refundByMerchant. Success returns RESULT_OK and closes the
 * screen; errors show as toasts.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.presenter.RefundPresenter;
import com.syrevan.xianka.ui.mine.view.ReviewView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.List;

/**
 * 拒绝退款
 */
public class RefuseRefundActivity extends BaseActivity implements View.OnClickListener, ReviewView {

    private ImageView ivBack;
    private TextView tvRefundReason, tvCommit;
    private EditText etContent;
    private FrameLayout flRefundReason;

    private ConditionSelectorDialog reasonDialog;
    /**
     * reason stays null until a pick is made in the dialog; orderId comes only from the Intent.
     */
    private String reason, orderId;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        flRefundReason = findViewById(R.id.fl_refund_reason);
        tvRefundReason = findViewById(R.id.tv_refund_reason);
        etContent = findViewById(R.id.et_content);
        tvCommit = findViewById(R.id.tv_commit);
        ivBack.setOnClickListener(this);
        flRefundReason.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        orderId = getIntent().getStringExtra("orderid");
    }

    protected RefundPresenter newPresenter() {
        return new RefundPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_refund_reason:
                ((RefundPresenter) presenter).loadRefundReasons("refund");
                break;
            case R.id.tv_commit:
                // Both checks run in order, so a missing reason is reported before a missing
                // explanation. Unlike the buyer's refund screen, the explanation is mandatory
                // here.
                if (AppUtils.isEmptyString(reason)) {
                    ToastUtil.showToast(this, "请选择拒绝原因");
                    return;
                }
                String desc = etContent.getText().toString().trim();
                if (AppUtils.isEmptyString(desc)) {
                    ToastUtil.showToast(this, "请填写拒绝说明");
                    return;
                }
                ((RefundPresenter) presenter).refundByMerchant(orderId, reason, desc);
                break;
        }
    }

    @Override
    public void showImages(String type, List<String> list) {
        // A new picker is built on every reply and stored in the field, so onDestroy can dismiss
        // the latest one. A list delivered under another key leaves the dialog open on ok.
        reasonDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, list);
        reasonDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                reasonDialog.dismiss();
            }

            @Override
            public void ok(String item) {
                if (type.equals("refund")) {
                    reason = item;
                    tvRefundReason.setText(item);
                    tvRefundReason.setTextColor(getResources().getColor(R.color.text_h1));
                    reasonDialog.dismiss();
                }
            }
        });
        reasonDialog.setTitleText("选择拒绝原因");
        reasonDialog.init();
        reasonDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a visible picker before teardown to avoid a leaked window.
        if (reasonDialog != null && reasonDialog.isShowing()) {
            reasonDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showError(String e) {
        ToastUtil.showToast(this, e);
    }

    @Override
    public void showMessage(String message) {
        // The message is ignored; only RESULT_OK and closing matter to the caller.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_refuse_refund;
    }
}
