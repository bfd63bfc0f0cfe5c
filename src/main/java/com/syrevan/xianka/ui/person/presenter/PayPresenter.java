/*
 * Builds one order-payment request and sends it to one of three payment endpoints, chosen by
 * paymode. Each request runs on an IO thread, and its result is observed on the main thread. Each
 * mode's reply reaches its own PayView method, and every failure goes to showPayError. An
 * unrecognised paymode makes no request and reports an error at once.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.PayView;
import com.syrevan.xianka.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 商品支付
 */
public class PayPresenter extends BasePresenter<PayView> {

    /**
     * 商品支付
     *
     * @param paymode       支付方式
     * @param offeruserid   报价用户id
     * @param skillid       报价技能
     * @param gameid        报价游戏
     * @param servicemode   报价模式
     * @param servicetime   报价时间
     * @param serviceprice  服务价格
     * @param priceunit     服务价格单位(比如15个金币)
     * @param serviceamount 支付总金额
     * @param servicenotes  备注
     */
    public void pay(final String paymode, String offeruserid, String skillid, String gameid, String servicemode,
                    String servicetime, String serviceprice, String priceunit, String serviceamount, String servicenotes) {
        // The same map serves every payment mode. fastpayment is always "normal", and paymode
        // itself is sent along with the other fields.
        Map<String, String> params = new HashMap<>();
        params.put("paymode", paymode);
        params.put("fastpayment", "normal");
        params.put("offeruserid", offeruserid);
        params.put("skillid", skillid);
        params.put("gameid", gameid);
        params.put("servicemode", servicemode);
        params.put("servicetime", servicetime);
        params.put("serviceprice", serviceprice);
        params.put("priceunit", priceunit);
        params.put("serviceamount", serviceamount);
        // Notes are optional. When AppUtils.isEmptyString reports servicenotes as empty, the key
        // is left out of the map rather than sent.
        if (!AppUtils.isEmptyString(servicenotes)) {
            params.put("servicenotes", servicenotes);
        }
        // paymode must be non-null, because a switch on a null String throws NullPointerException.
        // Only the exact values "alipay", "weixin" and "wallet" reach an endpoint.
        switch (paymode) {
            case "alipay":
                RetrofitClient.getService().payByAli(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<AliResponse>() {
                            @Override
                            protected void onSuccess(Disposable d, AliResponse response) {
                                addDisposable(d);
                                // Alipay replies with an AliResponse, which goes whole to
                                // showAliPay.
                                if (view != null) view.showAliPay(response);
                            }

                            @Override
                            protected void onError(Disposable d, String message) {
                                addDisposable(d);
                                if (view != null) view.showPayError(message);
                            }
                        });
                break;
            case "weixin":
                RetrofitClient.getService().payByWechat(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<WechatResponse>() {
                            @Override
                            protected void onSuccess(Disposable d, WechatResponse response) {
                                addDisposable(d);
                                // WeChat pay replies with a WechatResponse for showWechatPay,
                                // unlike the Alipay type above.
                                if (view != null) view.showWechatPay(response);
                            }

                            @Override
                            protected void onError(Disposable d, String message) {
                                addDisposable(d);
                                if (view != null) view.showPayError(message);
                            }
                        });
                break;
            case "wallet":
                RetrofitClient.getService().payByWallet(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleResultObserver<String>() {
                            @Override
                            protected void onSuccess(Disposable d, String response) {
                                // The wallet endpoint returns a plain string, which is passed
                                // unchanged to showPayMessage. For example, paymode "wallet" sends
                                // the full map to payByWallet.
                                addDisposable(d);
                                if (view != null) view.showPayMessage(response);
                            }

                            @Override
                            protected void onError(Disposable d, String message) {
                                addDisposable(d);
                                if (view != null) view.showPayError(message);
                            }
                        });
                break;
            default:
                // Any other value, such as "card", sends nothing and gives the error text straight
                // to the view.
                view.showPayError("请选择正确的支付方式");

        }
    }
}
