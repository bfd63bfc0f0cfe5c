/*
 * Lists income records for one month page by page, with the month's sum in incomeView. The month
 * comes from a three-entry picker built the same way as the wallet screen's, and is stored in
 * currentMonth as Y-M-01. Each load asks IncomePresenter for ("3", currentMonth, page).
 * Pull-to-refresh reloads page 0, and load-more asks for currentPage + 1 until totalCount is
 * reached. showRecords, showMessage and showRecordsError then update the shared records list,
 * currentPage, totalCount and the no-more-data flag, and toggle the empty view. The share button
 * asks the presenter for share data, which showShare opens in a ShareDialog.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.adapter.RecordAdapter;
import com.syrevan.xianka.ui.mine.presenter.IncomePresenter;
import com.syrevan.xianka.ui.mine.view.ShareView;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WalletIncomeActivity extends BaseActivity implements View.OnClickListener, ShareView {
    private ImageView backButton;
    private TextView titleView;
    private ImageView monthChooseButton;
    private TextView incomeView, exchangeView, shareView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Single list owned by this activity and handed to RecordAdapter; it is cleared or appended in
     * place and passed again through setRecords after each change.
     */
    private List<RecordResponse.ListBean> records;
    private RecordAdapter adapter;

    private ConditionSelectorDialog monthDialog;
    /**
     * Request date for every load, in the form Y-M-01 with no zero padding; set at start and by
     * the picker.
     */
    private String currentMonth;
    private ShareDialog shareDialog;

    /**
     * Pages are zero-based. Only a non-empty page or showRecordsError moves this value.
     */
    private int currentPage = 0;  // 当前页
    /**
     * Total row count taken from the last non-empty page. While it is still 0, load-more finds (0
     * + 1) * 20 >= 0 and only sets no-more-data.
     */
    private int totalCount = 0; // 总条数

    private List<String> months = new ArrayList<>();

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        monthChooseButton = findViewById(R.id.iv_data_choose);
        incomeView = findViewById(R.id.tv_income);
        exchangeView = findViewById(R.id.tv_exchange);
        shareView = findViewById(R.id.tv_share);

        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.ll_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        records = new ArrayList<>();
        adapter = new RecordAdapter(records);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // 上拉加载下一页
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Treats each loaded page as 20 rows. With currentPage 1 and totalCount 55, 40 <
                // 55, so page 2 is requested. With currentPage 2, 60 >= 55, so loading stops.
                if ((currentPage + 1) * 20 >= totalCount) {
                    // 已无更多数据
                    WalletIncomeActivity.this.refreshLayout.setNoMoreData(true);
                } else {
                    ((IncomePresenter) presenter).loadRecords("3", currentMonth, currentPage + 1);
                }
            }

            // 下拉刷新第一页
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting here makes showRecords treat the reply as page 0, replacing the list
                // and the sum instead of appending.
                currentPage = 0;
                ((IncomePresenter) presenter).loadRecords("3", currentMonth, currentPage);
            }
        });

        backButton.setOnClickListener(this);
        monthChooseButton.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        Calendar mCalendar = Calendar.getInstance();// 当前日期
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int year = mCalendar.get(Calendar.YEAR); // 获取当前年份
        int month = mCalendar.get(Calendar.MONTH) + 1;// 获取当前月份

        titleView.setText(year + "年" + month + "月全部收益（元）");
        months.add(year + "年" + month + "月");
        // Same three-month list as WalletActivity: in January both earlier entries fall in the
        // previous year, and in February only the last one does.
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
        // The first load uses the current GMT+8 month and page 0.
        currentMonth = year + "-" + month + "-01";
        ((IncomePresenter) presenter).loadRecords("3", currentMonth, 0);
    }

    protected IncomePresenter newPresenter() {
        return new IncomePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_income;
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
            case R.id.tv_exchange:
                // Without a bound phone (isbind "0") the user goes to BindPhoneActivity. Otherwise
                // ExchangeActivity opens with plain startActivity, so no result comes back here.
                if (Prefs.getString("isbind").equals("0")) {  // 未绑定手机
                    BindPhoneActivity.start(this);
                    return;
                }
                Intent intent2 = new Intent(this, ExchangeActivity.class);
                startActivity(intent2);
                break;
            // Uses the user id stored in Prefs; showShare displays what comes back.
            case R.id.tv_share:
                ((IncomePresenter) presenter).loadShareIncome(Prefs.getString("userid"));
                break;
            default:
                break;
        }
    }

    // 显示月份选择框
    private void showMonthPicker() {
        // A tap while the picker is showing closes it; otherwise a fresh dialog is built from
        // months.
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
                String date = data.replace("年", "-").replace("月", "-");
                // Order matters: the new month and page 0 are set and the no-more-data flag is
                // cleared before the load. Otherwise load-more would stay blocked by the previous
                // month's end, or would ask for a page of the old month's count.
                currentMonth = date + "01";
                currentPage = 0;
                refreshLayout.setNoMoreData(false);
                ((IncomePresenter) presenter).loadRecords("3", currentMonth, 0);
                monthDialog.dismiss();
            }
        });
        monthDialog.show();
    }

    @Override
    public void showRecords(RecordResponse response, int pageNum) {
        // Both indicators are finished whichever gesture started the load.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (response != null) {
            List<RecordResponse.ListBean> lists = response.getList();
            if (lists != null && lists.size() > 0) {
                // A non-empty page is accepted. Page 0 replaces the list and sets the sum header,
                // and later pages append, e.g. page 0's 20 rows plus page 1's 20 give 40.
                currentPage = pageNum;
                totalCount = response.getTotal();
                if (currentPage == 0) {
                    incomeView.setText(response.getSum());
                    records.clear();
                }
                records.addAll(lists);
                adapter.setRecords(records);
            } else {
                // An empty reply clears the list only when it answers page 0. Otherwise the rows
                // already loaded stay.
                if (pageNum == 0) {
                    incomeView.setText("0");
                    records.clear();
                    adapter.setRecords(records);
                }
                // An empty reply for any page also ends load-more.
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // A null response ends load-more but leaves the list and the sum untouched.
            refreshLayout.setNoMoreData(true);
        }
        // The empty view follows the list size, not the reply, so rows loaded earlier keep it
        // hidden.
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String s) {
        // The message "300" only sets no-more-data without a toast, and any other text is toasted;
        // the list is left as is.
        if (s.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, s);
        }
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showShare(ShareResponse shareResponse) {
        if (shareResponse != null) {
            // A new dialog is made for each non-null response and kept in shareDialog so onDestroy
            // can close it; a null response shows nothing.
            shareDialog = new ShareDialog(this, 1.0f, Gravity.BOTTOM);
            shareDialog.init();
            shareDialog.setShareData(shareResponse);
            shareDialog.show();
        }
    }

    // 按页处理返回的提示信息
    @Override
    public void showRecordsError(String message, int pageNumber) {
        // currentPage takes pageNumber even though no rows arrived. On page 0 the list is emptied
        // and the sum reset to 0.
        currentPage = pageNumber;
        if (currentPage == 0) {
            records.clear();
            incomeView.setText("0");
            adapter.setRecords(records);
        }
        // As in showMessage, "300" only sets no-more-data and other messages are toasted.
        if (message.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, message);
        }
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so neither window outlives the
        // activity.
        if (monthDialog != null && monthDialog.isShowing()) {
            monthDialog.dismiss();
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }

}
