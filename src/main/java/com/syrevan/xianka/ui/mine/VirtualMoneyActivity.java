/*
 * Runs a recharge screen that loads recharge products into a three-column grid. The product the
 * user taps decides which payment rows appear and which id gets paid for. Payment goes through
 * RechargePresenter by Alipay, WeChat or wallet balance. The presenter's order answers reach
 * showAliResult or showWechatResult, which drive the payment SDKs on worker threads and return to
 * the UI thread. Each confirmed payment, and each showMessage call, reloads the wallet, and
 * showWallet writes the new coin and balance figures back into the header and wallet row.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.adapter.VirtualAdapter;
import com.syrevan.xianka.ui.mine.presenter.RechargePresenter;
import com.syrevan.xianka.ui.mine.view.RechargeView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the RechargeView for RechargePresenter. The presenter casts throughout rely on
 * buildPresenter returning a RechargePresenter.
 */
public class VirtualMoneyActivity extends BaseActivity implements View.OnClickListener, RechargeView {

    private ImageView backButton;
    private TextView recordText;
    private TextView sumText;
    private RecyclerView recyclerView;
    private RelativeLayout walletLayout;
    private TextView moneySumText;
    private TextView exchangeText;
    private RelativeLayout wechatLayout;
    private RelativeLayout aliLayout;

    private TextView walletPayMark;
    private TextView aliPayMark;
    private TextView wechatPayMark;

    private TextView serviceText;

    private VirtualAdapter adapter;
    /**
     * Starts empty and is given to the adapter in initView. Later product lists reach the grid
     * through adapter.setProducts.
     */
    private List<RechargeListResponse.ProductlistBean> productList = new ArrayList<>();

    private IWXAPI wxApi;
    /**
     * Null until the user taps a product. Each pay click checks it with isEmptyString and stops
     * with a toast while nothing is selected.
     */
    private String selectedProductId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_virtual_money;
    }

    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    protected RechargePresenter buildPresenter() {
        return new RechargePresenter();
    }

    @Override
    protected void initView() {

        backButton = findViewById(R.id.iv_back);
        recordText = findViewById(R.id.tv_record);
        sumText = findViewById(R.id.tv_sum);
        recyclerView = findViewById(R.id.recycler);
        walletLayout = findViewById(R.id.rl_wallet);
        moneySumText = findViewById(R.id.tv_money_sum);
        exchangeText = findViewById(R.id.tv_exchange);
        exchangeText.setVisibility(View.GONE);
        wechatLayout = findViewById(R.id.rl_wechat);
        aliLayout = findViewById(R.id.rl_ali);
        walletPayMark = findViewById(R.id.tv_wallet_paymark);
        aliPayMark = findViewById(R.id.tv_ali_paymark);
        wechatPayMark = findViewById(R.id.tv_wechat_paymark);
        serviceText = findViewById(R.id.tv_service);

        // Three columns, vertical scrolling, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VirtualAdapter(productList);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        recordText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        serviceText.setOnClickListener(this);

        // The header shows the stored rent_money value until showWallet replaces it with the coin
        // count. The float prints in Java's default form, for example 0.0.
        sumText.setText(Prefs.getFloat("rent_money", 0F)+"");
        // Loads the bold digit font from the app's assets each time the screen is built, so the
        // font file has to be present there.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "DINProBold.ttf");
        sumText.setTypeface(typeface);

        // The wallet row is shown only for a stored balance above zero and is hidden for 0 or
        // less. showWallet later updates its text but never its visibility.
        float balance = Prefs.getFloat("money", 0F);
        if (balance > 0) {
            moneySumText.setText("钱包支付（" + balance + "元可用）");
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }

        // Each product tap sets the Alipay and WeChat rows from that product's paytype by
        // substring ("2" and "3") and records its id. For example, paytype "3" hides Alipay and
        // shows WeChat. The wallet row keeps the visibility set from the balance.
        adapter.setOnItemClickListener(new VirtualAdapter.OnProductClickListener() {
            @Override
            public void onProductSelected(String paytype, String prodid) {
                if (paytype.contains("2")) {
                    aliLayout.setVisibility(View.VISIBLE);
                } else {
                    aliLayout.setVisibility(View.GONE);
                }
                if (paytype.contains("3")) {
                    wechatLayout.setVisibility(View.VISIBLE);
                } else {
                    wechatLayout.setVisibility(View.GONE);
                }
                selectedProductId = prodid;
            }
        });

        // The product list request is sent last, after the adapter and its click listener are in
        // place to receive the results.
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);
        ((RechargePresenter)presenter).loadRechargeList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record:
                WalletRecordActivity.start(this, 1);
                break;
            case R.id.rl_wechat:
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                    ToastUtil.showToast(this, "您还没有安装微信");
                }
                // Returns before the loading dialog opens, so an empty selection leaves no dialog
                // to dismiss.
                if (AppUtils.isEmptyString(selectedProductId)) {
                    ToastUtil.showToast(this, "您还没有选择商品");
                    return;
                }
                // This dialog is closed by showError, payHandler or the WeChat onResp callback.
                LoadingDialog.showLoading(this);
                ((RechargePresenter)presenter).payByWechat(selectedProductId, "pay", null);
                break;
            case R.id.rl_ali:
                if (!AppUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")) {
                    ToastUtil.showToast(this, "您还没有安装支付宝");
                }
                if (AppUtils.isEmptyString(selectedProductId)) {
                    ToastUtil.showToast(this, "您还没有选择商品");
                    return;
                }
                LoadingDialog.showLoading(this);
                ((RechargePresenter)presenter).payByAli(selectedProductId, "pay", null);
                break;
            // The wallet path has no install check and no loading dialog, but it still needs a
            // selected product.
            case R.id.rl_wallet:
                if (AppUtils.isEmptyString(selectedProductId)) {
                    ToastUtil.showToast(this, "您还没有选择商品");
                    return;
                }
                ((RechargePresenter)presenter).payByBalance(selectedProductId, "pay", null);
                break;
            case R.id.tv_exchange:
                // An isbind value of "0" sends the user to bind a phone first. Any other stored
                // value opens the exchange screen directly.
                String bindState = Prefs.getString("isbind");
                if (bindState.equals("0")) {
                    BindPhoneActivity.start(this);
                    return;
                }
                startActivity(new Intent(this, ExchangeActivity.class));
                break;
            case R.id.tv_service:
                // Opens a customer-service conversation through RongIM with a fixed target id and
                // display title.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.CUSTOMER_SERVICE,
                        "fankui5", "专属客服");
                break;
        }
    }

    /**
     * Also closes the loading dialog opened by the Alipay and WeChat clicks, since an error ends
     * that request.
     */
    @Override
    public void showError(String message) {
        ToastUtil.showToast(this, message);
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Rebuilds the product grid from the local cache. The TypeToken keeps the full List of
     * ProductlistBean type, which a plain class literal would lose to erasure.
     */
    @Override
    public void onSuccess() {
        Type type = new TypeToken<List<RechargeListResponse.ProductlistBean>>() {}.getType();
        List<RechargeListResponse.ProductlistBean> list = CacheManager.getInstance(this).get("cache_productlist", type);
        if (list != null) {
            adapter.setProducts(list);
        } else {
            // When the cache holds no list, the lm_productlist pref is reset to an empty string
            // and the grid is left as it is.
            Prefs.putString("lm_productlist", "");
        }

        // Paymark "2" or "3" shows the matching mark. Other values, including "4", change nothing,
        // and marks are never hidden here.
        String paymark = Prefs.getString("Paymark");
        if (paymark.equals("2")) {
            aliPayMark.setVisibility(View.VISIBLE);
        } else if (paymark.equals("3")) {
            wechatPayMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * s works as a pay-mark code with the same "2" and "3" mapping as onSuccess. A null list keeps
     * the current grid.
     */
    @Override
    public void showProducts(String s , List<RechargeListResponse.ProductlistBean> list) {
        if (list != null) {
            adapter.setProducts(list);
        }

        if (s.equals("2")) {
            aliPayMark.setVisibility(View.VISIBLE);
        } else if (s.equals("3")) {
            wechatPayMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on its own thread. The result map
     * goes to payHandler as message what = 1.
     */
    @Override
    public void showAliResult(AliResponse response) {
        final String sign = response.getSign();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VirtualMoneyActivity.this);
                // true asks the Alipay SDK to show its own loading view during the call.
                Map<String, String> result = alipay.payV2(sign,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the main looper because it is created with the activity, so toasts and the wallet
     * reload start on the UI thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message, before the result is looked at.
            LoadingDialog.dismissLoading(VirtualMoneyActivity.this);
            switch (msg.what) {
                case 1:
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" shows a success toast and reloads the wallet, and the screen stays
                    // open for further recharges. "8000" reports that the result is still being
                    // confirmed. Any other status, including null, is reported as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(VirtualMoneyActivity.this, "支付成功");
                        ((RechargePresenter)presenter).loadWallet();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(VirtualMoneyActivity.this, "支付结果确认中");
                    } else {
                        ToastUtil.showToast(VirtualMoneyActivity.this, "支付失败");
                    }
                    break;
            }
        }
    };

    @Override
    public void showWechatResult(WechatResponse response) {
        final WechatResponse.ResultBean result = response.getResult();
        // The app id is registered on wxApi before each request is sent.
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        // The callback is handed to WXPayEntryActivity before sendReq, so a response that arrives
        // quickly still finds it.
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                LoadingDialog.dismissLoading(VirtualMoneyActivity.this);
                // The callback clears itself on the first response, so each registration covers
                // one payment.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // 0 toasts success and reloads the wallet. -2 and -1 show their toasts. Any other
                // code only dismisses the dialog and logs it.
                switch (baseResp.errCode) {
                    case -2:
                        ToastUtil.showToast(VirtualMoneyActivity.this, "取消支付");
                        break;
                    case -1:
                        ToastUtil.showToast(VirtualMoneyActivity.this, "支付失败");
                        break;
                    case 0:
                        ToastUtil.showToast(VirtualMoneyActivity.this, "支付成功");
                        ((RechargePresenter)presenter).loadWallet();
                        break;
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq payReq = new PayReq();
                    payReq.appId = WXPayEntryActivity.APP_ID;
                    payReq.nonceStr = result.getNonce_str();
                    // Fixed package literal for the WeChat pay request. Partner, prepay, nonce,
                    // timestamp and sign are copied from the server result.
                    payReq.packageValue = "Sign=WXPay";
                    payReq.partnerId = result.getMch_id();
                    payReq.prepayId = result.getPrepay_id();
                    payReq.timeStamp = result.getTimestamp();
                    payReq.sign = result.getSign();
                    // Failures while filling or sending the request are logged and not rethrown.
                    wxApi.sendReq(payReq);
                } catch (Exception e) {
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Writes the server figures into the header and wallet label. getCafecoin replaces the
     * rent_money value shown at start, and the wallet row's visibility stays as initView set it.
     */
    @Override
    public void showWallet(WalletResponse response) {
        sumText.setText(response.getCafecoin()+"");
        moneySumText.setText("钱包支付（" + response.getBalance() + "元可用）");
    }

    /**
     * Shows the same success toast as the SDK paths and reloads the wallet. The message text
     * itself is not displayed.
     */
    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(this, "支付成功");
        ((RechargePresenter)presenter).loadWallet();
    }

    /**
     * Closes any loading dialog still showing before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

}
