/*
 * Shows the detail of one order, either for the side that placed it (the isPartyA extra is true)
 * or for the side that takes it, and turns the order's status code into the top-right action, hint
 * text, main button and time-line step. initView reads the order id and side from the intent and
 * asks OrderPresenter to load the order. The presenter answers through the BillPayView callbacks:
 * showBillDetailUpdate caches the response in detail and calls renderDetail, and most action
 * results set RESULT_OK and finish. Alipay and WeChat payments run on worker threads and report
 * back through handler or through a static handler set on WXPayEntryActivity.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.TimeLineAdapter;
import com.syrevan.xianka.ui.mine.presenter.OrderPresenter;
import com.syrevan.xianka.ui.mine.view.BillPayView;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.Dialog.BillPayDialog;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.VerticalSwipeRefreshLayout;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 订单详情（陪玩、接单方）
 */

public class BillDetailActivity extends BaseActivity implements View.OnClickListener, BillPayView {

    private ImageView backIcon;
    private TextView titleRight;
    private VerticalSwipeRefreshLayout refreshLayout;
    private RecyclerView timeLine;
    private TextView contentText;
    private TextView goText;
    private TextView nicknameText;
    private Button againButton;
    private ImageView gameIcon;
    private TextView gameName;
    private TextView infoText;
    private TextView priceText;
    private TextView chatText;
    private TextView incomeTitle;
    private TextView incomeText;
    private TextView serviceDate;
    private TextView orderIdText;
    private TextView copyIdText;
    private TextView orderTime;

    /**
     * Read from the "isPartyA" extra, defaulting to false. It decides which status field is
     * switched on (need vs supply) and which user block is shown and contacted (juserinfo vs
     * xuserinfo).
     */
    private boolean partyA;
    private String orderId;
    /**
     * Time-line step passed to TimeLineAdapter. renderDetail sets it to 1 to 5 on the ordering
     * side and 1 to 4 on the taking side.
     */
    private int status;

    /**
     * Kept so a second tap on the pay button while the dialog shows closes it instead of stacking
     * another one.
     */
    private BillPayDialog payDialog;
    private IWXAPI wxApi;

    /**
     * Replaced on every showImages call. Only the latest instance is dismissed in onDestroy.
     */
    private ConditionSelectorDialog reasonDialog;
    /**
     * Last non-null response from the presenter. It stays null until the first successful load, so
     * requestRefund and the chat and nickname clicks do nothing before then.
     */
    private BillDetailResponse detail;

    @Override
    protected Presenter createPresenter() {
        // Every presenter call in this class casts presenter to OrderPresenter, so newPresenter
        // must keep returning that type or a subclass.
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bill_detail;
    }

    @Override
    protected void initView() {

        // Created before any view work because showWechatResult sends its pay request through this
        // instance.
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);

        backIcon = findViewById(R.id.iv_back);
        titleRight = findViewById(R.id.tv_title_right);
        refreshLayout = findViewById(R.id.refreshLayout);
        timeLine = findViewById(R.id.time_line);
        contentText = findViewById(R.id.tv_content);
        goText = findViewById(R.id.tv_go);
        nicknameText = findViewById(R.id.tv_nickname);
        againButton = findViewById(R.id.btn_again);
        gameIcon = findViewById(R.id.iv_game);
        gameName = findViewById(R.id.tv_game);
        infoText = findViewById(R.id.tv_info);
        priceText = findViewById(R.id.tv_price);
        chatText = findViewById(R.id.tv_chat);
        incomeTitle = findViewById(R.id.tv_income_title);
        incomeText = findViewById(R.id.tv_income);
        serviceDate = findViewById(R.id.tv_service_date);
        orderIdText = findViewById(R.id.tv_orderid);
        copyIdText = findViewById(R.id.tv_copy_id);
        orderTime = findViewById(R.id.tv_order_time);

        // A missing "orderid" extra leaves orderId null, and it is passed to the presenter as is.
        partyA = getIntent().getBooleanExtra("isPartyA", false);
        orderId = getIntent().getStringExtra("orderid");

        GridLayoutManager layoutManager;
        // Column count matches the highest step each side's switch can set: 5 for the ordering
        // side and 4 for the taking side.
        if (partyA) {
            layoutManager = new GridLayoutManager(this, 5);
        } else {
            layoutManager = new GridLayoutManager(this, 4);
        }
        timeLine.setLayoutManager(layoutManager);

        ((OrderPresenter) presenter).switchOrderMode(orderId, partyA);

        // renderDetail hides views with GONE for some statuses. Pull-to-refresh makes them visible
        // again first, so the next render starts from the full layout. Without this, a view hidden
        // for an earlier status would stay hidden after the status changes. againButton goes back
        // to GONE because only A15 and A16 show it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                titleRight.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                goText.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                againButton.setVisibility(View.GONE);

                ((OrderPresenter) presenter).switchOrderMode(orderId, partyA);
            }
        });
    }

    protected OrderPresenter newPresenter() {
        return new OrderPresenter();
    }

    /**
     * Called from showBillDetailUpdate each time a response arrives. Each case replaces the
     * earlier click listeners and texts, so a re-render after a status change never keeps a stale
     * action. Code after the switch runs for every case, including the abnormal ones that are
     * already finishing.
     */
    public void renderDetail(final BillDetailResponse response) {

        if (partyA) {
            switch (response.getOrderinfo().getNeedorderstatus()) {
                // The top-right action starts the cancel flow. The presenter loads the cancel
                // reasons, and they come back through showImages.
                case "A1"://待支付
                    status = 1;
                    titleRight.setText("取消订单");
                    titleRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OrderPresenter) presenter).loadOrderList("cancel");
                        }
                    });

                    // ordertime is in seconds, hence the factor of 1000. The hint counts down a
                    // 15-minute payment window: an order placed 6 minutes ago shows 9.
                    long ordertime = response.getOrderinfo().getOrdertime();
                    long elapsedMinutes = DateUtil.minutesBetween(new Date(ordertime * 1000), new Date(System.currentTimeMillis()));
                    long count = 15 - elapsedMinutes;
                    contentText.setText(count + "分钟后，如果您未付款，订单将自动关闭");
                    goText.setText("立即支付");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unit price is the text before the first "/" with 元 removed, so
                            // "25元/x" gives 25.0. With a count of "2", the amount is 50.0. The
                            // same amount sizes the dialog and is sent to payOrder. Text that does
                            // not parse throws NumberFormatException inside this click.
                            float price = Float.parseFloat(response.getSkillinfo().getGameprice().split("/")[0].replace("元", ""));
                            int num = Integer.parseInt(response.getSkillinfo().getGamecount());
                            // A new dialog is built on each opening, so it always reflects the
                            // current response's amount.
                            if (payDialog == null || !payDialog.isShowing()) {
                                payDialog = new BillPayDialog(BillDetailActivity.this, 1.0f, Gravity.BOTTOM, price * num);
                                payDialog.init();
                                payDialog.setCallback(new BillPayDialog.PayCallback() {
                                    @Override
                                    public void onPaySelected(String type) {
                                        // The loading dialog is dismissed again in showAliResult,
                                        // showWechatResult or showProgress, depending on which
                                        // result the presenter reports.
                                        LoadingDialog.showLoading(BillDetailActivity.this);
                                        ((OrderPresenter) presenter).payOrder(type, orderId, price * num);
                                    }
                                });
                                payDialog.show();
                            } else {
                                payDialog.dismiss();
                            }
                        }
                    });
                    break;
                case "A3":
                    // A3 and A5 offer no action. Only the time-line step moves to 2 or 3.
                    status = 2;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    goText.setVisibility(View.GONE);
                    break;
                case "A5":
                    status = 3;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    goText.setVisibility(View.GONE);
                    break;
                case "A7"://待完成
                    status = 4;
                    // The refund action always goes the full-refund way, through RefundActivity
                    // with request code 500.
                    titleRight.setText("退款");
                    titleRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestRefund(true);
                        }
                    });
                    contentText.setText("服务结束后记得及时确认完成哦~");
                    goText.setText("确认完成");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OrderPresenter) presenter).finishOrder(orderId);
                        }
                    });
                    break;
                // A14 only shows the hint that an appeal settled the order as completed.
                case "A14":
                    titleRight.setVisibility(View.GONE);
                    status = 5;
                    contentText.setText("该订单系统申诉结果判定为已完成");
                    goText.setVisibility(View.GONE);
                    break;
                case "A15":
                    titleRight.setVisibility(View.GONE);
                    status = 5;
                    contentText.setVisibility(View.GONE);
                    // The rating screen gets the taker's user data (juserinfo) plus the skill
                    // details. This screen then reports RESULT_OK and closes, so it does not stay
                    // under the rating screen.
                    goText.setText("评价");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BillDetailActivity.this, EvaluateActivity.class);
                            intent.putExtra("orderid", response.getOrderinfo().getOrderid());
                            intent.putExtra("userid", response.getJuserinfo().getUserid());
                            intent.putExtra("usericon", response.getJuserinfo().getUsericon());
                            intent.putExtra("username", response.getJuserinfo().getUsername());
                            intent.putExtra("gamename", response.getSkillinfo().getGamename());
                            intent.putExtra("gameprice", response.getSkillinfo().getGameprice());
                            intent.putExtra("gamecount", response.getSkillinfo().getGamecount());
                            intent.putExtra("gametime", response.getSkillinfo().getGametime());
                            intent.putExtra("isCommit", false);
                            intent.putExtra("isPartyA", partyA);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // Shown only for A15 and A16. onClick treats this button like tv_chat and
                    // opens a private chat with the counterpart.
                    againButton.setVisibility(View.VISIBLE);
                    break;
                case "A16":
                    titleRight.setVisibility(View.GONE);
                    status = 5;
                    contentText.setVisibility(View.GONE);
                    goText.setVisibility(View.GONE);
                    againButton.setVisibility(View.VISIBLE);
                    break;
                // 异常状态
                default:
                    // Any status not listed above hands the order to BillAbnormalActivity with
                    // isPartyA fixed to true, then finishes this screen.
                    Intent intent = new Intent(this, BillAbnormalActivity.class);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("isPartyA", true);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else {

            switch (response.getOrderinfo().getSupplyorderstatus()) {
                // Both buttons in this state send the "taking_dismiss" action through
                // BroadcastManager before calling the presenter.
                case "B1"://待接单
                    status = 1;
                    titleRight.setText("拒绝接单");
                    titleRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BroadcastManager.getInstance(BillDetailActivity.this).sendAction("taking_dismiss");
                            ((OrderPresenter) presenter).refuseOrder(orderId);
                        }
                    });
                    // The taking side has a 10-minute window instead of 15: an order placed 3
                    // minutes ago shows 7.
                    long time = response.getOrderinfo().getOrdertime();
                    long times = DateUtil.minutesBetween(new Date(time * 1000), new Date(System.currentTimeMillis()));
                    long counts = 10 - times;
                    contentText.setText(counts + "分钟后，如果您未接单，订单将自动关闭");
                    goText.setText("立即接单");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BroadcastManager.getInstance(BillDetailActivity.this).sendAction("taking_dismiss");
                            ((OrderPresenter) presenter).acceptOrder(orderId);
                        }
                    });
                    break;
                // B3 shows only the serve button, which calls serveOrder. The result comes back
                // through the view callbacks.
                case "B3"://待服务
                    status = 2;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    goText.setText("立即服务");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OrderPresenter) presenter).serveOrder(orderId);
                        }
                    });
                    break;
                // B5 keeps only the hint text. Status 3 moves the time line to its third step.
                case "B5"://服务中
                    status = 3;
                    titleRight.setVisibility(View.GONE);
                    contentText.setText("服务中遇到问题不要着急，和用户积极沟通，记得保留游戏截图记录");
                    goText.setVisibility(View.GONE);
                    break;
                // contentText is made visible here explicitly, unlike A14, which relies on the
                // earlier visible state.
                case "B12":
                    status = 4;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("该订单系统申诉结果判定为已完成");
                    goText.setVisibility(View.GONE);
                    break;
                case "B13":
                    status = 4;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    // Same rating hand-off as A15, but it passes the orderer's user data
                    // (xuserinfo).
                    goText.setText("评价");
                    goText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BillDetailActivity.this, EvaluateActivity.class);
                            intent.putExtra("orderid", response.getOrderinfo().getOrderid());
                            intent.putExtra("userid", response.getXuserinfo().getUserid());
                            intent.putExtra("usericon", response.getXuserinfo().getUsericon());
                            intent.putExtra("username", response.getXuserinfo().getUsername());
                            intent.putExtra("gamename", response.getSkillinfo().getGamename());
                            intent.putExtra("gameprice", response.getSkillinfo().getGameprice());
                            intent.putExtra("gamecount", response.getSkillinfo().getGamecount());
                            intent.putExtra("gametime", response.getSkillinfo().getGametime());
                            intent.putExtra("isCommit", false);
                            intent.putExtra("isPartyA", partyA);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    break;
                // B14 hides every action and only sets the time line to its last step.
                case "B14":
                    status = 4;
                    titleRight.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    goText.setVisibility(View.GONE);
                    break;
                // 异常状态
                default:
                    // Same abnormal hand-off as on the ordering side, with isPartyA passed as
                    // false.
                    Intent intent = new Intent(this, BillAbnormalActivity.class);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("isPartyA", false);
                    startActivity(intent);
                    finish();
                    break;
            }
        }

        // Listeners are attached on every render. setOnClickListener replaces the previous one, so
        // repeated renders do not stack handlers.
        backIcon.setOnClickListener(this);
        againButton.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        chatText.setOnClickListener(this);
        copyIdText.setOnClickListener(this);

        // A new adapter is built on each render, because status can change between loads.
        TimeLineAdapter adapter = new TimeLineAdapter(this, partyA, status);
        timeLine.setAdapter(adapter);

        // The nickname shows the same counterpart that the nickname click opens and the chat
        // button contacts.
        if (partyA) {
            nicknameText.setText(response.getJuserinfo().getUsername());
        } else {
            nicknameText.setText(response.getXuserinfo().getUsername());
        }

        // The round default user image stands in while the game icon loads and when loading fails.
        // The icon is cropped to a circle.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();

        Glide.with(this).load(response.getSkillinfo().getGameicon()).apply(requestOptions).into(gameIcon);
        gameName.setText(response.getSkillinfo().getGamename());
        // Raw price text joined with the count, for example "25元/x*2".
        String gameText = response.getSkillinfo().getGameprice() + "*" + response.getSkillinfo().getGamecount();
        infoText.setText(gameText);
        // Same parsing as the pay button. The product keeps the price's decimal places, so 30 × 2
        // shows as "60.0元".
        float unitPrice = Float.parseFloat(response.getSkillinfo().getGameprice().split("/")[0].replace("元", ""));
        int gameCount = Integer.parseInt(response.getSkillinfo().getGamecount());
        priceText.setText(AppUtils.multiplyPrice(unitPrice, gameCount) + "元");

        // The ordering side sees the same total as priceText. The taking side sees 60 percent of
        // the product with two decimals: 25 × 2 = 50, and 50 × 0.6 shows as "30.00元".
        if (partyA) {
            incomeTitle.setText("总计");
            incomeText.setText(AppUtils.multiplyPrice(unitPrice, gameCount) + "元");
        } else {
            incomeTitle.setText("预计收入");
            double money = (unitPrice * gameCount) * 0.6;
            incomeText.setText(String.format("%.2f", money) + "元");
        }

        // gametime is already text here and goes straight to formatNearDay, while ordertime below
        // is a number that needs formatting first.
        serviceDate.setText(DateUtil.formatNearDay(response.getSkillinfo().getGametime()));
        orderIdText.setText(orderId);

        // ordertime in seconds is turned into milliseconds, then formatted to text, then passed
        // through the same near-day formatting as the service date.
        long otime = response.getOrderinfo().getOrdertime();
        String otimeText = DateUtil.formatMillis(otime * 1000);
        orderTime.setText(DateUtil.formatNearDay(otimeText));
    }

    /**
     * With all true, opens RefundActivity with the order and skill data and the refund reason
     * stored under the opposite side's field (xrefundreason for the ordering side, jrefundreason
     * for the taking side). Otherwise it asks the presenter for the "refund" reason list. It does
     * nothing until a detail has loaded.
     */
    private void requestRefund(boolean all) {

        if (detail == null) {
            return;
        }

        if (all) {
            Intent intent = new Intent(this, RefundActivity.class);
            intent.putExtra("orderid", detail.getOrderinfo().getOrderid());
            intent.putExtra("gameicon", detail.getSkillinfo().getGameicon());
            intent.putExtra("gamename", detail.getSkillinfo().getGamename());
            intent.putExtra("gamecount", detail.getSkillinfo().getGamecount());
            intent.putExtra("gameprice", detail.getSkillinfo().getGameprice());
            if (partyA) {
                intent.putExtra("reason", detail.getOrderinfo().getXrefundreason());
            } else {
                intent.putExtra("reason", detail.getOrderinfo().getJrefundreason());
            }
            startActivityForResult(intent, 500);
        } else {
            ((OrderPresenter) presenter).loadOrderList("refund");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 500 is the request code used by requestRefund. setRefreshing(true) only shows the
        // spinner and does not fire the refresh listener, so the listener's view reset and reload
        // are repeated here.
        if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                refreshLayout.setRefreshing(true);
                titleRight.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                goText.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                againButton.setVisibility(View.GONE);

                ((OrderPresenter) presenter).switchOrderMode(orderId, partyA);
            }
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(this, msg);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showBillDetailUpdate(BillDetailResponse data) {
        refreshLayout.setRefreshing(false);
        if (data != null) {
            detail = data;
            renderDetail(detail);
        } else {
            ToastUtil.showToast(this, "订单状态异常");
        }
    }

    @Override
    public void showMessage(String msg) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showImages(String action, List<String> images) {
        // A fresh dialog is built from the reasons the presenter loaded for action. cancel only
        // closes it, and ok sends the chosen reason with orderId to the presenter call matching
        // action. After ok the dialog stays open until the activity finishes, and onDestroy then
        // dismisses it.
        reasonDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, images);
        reasonDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                reasonDialog.dismiss();
            }

            @Override
            public void ok(String condition) {
                if (action.equals("all")) {
                    ((OrderPresenter) presenter).refundOrder(orderId, condition);
                } else if (action.equals("cancel")) {
                    ((OrderPresenter) presenter).cancelOrder(orderId, condition);
                }
            }
        });
        if (action.equals("refund")) {
            reasonDialog.setTitleText("选择退款原因");
        } else if (action.equals("cancel")) {
            reasonDialog.setTitleText("选择取消原因");
        }
        reasonDialog.init();
        reasonDialog.show();
    }

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it runs on the main looper. Pay results posted from the Alipay worker thread are therefore
     * handled on the UI thread. what 1 marks an Alipay result map.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (msg != null && msg.obj != null) {
                        // PayResult reads the SDK's result map. Only the status code decides what
                        // the user sees.
                        PayResult result = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = result.getResult();
                        String resultStatus = result.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showToast(BillDetailActivity.this, "支付成功");
                            setResult(RESULT_OK);
                            finish();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(BillDetailActivity.this, "支付结果确认中");
                        } else {
                            ToastUtil.showToast(BillDetailActivity.this, "支付失败");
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
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BillDetailActivity.this);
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

        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                // The static handler clears itself on the first response, so later responses are
                // not delivered to this activity.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // 0 means paid and closes the screen with RESULT_OK, -2 means the user cancelled,
                // and -1 means failure. Any other code only gets logged.
                switch (baseResp.errCode) {
                    case 0:
                        ToastUtil.showToast(BillDetailActivity.this, "支付成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case -2:
                        ToastUtil.showToast(BillDetailActivity.this, "取消支付");
                        break;
                    case -1:
                        ToastUtil.showToast(BillDetailActivity.this, "支付失败");
                        break;
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq req = new PayReq();
                    req.appId = WXPayEntryActivity.APP_ID;
                    req.nonceStr = result.getNonce_str();
                    // "Sign=WXPay" is the fixed package value the WeChat SDK expects for app
                    // payments. The other fields come from the server's prepay response.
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
    public void showProgress(String orderid, float count) {
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, "支付成功");
        Prefs.putFloat("money", Prefs.getFloat("money", 0) - count);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (reasonDialog != null && reasonDialog.isShowing()) {
            reasonDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_id: {//复制订单号
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (manager != null) {
                    // Concatenation turns a null orderId into the text "null".
                    manager.setPrimaryClip(ClipData.newPlainText(null, orderId + ""));
                    ToastUtil.showToast(this, "复制成功");
                }
                break;
            }
            case R.id.iv_back: {//返回
                finish();
                break;
            }
            // Both the chat text and the again button open a private chat with the counterpart.
            // Its chat id is the user id behind a fixed prefix, while the display name is used
            // unchanged.
            case R.id.tv_chat:
            case R.id.btn_again: {
                // Before the first load there is no counterpart, so the tap is ignored.
                if (detail == null) {
                    return;
                }

                String userId;
                String userName;

                if (partyA) {
                    userId = "youzu" + detail.getJuserinfo().getUserid();
                    userName = detail.getJuserinfo().getUsername();
                } else {
                    userId = "youzu" + detail.getXuserinfo().getUserid();
                    userName = detail.getXuserinfo().getUsername();
                }

                RongIM.getInstance().startPrivateChat(this, userId, userName);

                break;
            }
            case R.id.tv_nickname: {
                if (detail == null) {
                    return;
                }

                String personId;
                if (partyA) {
                    personId = detail.getJuserinfo().getUserid();
                } else {
                    personId = detail.getXuserinfo().getUserid();
                }
                // PersonActivity gets the plain user id, without the prefix used for chat.
                PersonActivity.start(this, personId);
                break;
            }
            default:
                break;
        }
    }

}
