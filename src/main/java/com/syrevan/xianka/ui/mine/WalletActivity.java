/*
 * Shows the user's wallet: the account balance, the virtual balance and total income, plus the
 * income for one chosen month out of the last three. bindViews wires the views and builds the
 * month list from the current date in GMT+8. It then starts two WalletPresenter loads: the
 * balances, and the current month's records from page 0. The WalletView methods at the end put
 * results on screen, and showWallet and showWalletError also stop the refresh spinner. Every child
 * screen opens with request code 200, and onActivityResult redraws the balances from Prefs on
 * return, then refetches when the child reports RESULT_OK.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.presenter.WalletPresenter;
import com.syrevan.xianka.ui.mine.view.WalletView;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.wdiget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WalletActivity extends BaseActivity implements View.OnClickListener, WalletView {
    private ImageView backButton;
    private VerticalSwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private TextView virtualBalanceView, goVirtualView;
    private TextView accountBalanceView, goAccountView;
    private TextView titleView;
    private ImageView monthChooseButton;
    private TextView incomeView, goIncomeView, incomeSumView, exchangeView;
    /**
     * Picker entries, newest first: the current month and the two before it, written as year + 年 +
     * month + 月 with no zero padding.
     */
    private List<String> months = new ArrayList<>();
    /**
     * Kept so a second tap on the month button closes the open picker and onDestroy can dismiss
     * it.
     */
    private ConditionSelectorDialog monthDialog;

    @Override
    protected Presenter createPresenter() {
        // newPresenter is protected and returns WalletPresenter, so an override must still give a
        // WalletPresenter, which every cast of presenter in this class depends on.
        return newPresenter();
    }

    @Override
    protected void initView() {
        bindViews();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        scrollView = findViewById(R.id.scrollview);

        virtualBalanceView = findViewById(R.id.tv_virtual);
        goVirtualView = findViewById(R.id.tv_go_virtual);
        accountBalanceView = findViewById(R.id.tv_account);
        goAccountView = findViewById(R.id.tv_go_account);

        titleView = findViewById(R.id.tv_title3);
        monthChooseButton = findViewById(R.id.iv_data_choose);
        incomeView = findViewById(R.id.tv_income);
        incomeSumView = findViewById(R.id.tv_income_sum);
        goIncomeView = findViewById(R.id.tv_go_income);
        exchangeView = findViewById(R.id.tv_exchange);

        backButton.setOnClickListener(this);
        goVirtualView.setOnClickListener(this);
        goAccountView.setOnClickListener(this);
        monthChooseButton.setOnClickListener(this);
        goIncomeView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);

        Calendar mCalendar = Calendar.getInstance();// 当前日期
        // Setting the zone before reading fields makes Calendar compute year and month in GMT+8,
        // so near a month boundary the result can differ from the device's local month.
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int year = mCalendar.get(Calendar.YEAR); // 获取当前年份
        int month = mCalendar.get(Calendar.MONTH) + 1;// 获取当前月份

        titleView.setText(year + "年" + month + "月全部收益（元）");
        months.add(year + "年" + month + "月");
        // Worked cases: in January of year Y the list is Y年1月, (Y-1)年12月, (Y-1)年11月. In February
        // it is Y年2月, Y年1月, (Y-1)年12月. From March on all three stay in year Y, e.g. Y年5月, Y年4月,
        // Y年3月.
        if (month == 1) {
            months.add((year - 1) + "年12月");
            months.add((year - 1) + "年11月");
        } else if (month == 2) {
            months.add(year + "年" + (month - 1) + "月");
            months.add((year - 1) + "年12月");
        } else {
            months.add(year + "年" + (month - 1) + "月");
            months.add(year + "年" + (month - 2) + "月");
        }

        refreshLayout.setScrollUpChild(scrollView);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull reloads only the balances; the monthly income and the title keep whatever month
        // was last chosen.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WalletPresenter) presenter).loadWalletBalance();
            }
        });

        ((WalletPresenter) presenter).loadWalletBalance();
        ((WalletPresenter) presenter).loadRecords(year + "-" + month + "-01", 0);
    }

    protected WalletPresenter newPresenter() {
        return new WalletPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_data_choose:
                showMonthPicker();
                break;
            // All four child screens use request code 200, which is the only code onActivityResult
            // reacts to.
            case R.id.tv_go_account:
                Intent intent = new Intent(this, AccountActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_go_virtual:
                Intent intent1 = new Intent(this, VirtualMoneyActivity.class);
                startActivityForResult(intent1, 200);
                break;
            case R.id.tv_exchange:
                // When the stored isbind flag is "0" the user is sent to BindPhoneActivity, and
                // return skips opening ExchangeActivity.
                if (Prefs.getString("isbind").equals("0")) {  // 未绑定手机
                    BindPhoneActivity.start(this);
                    return;
                }
                Intent intent2 = new Intent(this, ExchangeActivity.class);
                startActivityForResult(intent2, 200);
                break;
            case R.id.tv_go_income:
                Intent intent3 = new Intent(this, WalletIncomeActivity.class);
                startActivityForResult(intent3, 200);
                break;
            default:
                break;
        }
    }

    // 显示月份选择框
    private void showMonthPicker() {
        // Tapping the button while the picker is showing closes it instead; otherwise a new dialog
        // is built from months on each tap.
        if (monthDialog != null && monthDialog.isShowing()) {
            monthDialog.dismiss();
            return;
        }
        monthDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, months);
        monthDialog.setTitleText("选择月份");
        monthDialog.init();
        monthDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                monthDialog.dismiss();
            }

            @Override
            public void ok(String data) {
                titleView.setText(data + "全部收益（元）");
                // Turns the picked label into the request date: Y年4月 becomes Y-4-, and with 01
                // appended Y-4-01, the same shape bindViews sends for the first load.
                String date = data.replace("年", "-").replace("月", "-");
                ((WalletPresenter) presenter).loadRecords(date + "01", 0);
                monthDialog.dismiss();
            }
        });
        monthDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Values first come from Prefs, defaulting to 0 and printed with two decimals, e.g. 12.5
        // as 12.50. Only RESULT_OK also shows the spinner and asks the presenter for fresh
        // balances.
        if (requestCode == 200) {
            // 更新账户钱包
            accountBalanceView.setText(String.format("%.2f", Prefs.getFloat("money", 0.0f)));
            // 更新虚拟钱包
            virtualBalanceView.setText(String.format("%.2f", Prefs.getFloat("rent_money", 0.0f)));
            // 更新收益
            incomeSumView.setText(String.format("%.2f", Prefs.getFloat("income", 0.0f)));

            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                ((WalletPresenter) presenter).loadWalletBalance();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The picker is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (monthDialog != null && monthDialog.isShowing()) {
            monthDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showWallet(WalletResponse response) {
        // 账户钱包  保留两位小数
        accountBalanceView.setText(String.format("%.2f", Float.valueOf(response.getBalance())));

        // 虚拟钱包  保留两位小数
        virtualBalanceView.setText(String.format("%.2f", Float.valueOf(response.getCafecoin())));

        // 收益  保留两位小数
        incomeSumView.setText(String.format("%.2f", Float.valueOf(response.getIncome())));

        // Stops the spinner started by a pull or by onActivityResult.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMonthIncome(String income) {
        // Shown exactly as received, without the two-decimal formatting used for the balances.
        incomeView.setText(income);
    }

    @Override
    public void showWalletError(String errMsg) {
        // Only the spinner is stopped; no message is shown and the balances keep their previous
        // values.
        refreshLayout.setRefreshing(false);
    }
}
