/*
 * Recharge screen that shows the wallet balance and a three-column grid of products, then pays for
 * the chosen one through Alipay or WeChat. RechargePresenter loads the balance and the product
 * list and answers a payment request with showAliResult or showWechatResult, which start the
 * matching SDK. Alipay results come back through payHandler, and WeChat results through a handler
 * installed on WXPayEntryActivity. Either path reloads the wallet on success. payOrder and
 * selectedMoney are shared between the adapter listener and the click handler: the adapter fills
 * them and onClick checks them before any request is sent.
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
import android.view.inputmethod.InputMethodManager;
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
import com.syrevan.xianka.ui.mine.adapter.AccountAdapter;
import com.syrevan.xianka.ui.mine.presenter.RechargePresenter;
import com.syrevan.xianka.ui.mine.view.RechargeView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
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

public class AccountActivity extends BaseActivity implements View.OnClickListener, RechargeView {

    private ImageView ivBack;
    private TextView tvRecord;
    private TextView tvExchange;
    private TextView tvSum;
    private RecyclerView recyclerView;
    private AccountAdapter accountAdapter;

    private RelativeLayout rlWechat;
    private RelativeLayout rlAli;
    private TextView tvAliPayMark;
    private TextView tvWechatPayMark;
    private TextView tvService;

    /**
     * The list handed to the adapter at construction; later product lists reach the adapter
     * through setProducts instead.
     */
    private List<RechargeListResponse.ProductlistBean> rechargeList = new ArrayList<>();


    //支付宝支付
    private String payOrder;
    private String selectedMoney;

    private IWXAPI wxApi; //微信支付

    /**
     * Created while the activity is constructed, so it runs on the main thread and may touch views
     * and dialogs. Every message first dismisses the loading dialog; only what == 1, which carries
     * the Alipay result map, is handled further.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissLoading(AccountActivity.this);
            switch (msg.what) {
                case 1:
                    // A message without a result map is dropped after the dialog has been
                    // dismissed.
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(AccountActivity.this, "支付成功");
                        ((RechargePresenter) presenter).loadWallet();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(AccountActivity.this, "支付结果确认中");
                    } else {
                        ToastUtil.showToast(AccountActivity.this, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected Presenter createPresenter() {
        return createAccountPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvRecord = findViewById(R.id.tv_record);
        tvExchange = findViewById(R.id.tv_exchange);
        tvSum = findViewById(R.id.tv_sum);
        recyclerView = findViewById(R.id.recycler);
        rlWechat = findViewById(R.id.rl_wechat);
        rlAli = findViewById(R.id.rl_ali);
        tvAliPayMark = findViewById(R.id.tv_ali_paymark);
        tvWechatPayMark = findViewById(R.id.tv_wechat_paymark);
        tvService = findViewById(R.id.tv_service);


        // Three columns, scrolling vertically; the last cell is treated as the custom-amount entry
        // by the payment checks in onClick.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        accountAdapter = new AccountAdapter(AccountActivity.this, rechargeList);
        recyclerView.setAdapter(accountAdapter);

        ivBack.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
        tvExchange.setOnClickListener(this);
        rlAli.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        tvService.setOnClickListener(this);


        //充值金额
        tvSum.setText(Prefs.getFloat("money", 0f) + "");
        tvSum.setTypeface(Typeface.createFromAsset(getAssets(), "DINProBold.ttf"));

        //支付方式
        accountAdapter.setOnItemClickListener(new AccountAdapter.AccountItemListener() {
            @Override
            public void onPayTypeSelected(String id) {
                if (id.contains("2")) {
                    rlAli.setVisibility(View.VISIBLE);
                } else
                    rlAli.setVisibility(View.GONE);
                if (id.contains("3")) {
                    rlWechat.setVisibility(View.VISIBLE);
                } else
                    rlWechat.setVisibility(View.GONE);
            }


            @Override
            public void onSelectionCleared() {
                //收起软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onItemSelected(int position, boolean isNew) {
                if (!isNew) {
                    payOrder = accountAdapter.getProductId();
                }
            }
        });


        //创建微信API
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);
        ((RechargePresenter) presenter).loadWallet();
        ((RechargePresenter) presenter).loadMoneyList();
    }


    protected RechargePresenter createAccountPresenter() {
        return new RechargePresenter();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_ali:
                // This check only warns; the payment request is still sent.
                if (!AppUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")) {
                    ToastUtil.showToast(this, "您还没有安装支付宝");
                }
                selectedMoney = accountAdapter.getCustomMoney();
                // The request is refused only when both a product id and a custom amount are
                // missing.
                if (AppUtils.isEmptyString(payOrder) && AppUtils.isEmptyString(selectedMoney)){
                    ToastUtil.showToast(this,"您还没有选择商品");
                    return;
                }

                // Custom amounts must be at least 10. For example, "9.5" and "abc" (parsed as 0)
                // are rejected and "10" passes. An accepted amount then replaces payOrder with its
                // encrypted form.
                if (accountAdapter.getSelectedPosition() == accountAdapter.getItemCount() - 1) {
                    if (parseMoney(selectedMoney) < 10.0f) {
                        ToastUtil.showToast(this, "充值金额需大于10元");
                        return;
                    }
                    payOrder = CryptoUtils.aesEncryptHex(selectedMoney,Prefs.getString("token"));
                }

                // The dialog is dismissed later by payHandler, by showError, or by onDestroy.
                LoadingDialog.showLoading(this);
                ((RechargePresenter)presenter).payByAli(payOrder,"pay",null);
                break;
            // Same checks and order construction as the Alipay branch, ending in a WeChat request.
            case R.id.rl_wechat:
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                    ToastUtil.showToast(this, "您还没有安装微信");
                }
                selectedMoney = accountAdapter.getCustomMoney();

                if (AppUtils.isEmptyString(payOrder) && AppUtils.isEmptyString(selectedMoney)){
                    ToastUtil.showToast(this,"您还没有选择商品");
                    return;
                }

                if (accountAdapter.getSelectedPosition() == accountAdapter.getItemCount() - 1) {
                    if (parseMoney(selectedMoney) < 10.0f) {
                        ToastUtil.showToast(this, "充值金额需大于10元");
                        return;
                    }
                    payOrder = CryptoUtils.aesEncryptHex(selectedMoney,Prefs.getString("token"));
                }

                LoadingDialog.showLoading(this);
                ((RechargePresenter)presenter).payByWechat(payOrder,"pay",null);
                break;
            case R.id.tv_exchange:
                // Exchange needs a bound phone; "0" in "isbind" sends the user to bind one first.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(this);
                    return;
                }
                intent = new Intent(this, ExchangeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_record:
                WalletRecordActivity.start(this,0);
                break;
            case R.id.tv_service:
                // Opens a customer-service chat with a fixed target id through RongIM.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.CUSTOMER_SERVICE, "fankui5", "专属客服");
                break;
            default:
        }
    }

    /**
     * Null or unparsable input gives 0, so the minimum-amount check rejects it rather than
     * throwing.
     */
    private float parseMoney(String money) {
        try {
            return money == null ? 0f : Float.parseFloat(money);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public void showError(String error) {
        ToastUtil.showToast(this, error);
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void onSuccess() {
        Type type = new TypeToken<List<RechargeListResponse.ProductlistBean>>() {
        }.getType();
        List<RechargeListResponse.ProductlistBean> ps = CacheManager.getInstance(this).get("cache_rmblist", type);
        if (ps != null) {
            accountAdapter.setProducts(ps);
        } else {
            Prefs.putString("lm_rmblist", "");
        }
        String pays = Prefs.getString("Paymark");
        if (pays.equals("2")) {
            tvAliPayMark.setVisibility(View.VISIBLE);
        } else if (pays.equals("3")) {
            tvWechatPayMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProducts(String payMark, List<RechargeListResponse.ProductlistBean> response) {
        if (response != null) {
            accountAdapter.setProducts(response);
        }
        if (payMark.equals("2")) {
            tvAliPayMark.setVisibility(View.VISIBLE);
        } else if (payMark.equals("3")) {
            tvWechatPayMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAliResult(AliResponse response) {
        final String sign = response.getSign();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AccountActivity.this);
                //支付结果
                Map<String, String> result = alipay.payV2(sign, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void showWechatResult(WechatResponse response) {
        final WechatResponse.ResultBean result = response.getResult();

        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                LoadingDialog.dismissLoading(AccountActivity.this);
                // The handler clears itself so a later result is not routed to this activity.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.debug("payway  onPayFinish, errCode = " + resp.errCode);
                // errCode 0 reloads the wallet; other codes than 0, -1 and -2 only dismiss the
                // dialog.
                switch (resp.errCode) {
                    case 0://成功
                        ToastUtil.showToast(AccountActivity.this, "支付成功");
                        ((RechargePresenter) presenter).loadWallet();
                        break;
                    case -1://错误
                        ToastUtil.showToast(AccountActivity.this, "支付失败");
                        break;
                    case -2://支付取消
                        ToastUtil.showToast(AccountActivity.this, "取消支付");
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
                    // Fixed package value the WeChat SDK expects for app payments.
                    payReq.packageValue = "Sign=WXPay";
                    payReq.partnerId = result.getMch_id();
                    payReq.prepayId = result.getPrepay_id();
                    payReq.timeStamp = result.getTimestamp();
                    payReq.sign = result.getSign();
                    wxApi.sendReq(payReq);
                } catch (Exception e) {
                    LogUtil.debug("payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void showWallet(WalletResponse response) {
        tvSum.setText(response.getBalance() + "");
    }


    @Override
    protected void onDestroy() {
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account;
    }

}
