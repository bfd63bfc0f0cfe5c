/*
 * Shows a recharge sheet that offers two coin products chosen against a given amount and pays for
 * the chosen one through Alipay or WeChat. Products come from the CacheManager cache or, on a
 * miss, from RechargePresenter, which calls back into showProducts(String, List) to cache them.
 * The private showProducts then sorts them, picks two offers and builds the views. The pay button
 * asks the presenter for an order, and showAliResult or showWechatResult launches the matching
 * SDK. Each outcome goes to PayListener and then dismisses the dialog, which also detaches the
 * presenter.
 */
package com.syrevan.xianka.util.Dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.ui.mine.presenter.RechargePresenter;
import com.syrevan.xianka.ui.mine.view.RechargeView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PayDialog extends BaseDialog implements RechargeView {

    /**
     * Amount compared with each product's parsed coin count to decide which two products to offer.
     */
    private int           money;
    private String        title;
    /**
     * WeChat API handle, created in initView and used by showWechatResult to register and send the
     * pay request.
     */
    private IWXAPI        wxApi;
    private Context       context;
    /**
     * Optional receiver of outcomes; every call site checks it for null, so leaving it unset
     * silently drops results.
     */
    private PayListener   payListener;
    private RechargePresenter presenter;

    /**
     * The view is built from the constructor, either at once from the cache or later when the
     * presenter's list arrives.
     */
    public PayDialog(Context context, float amount, int gravity, int money, String title) {
        super(context, amount, gravity);
        this.money = money;
        this.title = title;
        initView(context);
    }

    public void initView(final Context context) {
        this.context = context;
        presenter = new RechargePresenter();
        presenter.attachView(this);
        wxApi = WXAPIFactory.createWXAPI(context, WXPayEntryActivity.APP_ID);
        // A TypeToken is needed because the cache deserializes a generic List, whose element type
        // is erased at runtime.
        Type type = new TypeToken<List<RechargeListResponse.ProductlistBean>>(){}.getType();
        List<RechargeListResponse.ProductlistBean> products
                = (List<RechargeListResponse.ProductlistBean>)CacheManager.getInstance(context).get("cache_productlist", type);
        if (products != null) {
            showProducts(products);
        } else {
            // On a cache miss the stored load-time marker is cleared before fetching; the fetched
            // list arrives in showProducts(String, List), which sets it again.
            Prefs.putString("lm_productlist", "");
            presenter.loadRechargeList();
        }
    }

    /**
     * Sorts the list in place, picks two neighbouring products around money and wires every click
     * handler of the sheet.
     */
    private void showProducts(List<RechargeListResponse.ProductlistBean> products) {
        Collections.sort(products, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareProducts((RechargeListResponse.ProductlistBean)o1,
                        (RechargeListResponse.ProductlistBean)o2);
            }

            // Parses each title without its currency suffix, so "100咖币" compares as 100; if either
            // title is not numeric the pair returns -1.
            public int compareProducts(RechargeListResponse.ProductlistBean o1, RechargeListResponse.ProductlistBean o2) {
                float title1, title2;
                try {
                    title1 = Float.parseFloat(o1.getTitle().replace("咖币", ""));
                    title2 = Float.parseFloat(o2.getTitle().replace("咖币", ""));
                } catch (NumberFormatException e) {
                    return -1;
                }
                //按照咖币数量从小到大排序
                return (int) (title1 - title2);
            }
        });

        final RechargeListResponse.ProductlistBean product2;
        boolean found = false;
        int size = products.size();
        // Defaults to Alipay ("2") and switches to WeChat ("3") when the Alipay app package is not
        // installed. The array lets the click handlers below change it.
        String[] payWay = {"2"};
        if (!AppUtils.isPackageInstalled(this.context, "com.eg.android.AlipayGphone")) {
            payWay[0] = "3";
        }
        RechargeListResponse.ProductlistBean temp1 = null;
        RechargeListResponse.ProductlistBean temp2 = null;
        // With sorted values 10, 50, 100, 500: money 60 first exceeds at 100 (not last), so the
        // offers are 100 and 500. Money 300 exceeds only at 500 (last), so the offers are 100 and
        // 500 again.
        for (int i = 0; i < size; i++) {
            RechargeListResponse.ProductlistBean product = products.get(i);
            float title = 0;
            try {
                // A title that fails to parse stays 0, so it is never picked unless money is
                // negative.
                title = Float.parseFloat(product.getTitle().replace("咖币", ""));
            } catch (NumberFormatException e) { }
            if (money < title && !found) {
                found = true;
                if (i < size - 1) {
                    temp2 = products.get(i+1);
                    temp1 = product;
                } else {
                    temp2 = product;
                    temp1 = products.get(Math.max(size - 2, 0));
                }
                break;
            }
        }
        // When no product exceeds money, the two largest are offered; money 1000 with the list
        // above gives 100 and 500.
        if (!found) {
            if (size == 0) {
                // An empty list returns before setContentView, so the dialog gets no layout.
                return;
            }
            // With a single product, Math.max keeps the index at 0, and both offers are that same
            // product.
            temp1 = products.get(Math.max(size - 2, 0));
            temp2 = products.get(size - 1);
        }
        final RechargeListResponse.ProductlistBean product3 = temp2;
        product2 = temp1;
        // The higher offer is preselected. A one-element array is used so the anonymous click
        // listeners can replace the chosen id.
        final String[] productId = {product3.getPorid() + ""};

        View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_pay, null);
        setContentView(dialogView);
        TextView doTitle = dialogView.findViewById(R.id.do_title);
        TextView payOne1 = dialogView.findViewById(R.id.tv_pay_one1);
        TextView payOne2 = dialogView.findViewById(R.id.tv_pay_one2);
        TextView payTwo1 = dialogView.findViewById(R.id.tv_pay_two1);
        TextView payTwo2 = dialogView.findViewById(R.id.tv_pay_two2);
        final LinearLayout payOne = dialogView.findViewById(R.id.ll_pay_one);
        final LinearLayout payTwo = dialogView.findViewById(R.id.ll_pay_two);
        final LinearLayout more = dialogView.findViewById(R.id.ll_more);
        final RelativeLayout aliPay = dialogView.findViewById(R.id.rl_alipay);
        final ImageView aliSelected = dialogView.findViewById(R.id.iv_ali_select);
        // Same array object as payWay, so the default chosen above and later taps share one value.
        final String[] payTypeFinal = payWay;
        final RelativeLayout wxPay = dialogView.findViewById(R.id.rl_wechat);
        final ImageView wxSelected = dialogView.findViewById(R.id.iv_wechat_select);
        TextView pay = dialogView.findViewById(R.id.btn_pay);
        doTitle.setText(title + "");
        payOne1.setText(product2.getTitle());
        payOne2.setText("¥" + product2.getMoney());
        payTwo1.setText(product3.getTitle());
        payTwo2.setText("¥" + product3.getMoney());
        // Each offer tap records its product id and moves the checked background to itself,
        // keeping exactly one of the three tiles highlighted.
        payOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productId[0] = product2.getPorid() + "";
                payOne.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_checked_bg_half));
                payTwo.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
                more.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
            }
        });
        payTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productId[0] = product3.getPorid() + "";
                payOne.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
                payTwo.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_checked_bg_half));
                more.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
            }
        });
        // Does not change productId. It hands control to the listener's more() and closes the
        // sheet.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOne.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
                payTwo.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_normal_bg_half));
                more.setBackground(PayDialog.this.context.getResources().getDrawable(R.drawable.grid_checked_bg_half));
                if (payListener != null) {
                    payListener.more();
                }
                dismiss();
            }
        });

        // Hides the Alipay row when the app is absent, which matches the WeChat default chosen for
        // payWay.
        if (!AppUtils.isPackageInstalled(this.context, "com.eg.android.AlipayGphone")) {
            aliPay.setVisibility(View.GONE);
        }
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payTypeFinal[0] = "2";
                aliSelected.setVisibility(View.VISIBLE);
                wxSelected.setVisibility(View.INVISIBLE);
            }
        });
        // Warns when WeChat is not installed but still selects it, so a later pay tap will still
        // request a WeChat order.
        wxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isPackageInstalled(PayDialog.this.context, "com.tencent.mm")) {
                    ToastUtil.showToast(v.getContext(), "您还没有安装微信");
                }
                payTypeFinal[0] = "3";
                aliSelected.setVisibility(View.INVISIBLE);
                wxSelected.setVisibility(View.VISIBLE);
            }
        });
        // Routes by the selected method; the presenter's answer arrives in showAliResult or
        // showWechatResult. The loading indicator shown here is cleared there, in showError, or in
        // dismiss.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(payTypeFinal[0])) {
                    if (!AppUtils.isEmptyString(productId[0])) {
                        LoadingDialog.showLoading(PayDialog.this.context);
                        presenter.payByAli(productId[0], "pay", null);
                    } else {
                        if (payListener != null) {
                            payListener.payFail("请选择一件商品");
                        }
                    }
                } else if ("3".equals(payTypeFinal[0])) {
                    if (!AppUtils.isEmptyString(productId[0])) {
                        LoadingDialog.showLoading(PayDialog.this.context);
                        presenter.payByWechat(productId[0], "pay", null);
                    } else {
                        if (payListener != null) {
                            payListener.payFail("请选择一件商品");
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears the loading indicator and detaches the presenter before the base dismiss, so
     * presenter callbacks stop reaching this dialog once it closes.
     */
    @Override
    public void dismiss() {
        LoadingDialog.dismissLoading(context);
        presenter.detachView();
        super.dismiss();
    }

    /**
     * Only hides the loading indicator; the sheet stays open and the listener is not told.
     */
    @Override
    public void showError(String errMsg) {
        LoadingDialog.dismissLoading(context);
    }

    /**
     * Presenter callback for a fetched list. It stamps the load time in Prefs and caches the list
     * for the next dialog. A cache write failure is only logged, and the sheet is still built.
     */
    @Override
    public void showProducts(String rate, List<RechargeListResponse.ProductlistBean> products) {
        Prefs.putString("lm_productlist", Prefs.getCurrentTime());
        try {
            CacheManager.getInstance(context).put("cache_productlist", products);
        } catch (Exception e) {
            LogUtil.log("nothing to do");
        }

        showProducts(products);
    }

    @Override
    public void showWallet(WalletResponse walletResponse) {
    }

    /**
     * Takes the signed order string from the response and hands it to the Alipay SDK.
     */
    @Override
    public void showAliResult(AliResponse response) {
        LoadingDialog.dismissLoading(context);
        final String aliResponse = response.getSign();
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The context passed to the constructor must be an Activity, because PayTask is
                // created with this cast.
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(aliResponse, true);

                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // Status "9000" is handled as success, which broadcasts "update_money"; "8000" is
                // reported as still being confirmed; any other status counts as failure. Every
                // branch dismisses.
                if (TextUtils.equals(resultStatus, "9000")) {
                    BroadcastManager.getInstance(context).sendAction("update_money");
                    if (payListener != null) {
                        payListener.paySuccess();
                    }
                    dismiss();
                } else  if (TextUtils.equals(resultStatus, "8000")) {
                    if (payListener != null) {
                        payListener.payFail("支付结果确认中");
                    }
                    dismiss();
                } else {
                    if (payListener != null) {
                        payListener.payFail("支付失败");
                    }
                    dismiss();
                }
            }
        };
        // payV2 waits for the payment to complete, so it runs on a new thread; the listener calls
        // and dismiss above therefore run on that thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Registers the app id and installs a one-shot result handler on WXPayEntryActivity before
     * sending the pay request, so the callback has a receiver when it arrives.
     */
    @Override
    public void showWechatResult(WechatResponse response) {
        final WechatResponse.ResultBean wechatResponse = response.getResult();
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler(){
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                LoadingDialog.dismissLoading(context);
                // The static handler is cleared on the first response, so one request yields at
                // most one outcome.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = "+ resp.errCode);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        BroadcastManager.getInstance(context).sendAction("update_money");
                        if (payListener != null) {
                            payListener.paySuccess();
                        }
                        dismiss();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (payListener != null) {
                            payListener.payFail("取消支付");
                        }
                        dismiss();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        if (payListener != null) {
                            payListener.payFail("支付失败");
                        }
                        dismiss();
                        break;
                    // Other error codes leave the sheet open, although the handler has already
                    // been removed.
                    default:
                        break;
                }
            }
        });
        // Builds PayReq from the prepay fields returned by the server plus the fixed "Sign=WXPay"
        // package value. Any exception is only logged, leaving the loading indicator up.
        Runnable weChatRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq request = new PayReq();
                    request.appId = WXPayEntryActivity.APP_ID;
                    request.nonceStr = wechatResponse.getNonce_str();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = wechatResponse.getMch_id();
                    request.prepayId = wechatResponse.getPrepay_id();
                    request.timeStamp = wechatResponse.getTimestamp();
                    request.sign = wechatResponse.getSign();
                    wxApi.sendReq(request);
                } catch (Exception e) {
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        };

        new Thread(weChatRunnable).start();
    }


    @Override
    public void onSuccess() {
    }

    @Override
    public void showMessage(String message) {
    }


    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Outcome callbacks: more() when the user asks for other products, payFail with a message to
     * show, and paySuccess after a confirmed payment.
     */
    public interface PayListener {
        void more();
        void payFail(String errMsg);
        void paySuccess();
    }
}
