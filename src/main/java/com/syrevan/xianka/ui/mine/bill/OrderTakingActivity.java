package com.syrevan.xianka.ui.mine.bill;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.OrderTakingAdapter;
import com.syrevan.xianka.ui.mine.presenter.BillListPresenter;
import com.syrevan.xianka.ui.mine.view.BillListView;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的接单（接单方）
 */
public class OrderTakingActivity extends BaseActivity implements View.OnClickListener, BillListView {

    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private List<BillListResponse.BillBean> bills;
    private OrderTakingAdapter adapter;
    private int pageIndex = 0; // 查询第几页
    private int loadedCount = 0; // 已加载条数
    private int totalCount = 0;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    protected BillListPresenter newPresenter() {
        return new BillListPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_taking;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backButton.setOnClickListener(this);

        bills = new ArrayList<>();
        adapter = new OrderTakingAdapter(this, bills);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OrderTakingAdapter.OnOrderActionListener() {
            @Override
            public void onRefund(BillListResponse.BillBean bill, int position) {
                Intent intent = new Intent(OrderTakingActivity.this, BillAbnormalActivity.class);
                intent.putExtra("orderid", bill.getOrderinfo().getOrderid());
                intent.putExtra("isPartyA", false);
                startActivityForResult(intent, 600);
            }

            @Override
            public void onTake(BillListResponse.BillBean bill, int position) {
                BroadcastManager.getInstance(OrderTakingActivity.this).sendAction("taking_dismiss");
                ((BillListPresenter) presenter).acceptOrder(bill.getOrderinfo().getOrderid(), position);
            }

            @Override
            public void onRefuse(BillListResponse.BillBean bill, int position) {
                BroadcastManager.getInstance(OrderTakingActivity.this).sendAction("taking_dismiss");
                ((BillListPresenter) presenter).refuseOrder(bill.getOrderinfo().getOrderid(), position);
            }

            @Override
            public void onTimeout() {
                // 接单倒计时结束，刷新列表
                reload();
            }

            @Override
            public void onService(BillListResponse.BillBean bill, int position) {
                ((BillListPresenter) presenter).serveOrder(bill.getOrderinfo().getOrderid(), position);
            }

            @Override
            public void onCardClick(BillListResponse.BillBean bill, int position) {
                Intent intent = new Intent(OrderTakingActivity.this, BillDetailActivity.class);
                intent.putExtra("orderid", bill.getOrderinfo().getOrderid());
                intent.putExtra("isPartyA", false);
                startActivityForResult(intent, 600);
            }

            @Override
            public void onEvaluate(BillListResponse.BillBean bill, int position) {
                openEvaluate(bill, false);
            }

            @Override
            public void onMyEvaluate(BillListResponse.BillBean bill, int position) {
                openEvaluate(bill, true);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (loadedCount >= totalCount) {
                    OrderTakingActivity.this.refreshLayout.finishLoadMore();
                    OrderTakingActivity.this.refreshLayout.setNoMoreData(true);
                } else {
                    ((BillListPresenter) presenter).loadBills(pageIndex + 1);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 0;
                ((BillListPresenter) presenter).loadBills(pageIndex);
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                reload();
            }
        });

        stateView.showLoading();
        ((BillListPresenter) presenter).loadBills(pageIndex);
    }

    // 重新加载第一页
    private void reload() {
        pageIndex = 0;
        ((BillListPresenter) presenter).loadBills(pageIndex);
    }

    // 评价 / 我的评价：对方是下单方
    private void openEvaluate(BillListResponse.BillBean bill, boolean isCommit) {
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.putExtra("orderid", bill.getOrderinfo().getOrderid());
        intent.putExtra("userid", bill.getUserinfo().getUserid());
        intent.putExtra("usericon", bill.getUserinfo().getUsericon());
        intent.putExtra("username", bill.getUserinfo().getUsername());
        intent.putExtra("gamename", bill.getSkillinfo().getGamename());
        intent.putExtra("gameprice", bill.getSkillinfo().getGameprice());
        intent.putExtra("gamecount", bill.getSkillinfo().getGamecount());
        intent.putExtra("gametime", bill.getSkillinfo().getGametime());
        intent.putExtra("isCommit", isCommit);
        intent.putExtra("isPartyA", false);
        startActivityForResult(intent, 600);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600 && resultCode == RESULT_OK) {
            reload();
        }
    }

    @Override
    public void showBillList(BillListResponse response, int page) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (response != null && response.getList() != null && response.getList().size() > 0) {
            pageIndex = page;
            totalCount = response.getTotal();
            if (page == 0) {
                bills.clear();
                loadedCount = 0;
            }
            bills.addAll(response.getList());
            loadedCount = loadedCount + response.getList().size();
            refreshLayout.setNoMoreData(loadedCount >= totalCount);
        } else {
            if (page == 0) {
                bills.clear();
                loadedCount = 0;
            }
            refreshLayout.setNoMoreData(true);
        }
        adapter.notifyDataSetChanged();
        if (bills.size() == 0) {
            stateView.showEmpty(View.GONE);
        } else {
            stateView.showContent();
        }
    }

    @Override
    public void showCount(String type, int fishCount) {
        // 接单、拒绝、服务后刷新列表
        reload();
    }

    @Override
    public void onNetError() {
        // 网络错误
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (bills.size() == 0) {
            stateView.showRetry();
        }
    }

    @Override
    public void showError(String msg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, msg);
        }
        if (bills.size() == 0) {
            stateView.showEmpty(View.GONE);
        }
    }

    @Override
    public void showWechatResult(WechatResponse response) {
    }

    @Override
    public void showAliResult(AliResponse response) {
    }

    @Override
    public void showProgress(String msg, float v) {
    }
}
