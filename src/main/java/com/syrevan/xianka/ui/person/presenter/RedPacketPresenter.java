/*
 * Sends a red packet to another user, paying through WeChat, Alipay or the wallet depending on
 * paymode. The same map goes to the matching endpoint on an IO thread. Each mode's response
 * reaches its own RedPackView method on the main thread, while every error goes to showMessage.
 */
package com.syrevan.xianka.ui.person.presenter;

import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.bean.response.RedPackAliResponse;
import com.syrevan.xianka.bean.response.RedPackWalletResponse;
import com.syrevan.xianka.bean.response.RedPackWeChatResponse;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.person.view.RedPackView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 红包
 */
public class RedPacketPresenter extends BasePresenter<RedPackView> {

    /**
     * 发送红包
     *
     * @param paymode  支付方式
     * @param method   发送方式
     * @param touserid 接收者id
     * @param reward   金额
     * @param remark   红包寄语
     */
    public void sendRedPacket(String paymode, String method, String touserid, String reward, String remark) {
        // All five values are sent as given. remark is put in the map even when empty, unlike the
        // optional notes in the order payment.
        Map<String, String> map = new HashMap<>();
        map.put("paymode", paymode);
        map.put("method", method);
        map.put("touserid", touserid);
        map.put("reward", reward);
        map.put("remark", remark);
        // paymode must be non-null because equals is called on it. Any value other than "weixin",
        // "alipay" or "wallet" falls through every branch, so no request is made and the view
        // hears nothing.
        if (paymode.equals("weixin")) {
            RetrofitClient.getService().payQuestionByWechat(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleResultObserver<RedPackWeChatResponse>() {
                        @Override
                        protected void onSuccess(Disposable d, RedPackWeChatResponse response) {
                            addDisposable(d);
                            // WeChat replies with a RedPackWeChatResponse, which goes whole to
                            // showRedPackWeChat.
                            if (view != null) view.showRedPackWeChat(response);
                        }

                        @Override
                        protected void onError(Disposable d, String message) {
                            addDisposable(d);
                            if (view != null) view.showMessage(message);
                        }
                    });
        } else if (paymode.equals("alipay")) {
            // For example, paymode "alipay" with reward "5" sends both values unchanged to
            // payQuestionByAli.
            RetrofitClient.getService().payQuestionByAli(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleResultObserver<RedPackAliResponse>() {
                        @Override
                        protected void onSuccess(Disposable d, RedPackAliResponse response) {
                            addDisposable(d);
                            // Alipay replies go to showRedPackAli; each mode has its own response
                            // type and view method.
                            if (view != null) view.showRedPackAli(response);
                        }

                        @Override
                        protected void onError(Disposable d, String message) {
                            addDisposable(d);
                            if (view != null) view.showMessage(message);
                        }
                    });
        } else if (paymode.equals("wallet")) {
            RetrofitClient.getService().payQuestionByWallet(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleResultObserver<RedPackWalletResponse>() {
                        @Override
                        protected void onSuccess(Disposable d, RedPackWalletResponse response) {
                            addDisposable(d);
                            // The wallet endpoint returns a RedPackWalletResponse for
                            // showRedPackWallet, not a plain string as the order payment does.
                            if (view != null) view.showRedPackWallet(response);
                        }

                        @Override
                        protected void onError(Disposable d, String message) {
                            addDisposable(d);
                            // Errors from all three modes share showMessage, so the view cannot
                            // tell from the call which mode failed.
                            if (view != null) view.showMessage(message);
                        }
                    });
        }
    }
}
