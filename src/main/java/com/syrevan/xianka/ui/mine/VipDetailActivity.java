/*
 * Shows one VIP product passed in by Intent, styles its card by tier position, and lets the user
 * pay for it by Alipay, WeChat or wallet balance. initView reads the extras, Prefs values and the
 * product's pay-type string to decide which payment rows and marks appear. A payment row click
 * asks the MemberPresenter for an order. The presenter answers through showAliResult or
 * showWechatResult, which hand the order to the payment SDK on a worker thread and bring the
 * outcome back to the UI thread. A confirmed payment calls loadUserInfo on the presenter, and
 * onSuccess closes the screen with RESULT_OK.
 */
package com.syrevan.xianka.ui.mine;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.presenter.MemberPresenter;
import com.syrevan.xianka.ui.mine.view.VipView;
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

import java.util.List;
import java.util.Map;

/**
 * Acts as the VipView for MemberPresenter, so presenter callbacks arrive through the show and on
 * methods below. Every cast of presenter to MemberPresenter relies on buildPresenter returning
 * one.
 */
public class VipDetailActivity extends BaseActivity implements View.OnClickListener, VipView {

    private ImageView backButton;
    private RelativeLayout contentLayout;
    private ImageView levelIcon;
    private TextView levelText;

    private TextView priceText;
    private TextView dateText;
    private TextView locationText;

    private RelativeLayout aliLayout;
    private TextView aliPayMark;
    private RelativeLayout wechatLayout;
    private TextView wechatPayMark;
    private RelativeLayout walletLayout;
    private TextView moneySumText;
    private TextView walletPayMark;

    /**
     * Null until initView builds it. showWechatResult registers the app id on it and sends each
     * payment request through it.
     */
    private IWXAPI wxApi;

    /**
     * The product being bought, read from the "vipbean" extra. It is required: initView finishes
     * the activity when it is absent, and every pay click sends its getPorid().
     */
    private VipResponse.ProductlistBean productBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_detail;
    }

    @Override
    protected Presenter createPresenter() {
        // Delegates to buildPresenter so a subclass can supply its own MemberPresenter. Returning
        // any other Presenter type would break the casts in the click and callback methods.
        return buildPresenter();
    }

    protected MemberPresenter buildPresenter() {
        return new MemberPresenter();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        levelIcon = findViewById(R.id.iv_ic);
        levelText = findViewById(R.id.tv_level);
        priceText = findViewById(R.id.tv_price);
        dateText = findViewById(R.id.tv_date);
        locationText = findViewById(R.id.tv_location);
        aliLayout = findViewById(R.id.rl_ali);
        aliPayMark = findViewById(R.id.tv_ali_paymark);
        wechatLayout = findViewById(R.id.rl_wechat);
        wechatPayMark = findViewById(R.id.tv_wechat_paymark);
        walletLayout = findViewById(R.id.rl_wallet);
        moneySumText = findViewById(R.id.tv_money_sum);
        walletPayMark = findViewById(R.id.tv_wallet_paymark);

        backButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);

        // position picks the tier styling. It defaults to 0, the first case, when the extra is
        // missing.
        int position = getIntent().getIntExtra("position", 0);
        productBean = (VipResponse.ProductlistBean) getIntent().getSerializableExtra("vipbean");
        // Everything below reads getPaytype and getMoney from the product, so finish and return
        // stop initView before those reads when there is no product.
        if (productBean == null) {
            finish();
            return;
        }
        // Positions 0 to 6 each set the same text on levelText and locationText, plus a matching
        // background and icon. Any other value matches no case and leaves the layout's own
        // defaults.
        switch (position) {
            case 0:
                levelText.setText("贵族~帝皇");
                locationText.setText("贵族~帝皇");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_dihuang);
                levelIcon.setImageResource(R.drawable.vip_ic_dihuang);
                break;
            case 1:
                levelText.setText("贵族~国王");
                locationText.setText("贵族~国王");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_guowang);
                levelIcon.setImageResource(R.drawable.vip_ic_guowang);
                break;
            case 2:
                levelText.setText("贵族~亲王");
                locationText.setText("贵族~亲王");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_qinwang);
                levelIcon.setImageResource(R.drawable.vip_ic_qinwang);
                break;
            case 3:
                levelText.setText("贵族~公爵");
                locationText.setText("贵族~公爵");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_gongjue);
                levelIcon.setImageResource(R.drawable.vip_ic_gongjue);
                break;
            case 4:
                levelText.setText("贵族~骑士");
                locationText.setText("贵族~骑士");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_qishi);
                levelIcon.setImageResource(R.drawable.vip_ic_qishi);
                break;
            case 5:
                levelText.setText("贵族~剑士");
                locationText.setText("贵族~剑士");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_jianshi);
                levelIcon.setImageResource(R.drawable.vip_ic_jianshi);
                break;
            case 6:
                levelText.setText("贵族~游侠");
                locationText.setText("贵族~游侠");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_youxia);
                levelIcon.setImageResource(R.drawable.vip_ic_youxia);
                break;
        }

        // paytype is matched by substring, one digit per channel: "2" for the Alipay row, "3" for
        // WeChat and "4" for the wallet. For example, "2,4" shows the Alipay and wallet rows and
        // hides WeChat.
        String paytype = productBean.getPaytype();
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
        if (paytype.contains("4")) {
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }

        // The stored Paymark makes at most one row's mark visible. This chain only ever sets
        // VISIBLE, so unmatched marks keep whatever visibility the layout gives them.
        String paymark = Prefs.getString("Paymark");
        if (paymark.equals("2")) {
            aliPayMark.setVisibility(View.VISIBLE);
        } else if (paymark.equals("3")) {
            wechatPayMark.setVisibility(View.VISIBLE);
        } else if (paymark.equals("4")){
            walletPayMark.setVisibility(View.VISIBLE);
        }

        priceText.setText(productBean.getMoney());
        dateText.setText(Prefs.getString("Vipexpired"));
        // The balance comes from Prefs with 0.0f as the default. Float concatenation prints it as,
        // for example, 0.0 or 12.5 inside the label.
        moneySumText.setText("钱包支付（"+Prefs.getFloat("money", 0.0f)+"元可用）");
    }

    /**
     * Left empty, because this screen takes its product from the Intent rather than from these
     * list callbacks.
     */
    @Override
    public void showVipProducts(List<VipResponse.ProductlistBean> list) {

    }

    @Override
    public void showRenewProducts(List<VipResponse.ProductlistBean> list) {

    }

    /**
     * Also closes the loading dialog that the Alipay and WeChat clicks open before their requests,
     * since an error ends that request.
     */
    @Override
    public void showError(String message) {
        ToastUtil.showToast(this, message);
        LoadingDialog.dismissLoading(this);
    }

    /**
     * payV2 blocks until the Alipay flow returns, so the call runs on a new thread. Its result map
     * is posted to payHandler, which handles it on the UI thread.
     */
    @Override
    public void showAliResult(AliResponse response) {
        final String sign = response.getSign();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(VipDetailActivity.this);
                // The second argument asks the Alipay SDK to show its own loading view while it
                // works.
                Map<String, String> result = alipay.payV2(sign,true);
                Message msg = new Message();
                // what = 1 is the only code payHandler acts on.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built. It is
     * therefore bound to the main thread's looper, so handleMessage can touch views and show
     * toasts.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is closed for every message before the result is examined.
            LoadingDialog.dismissLoading(VipDetailActivity.this);
            switch (msg.what) {
                case 1:
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as paid and reloads user info through the
                    // presenter. "8000" shows a still-confirming toast. Anything else, including a
                    // missing status, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ((MemberPresenter)presenter).loadUserInfo();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(VipDetailActivity.this, "支付结果确认中");
                    } else {
                        ToastUtil.showToast(VipDetailActivity.this, "支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * Hands WXPayEntryActivity a response callback before the request is sent, so the WeChat
     * result delivered to that activity can reach this screen.
     */
    @Override
    public void showWechatResult(WechatResponse response) {
        final WechatResponse.ResultBean result = response.getResult();
        // registerApp with the same APP_ID used to create wxApi has to happen before sendReq.
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                LoadingDialog.dismissLoading(VipDetailActivity.this);
                // The callback clears itself with setPayHandler(null) on its first response, so it
                // serves a single payment.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // errCode 0 reloads user info, and -1 and -2 show their toasts. Any other code
                // only closes the dialog and logs.
                switch (baseResp.errCode) {
                    case -2:
                        ToastUtil.showToast(VipDetailActivity.this, "取消支付");
                        break;
                    case -1:
                        ToastUtil.showToast(VipDetailActivity.this, "支付失败");
                        break;
                    case 0:
                        ((MemberPresenter)presenter).loadUserInfo();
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
                    // packageValue is the fixed literal the WeChat pay request uses. The other
                    // fields are copied from the server's prepay result.
                    payReq.packageValue = "Sign=WXPay";
                    payReq.partnerId = result.getMch_id();
                    payReq.prepayId = result.getPrepay_id();
                    payReq.timeStamp = result.getTimestamp();
                    payReq.sign = result.getSign();
                    // Any exception from building or sending the request is logged and not
                    // rethrown, and the thread then ends.
                    wxApi.sendReq(payReq);
                } catch (Exception e) {
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The message text is ignored. This callback only triggers a wallet reload on the presenter.
     */
    @Override
    public void showMessage(String message) {
        ((MemberPresenter)presenter).loadWallet();
    }

    /**
     * Ends the purchase flow: the caller receives RESULT_OK and this screen closes.
     */
    @Override
    public void onSuccess() {
        ToastUtil.showToast(this, "开通成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reloads user info, the same call made after a confirmed Alipay or WeChat payment.
     */
    @Override
    public void onRefresh() {
        ((MemberPresenter)presenter).loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_wechat:
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                    ToastUtil.showToast(this, "您还没有安装微信");
                }
                // The dialog opened here is closed by showError, payHandler or the WeChat onResp
                // callback.
                LoadingDialog.showLoading(this);
                ((MemberPresenter)presenter).requestWechatPay(productBean.getPorid(), "pay", null);
                break;
            case R.id.rl_ali:
                if (!AppUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")) {
                    ToastUtil.showToast(this, "您还没有安装支付宝");
                }
                LoadingDialog.showLoading(this);
                ((MemberPresenter)presenter).requestAliPay(productBean.getPorid(), "pay", null);
                break;
            // Balance payment opens no loading dialog, unlike the two SDK paths, and goes straight
            // to the presenter.
            case R.id.rl_wallet:
                ((MemberPresenter)presenter).requestBalancePay(productBean.getPorid(), "pay", null);
                break;
        }
    }

    /**
     * Dismisses any loading dialog still open so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

}
