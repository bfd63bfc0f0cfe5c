/*
 * Lists the orders the user placed, page by page, and lets each card pay, confirm, evaluate or
 * open its details. initView sets up the list and asks the presenter for page 0. showBillList
 * merges each answer and uses pageIndex, loadedCount and totalCount to drive pull-to-refresh and
 * load-more. Paying opens a dialog whose choice goes to the presenter, and the Alipay, WeChat and
 * wallet callbacks reload page 0 on success. Every screen started from a card uses request code
 * 600, and a RESULT_OK from any of them reloads page 0 as well.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.OrderAdapter;
import com.syrevan.xianka.ui.mine.presenter.BillListPresenter;
import com.syrevan.xianka.ui.mine.view.BillListView;
import com.syrevan.xianka.util.Dialog.BillPayDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单（下单方）
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, BillListView {

    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * This list is passed to the adapter in initView and is only ever changed in place, followed
     * by notifyDataSetChanged.
     */
    private List<BillListResponse.BillBean> bills;
    private OrderAdapter adapter;
    private int pageIndex = 0; // 查询第几页
    private int loadedCount = 0; // 已加载条数
    /**
     * Holds the total reported by the last non-empty page; load-more stops once loadedCount
     * reaches it.
     */
    private int totalCount = 0;

    private BillPayDialog payDialog;
    private IWXAPI wxApi;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Subclasses may override this to supply another BillListPresenter; every presenter call in
     * this class casts to that type.
     */
    protected BillListPresenter newPresenter() {
        return new BillListPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);

        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        backButton.setOnClickListener(this);

        bills = new ArrayList<>();
        adapter = new OrderAdapter(this, bills);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OrderAdapter.OnOrderActionListener() {
            @Override
            public void onPayClick(BillListResponse.BillBean bean, int position) {
                payOrder(bean);
            }

            @Override
            public void onConfirmClick(BillListResponse.BillBean bean, int position) {
                ((BillListPresenter) presenter).finishOrder(bean.getOrderinfo().getOrderid(), position);
            }

            @Override
            public void onEvaluateClick(BillListResponse.BillBean bean, int position) {
                openEvaluate(bean, false);
            }

            @Override
            public void onDetailClick(BillListResponse.BillBean bean, int position) {
                // Both the detail screen and the abnormal screen get the order id and isPartyA
                // true. They use request code 600, so a RESULT_OK reloads the list.
                Intent intent = new Intent(OrderActivity.this, BillAbnormalActivity.class);
                intent.putExtra("orderid", bean.getOrderinfo().getOrderid());
                intent.putExtra("isPartyA", true);
                startActivityForResult(intent, 600);
            }

            @Override
            public void onMyEvaluateClick(BillListResponse.BillBean bean, int position) {
                openEvaluate(bean, true);
            }

            @Override
            public void onCardClick(BillListResponse.BillBean bean, int position) {
                Intent intent = new Intent(OrderActivity.this, BillDetailActivity.class);
                intent.putExtra("orderid", bean.getOrderinfo().getOrderid());
                intent.putExtra("isPartyA", true);
                startActivityForResult(intent, 600);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When everything reported is already loaded, no request is made: the spinner
                // stops and load-more is switched off. Otherwise the page after pageIndex is
                // requested; with pageIndex 1, that is page 2.
                if (loadedCount >= totalCount) {
                    OrderActivity.this.refreshLayout.finishLoadMore();
                    OrderActivity.this.refreshLayout.setNoMoreData(true);
                } else {
                    ((BillListPresenter) presenter).loadExpenses(pageIndex + 1);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts over at page 0. showBillList clears the list only when that page
                // arrives, so the old items stay visible until then.
                pageIndex = 0;
                ((BillListPresenter) presenter).loadExpenses(pageIndex);
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                reload();
            }
        });

        // The loading state is shown only for this first request; later reloads keep the current
        // content on screen.
        stateView.showLoading();
        ((BillListPresenter) presenter).loadExpenses(pageIndex);
    }

    // 重新加载第一页
    private void reload() {
        pageIndex = 0;
        ((BillListPresenter) presenter).loadExpenses(pageIndex);
    }

    // 评价 / 我的评价：对方是接单方
    private void openEvaluate(BillListResponse.BillBean bean, boolean isCommit) {
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.putExtra("orderid", bean.getOrderinfo().getOrderid());
        intent.putExtra("userid", bean.getUserinfo().getUserid());
        intent.putExtra("usericon", bean.getUserinfo().getUsericon());
        intent.putExtra("username", bean.getUserinfo().getUsername());
        intent.putExtra("gamename", bean.getSkillinfo().getGamename());
        intent.putExtra("gameprice", bean.getSkillinfo().getGameprice());
        intent.putExtra("gamecount", bean.getSkillinfo().getGamecount());
        intent.putExtra("gametime", bean.getSkillinfo().getGametime());
        // onEvaluateClick passes false and onMyEvaluateClick passes true; both open the same
        // screen.
        intent.putExtra("isCommit", isCommit);
        intent.putExtra("isPartyA", true);
        startActivityForResult(intent, 600);
    }

    // 支付订单：金额 = 单价 × 数量
    private void payOrder(final BillListResponse.BillBean bean) {
        // The price text is cut at the first "/" and stripped of 元 before parsing. For example,
        // "25元/2h" gives 25.0, and with a count of "3" the dialog and the payment both use 75.0.
        final float price = Float.parseFloat(bean.getSkillinfo().getGameprice().split("/")[0].replace("元", ""));
        final int num = Integer.parseInt(bean.getSkillinfo().getGamecount());
        // A tap while the dialog is showing closes it. Otherwise a new dialog is built for this
        // bean, so each dialog's choice pays the order it was opened for.
        if (payDialog == null || !payDialog.isShowing()) {
            payDialog = new BillPayDialog(this, 1.0f, Gravity.BOTTOM, price * num);
            payDialog.init();
            payDialog.setCallback(new BillPayDialog.PayCallback() {
                @Override
                public void onPaySelected(String type) {
                    // The loading dialog stays up until showError or one of the pay callbacks
                    // below dismisses it.
                    LoadingDialog.showLoading(OrderActivity.this);
                    ((BillListPresenter) presenter).payOrder(type, bean.getOrderinfo().getOrderid(), price * num);
                }
            });
            payDialog.show();
        } else {
            payDialog.dismiss();
        }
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
        // Any card screen that returns RESULT_OK reloads page 0; other codes, or a cancelled
        // result, change nothing.
        if (requestCode == 600 && resultCode == RESULT_OK) {
            reload();
        }
    }

    @Override
    public void showBillList(BillListResponse response, int page) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // A non-empty page updates pageIndex and totalCount; page 0 replaces the list and later
        // pages append to it. For example, with totalCount 25 and pages of 10, loadedCount goes
        // 10, 20, 25, and load-more is switched off after the third page.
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
            // An empty or missing page leaves pageIndex and totalCount as they were. Only an empty
            // page 0 clears the list, and load-more is switched off either way.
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

    /**
     * Both arguments are ignored; any call just reloads page 0.
     */
    @Override
    public void showCount(String type, int fishCount) {
        // 确认完成后刷新列表
        reload();
    }

    @Override
    public void onNetError() {
        // 网络错误
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The retry view replaces the screen only when nothing is listed; otherwise the loaded
        // items stay and the error passes silently.
        if (bills.size() == 0) {
            stateView.showRetry();
        }
    }

    @Override
    public void showError(String msg) {
        LoadingDialog.dismissLoading(this);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The exact text "300" ends paging quietly, with no toast; any other text is shown to the
        // user. msg must not be null.
        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, msg);
        }
        if (bills.size() == 0) {
            stateView.showEmpty(View.GONE);
        }
    }

    /**
     * Created on the main thread as an activity field, so handleMessage runs there and can show
     * toasts and reload the list. It receives the Alipay result map, sent with what set to 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 9000 means paid and reloads the list. 8000 only reports that the result is
                    // still being confirmed, with no reload. Any other status counts as failed.
                    if (msg.obj != null) {
                        PayResult result = new PayResult((Map<String, String>) msg.obj);
                        String resultStatus = result.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showToast(OrderActivity.this, "支付成功");
                            reload();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(OrderActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.showToast(OrderActivity.this, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void showAliResult(AliResponse response) {
        LoadingDialog.dismissLoading(this);
        final String sign = response.getSign();
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands the result
        // map to handler instead of touching the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                Map<String, String> result = alipay.payV2(sign, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void showWechatResult(WechatResponse response) {
        LoadingDialog.dismissLoading(this);
        final WechatResponse.ResultBean result = response.getResult();
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        // The handler is handed to WXPayEntryActivity through a static method and resets it to
        // null on the first response. Each payment therefore sets it again, as this method does
        // every time.
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // 0 means paid and reloads the list, -2 means cancelled and -1 means failed; any
                // other code shows nothing.
                switch (baseResp.errCode) {
                    case 0:
                        ToastUtil.showToast(OrderActivity.this, "支付成功");
                        reload();
                        break;
                    case -2:
                        ToastUtil.showToast(OrderActivity.this, "取消支付");
                        break;
                    case -1:
                        ToastUtil.showToast(OrderActivity.this, "支付失败");
                        break;
                }
            }
        });

        // The request is filled from the server result on a background thread. Any exception is
        // only logged, so the user then sees no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq req = new PayReq();
                    req.appId = WXPayEntryActivity.APP_ID;
                    req.nonceStr = result.getNonce_str();
                    req.packageValue = "Sign=WXPay";
                    req.partnerId = result.getMch_id();
                    req.prepayId = result.getPrepay_id();
                    req.timeStamp = result.getTimestamp();
                    req.sign = result.getSign();
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void showProgress(String msg, float v) {
        // 钱包支付成功
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, "支付成功");
        // The balance kept in Prefs under "money" is lowered locally by the paid amount, with a
        // missing value counting as 0; for example, 100 minus 75 stores 25.
        Prefs.putFloat("money", Prefs.getFloat("money", 0) - v);
        reload();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are closed before the activity goes away, so their windows do not outlive
        // it.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }
}
