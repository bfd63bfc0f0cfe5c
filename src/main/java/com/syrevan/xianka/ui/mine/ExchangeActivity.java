/*
 * Withdrawal screen that reads the cached balance ("income") and offers withdrawal amounts in
 * multiples of "moneyrate", capped by that balance. The user picks an amount and fills in an
 * Alipay account, a name and a phone number. The commit handler first requires auth status "1",
 * then validates the inputs and calls WithdrawPresenter.requestWithdraw. The presenter's showError
 * callback switches to the success layout, fills it and sets RESULT_OK, while showMessage only
 * shows a toast. selectedAmount is written by the adapter listener and read by both onClick and
 * showError.
 */
package com.syrevan.xianka.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.ExchangeAdapter;
import com.syrevan.xianka.ui.mine.presenter.WithdrawPresenter;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.mine.view.OrderActionView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.wdiget.RecyclerViewScrollBar;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener, OrderActionView {

    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout formLayout;
    private TextView tvSum;
    private TextView tvTips;
    private RecyclerView recyclerView;
    private RecyclerViewScrollBar scrollBar;
    private EditText etAliAccount;
    private EditText etAliName;
    private EditText etPhone;
    private TextView tvCommit;

    private LinearLayout successLayout;
    private TextView tvSuccessMoney;
    private TextView tvSuccessChannel;
    private TextView tvSuccessAccount;

    /**
     * Stays null when the balance is below the rate, because no list is built then.
     */
    private List<String> moneyOptions;


    private CommonDialog confirmDialog;

    private float income = 0f;// 用户账户余额
    /**
     * Null until an option is tapped, so a commit without a choice is rejected.
     */
    private String selectedAmount; // 提现金额

    @Override
    protected Presenter createPresenter() {
        return createExchangePresenter();
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        formLayout = findViewById(R.id.form);
        tvSum = findViewById(R.id.tv_sum);
        tvTips = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.recyclerview);
        scrollBar = findViewById(R.id.sbar_indicator);
        etAliAccount = findViewById(R.id.et_ali_account);
        etAliName = findViewById(R.id.et_ali_name);
        etPhone = findViewById(R.id.et_phone);
        tvCommit = findViewById(R.id.tv_commit);

        successLayout = findViewById(R.id.ll_success);
        tvSuccessMoney = findViewById(R.id.tv_success_money);
        tvSuccessChannel = findViewById(R.id.tv_success_channel);
        tvSuccessAccount = findViewById(R.id.tv_success_account);

        ivBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);


        income = Prefs.getFloat("income", 0f);
        tvSum.setText(income + "");
        tvSum.setTypeface(Typeface.createFromAsset(getAssets(), "DINProBold.ttf"));

        // If no rate is cached, 50 is used.
        int moneyrate = Prefs.getInt("moneyrate", 50);

        // Below one rate unit nothing can be withdrawn: with income 30 and rate 50, the options
        // are hidden and every input and the commit button are disabled.
        if (income < moneyrate) {
            tvTips.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            scrollBar.setVisibility(View.GONE);
            etAliAccount.setEnabled(false);
            etAliName.setEnabled(false);
            etPhone.setEnabled(false);
            tvCommit.setEnabled(false);
        } else {
            tvTips.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            scrollBar.setVisibility(View.VISIBLE);
            moneyOptions = new ArrayList<>();
            // The cast applies to income before the division, so fractions are dropped: income
            // 175.8 with rate 50 gives 175 / 50 = 3 options, "50", "100" and "150".
            int max = ((int) income / moneyrate);
            for (int i = 1; i <= max; i++) {
                moneyOptions.add(moneyrate * i + "");
            }
            ExchangeAdapter exchangeAdapter = new ExchangeAdapter(moneyOptions);
            recyclerView.setAdapter(exchangeAdapter);

            // Attached after the adapter is set so the bar tracks the filled list.
            scrollBar.attachToRecyclerView(recyclerView);

            exchangeAdapter.SetOnItemClickListener(new ExchangeAdapter.ExchangeItemListener() {
                @Override
                public void onItemSelected(int position) {
                    selectedAmount = moneyOptions.get(position)+"";
                }
            });
        }
        // The screen always starts on the form, with the success layout hidden.
        formLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    protected WithdrawPresenter createExchangePresenter() {
        return new WithdrawPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Any auth value other than "1" opens the prompt. In onOk, "0" opens ID
                // verification and "2" reports that review is pending. "1" is reached only if the
                // preference changed while the dialog was open, and other values just close it.
                if (!Prefs.getString("auth").equals("1")){
                    confirmDialog = new CommonDialog(this, 1.0f, Gravity.CENTER);
                    confirmDialog.setTips("您还未认证，请优先认证！");
                    confirmDialog.setOkText("马上认证");
                    confirmDialog.setCancelText("取消");
                    confirmDialog.setListener(new CommonDialog.CommonListener() {
                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onOk() {
                            confirmDialog.dismiss();
                            switch (Prefs.getString("auth")) {
                                case "0":
                                    Intent intent = new Intent(ExchangeActivity.this, SFZActivity.class);
                                    startActivity(intent);
                                    break;
                                case "1":
                                    ToastUtil.showToast(ExchangeActivity.this, "已认证");
                                    break;
                                case "2":
                                    ToastUtil.showToast(ExchangeActivity.this, "认证中，请耐心等待审核");
                                    break;
                            }
                        }
                    });
                    confirmDialog.show();
                    return;
                }

                String aliAccount = etAliAccount.getText().toString().trim();
                String aliName = etAliName.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();

                // Checks run in order and the first empty field stops the request with its own
                // toast.
                if (AppUtils.isEmptyString(selectedAmount)) {
                    ToastUtil.showToast(this, "提现金额不能为空");
                    return;
                }
                if (AppUtils.isEmptyString(aliAccount)) {
                    ToastUtil.showToast(this, "支付宝账号不能为空");
                    return;
                }
                if (AppUtils.isEmptyString(aliName)) {
                    ToastUtil.showToast(this, "支付宝名字不能为空");
                    return;
                }
                if (AppUtils.isEmptyString(phone)) {
                    ToastUtil.showToast(this, "手机号不能为空");
                    return;
                }

                // The trimmed phone must be exactly 11 characters long.
                if (phone.length() != 11) {
                    ToastUtil.showToast(this, "无效手机号");
                    return;
                }

                ((WithdrawPresenter) presenter).requestWithdraw(selectedAmount, aliAccount, aliName, phone);
        }
    }


    @Override
    public void showError(String tips) {
        formLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        tvTitle.setText("提现成功");
        tvSuccessAccount.setText(tips);
        tvSuccessChannel.setText("支付宝");
        tvSuccessMoney.setText(selectedAmount);
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange;
    }


}
