/*
 * Lets the buyer request a refund for an order. The order id, item icon, name, count, unit price,
 * any preset reason and an "isModify" flag all come from the launching Intent and are shown in
 * initView. Tapping the reason row asks RefundPresenter for reasons under the key "all". The
 * presenter answers through showImages, which opens a bottom picker that stores the chosen reason.
 * Submitting needs a reason, then calls refundOrderAgain or refundOrder depending on the flag. On
 * success showMessage returns RESULT_OK to the caller and closes the screen; on failure showError
 * shows a toast.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
 * 申请退款
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener, ReviewView {

    private ImageView ivBack, ivGame;
    private TextView tvGame, tvInfo, tvPrice, tvRefundReason, tvEditNum, tvCommit;
    private EditText etContent;
    private FrameLayout flRefundReason;

    private ConditionSelectorDialog reasonDialog;
    /**
     * reason starts as the "reason" extra and is replaced by whatever is picked in the dialog;
     * while it is empty, submission is blocked. orderId comes from the "orderid" extra and is
     * passed to every refund call.
     */
    private String reason, orderId;
    /**
     * Read from the "isModify" extra, defaulting to false. When true, the submit button sends
     * refundOrderAgain instead of refundOrder.
     */
    private  boolean modify;
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivGame = findViewById(R.id.iv_game);
        tvGame = findViewById(R.id.tv_game);
        tvInfo = findViewById(R.id.tv_info);
        tvPrice = findViewById(R.id.tv_price);
        flRefundReason = findViewById(R.id.fl_refund_reason);
        tvRefundReason = findViewById(R.id.tv_refund_reason);
        etContent = findViewById(R.id.et_content);
        tvEditNum = findViewById(R.id.tv_edit_num);
        tvCommit = findViewById(R.id.tv_commit);
        ivBack.setOnClickListener(this);
        flRefundReason.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter counts trimmed text, so "  ok  " shows "(2/100)". It only displays
                // the count and does not cut the input.
                String content = etContent.getText().toString().trim();
                tvEditNum.setText("(" + content.length() + "/100)");
            }
        });

        orderId = getIntent().getStringExtra("orderid");
        String icon = getIntent().getStringExtra("gameicon");
        String name = getIntent().getStringExtra("gamename");
        String count = getIntent().getStringExtra("gamecount");
        String price = getIntent().getStringExtra("gameprice");
        reason = getIntent().getStringExtra("reason");
        modify=getIntent().getBooleanExtra("isModify",false);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.user_default_circle);
        options.error(R.drawable.user_default_circle);
        options.circleCrop();
        Glide.with(this).load(icon).apply(options).into(ivGame);
        tvGame.setText(name);

        // The raw strings are joined with "*", so a price of "12.5元/局" and a count of "3" show as
        // "12.5元/局*3".
        String description = price + "*" + count;
        tvInfo.setText(description);

        // Worked example: for price "12.5元/局", split("/")[0] gives "12.5元", removing "元" leaves
        // "12.5", and the float is 12.5. With count "3" the two values go to
        // AppUtils.multiplyPrice, and "元" is appended to its result. When price is empty this
        // block is skipped and tvPrice keeps its layout text.
        if (!AppUtils.isEmptyString(price)) {
            float priceUnit = Float.parseFloat(price.split("/")[0].replace("元", ""));
            int buyNum = Integer.parseInt(count);
            tvPrice.setText(AppUtils.multiplyPrice(priceUnit, buyNum) + "元");
        }

        tvRefundReason.setText(reason);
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
                ((RefundPresenter) presenter).loadRefundReasons("all");
                break;
            case R.id.tv_commit:
                // A reason is mandatory, either preset from the Intent or picked in the dialog.
                // The description text may be empty.
                if (AppUtils.isEmptyString(reason)) {
                    ToastUtil.showToast(this, "请选择退款原因");
                    return;
                }
                String desc = etContent.getText().toString().trim();
                if(modify){
                    ((RefundPresenter)presenter).refundOrderAgain(orderId,reason,desc);
                }else {
                    ((RefundPresenter) presenter).refundOrder(orderId, reason, desc);
                }


                break;
        }
    }

    @Override
    public void showImages(String type, List<String> list) {
        // Each call builds a new picker from the supplied list and keeps it in reasonDialog so
        // onDestroy can dismiss it. ok only accepts a pick when type is "all", the key used in
        // onClick; for any other key the dialog stays open.
        reasonDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, list);
        reasonDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                reasonDialog.dismiss();
            }

            @Override
            public void ok(String item) {
                if (type.equals("all")) {
                    reason = item;
                    tvRefundReason.setText(item);
                    // Switching to text_h1 marks the row as holding a real choice rather than the
                    // placeholder look.
                    tvRefundReason.setTextColor(getResources().getColor(R.color.text_h1));
                    reasonDialog.dismiss();
                }
            }
        });
        reasonDialog.setTitleText("选择退款原因");
        reasonDialog.init();
        reasonDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible picker before the Activity is torn down, so the window is not
        // leaked.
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
        // The message text is ignored. Success simply reports RESULT_OK to the launching screen
        // and closes.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_refund;
    }
}
