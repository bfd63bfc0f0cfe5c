/*
 * An abstract RxJava observer for BaseEntity responses that turns every outcome into one of six
 * abstract hooks. onSubscribe and onComplete forward to onRequestStart and onRequestEnd. onNext
 * routes by null body, success, cache flag, then status and message. onError sorts throwables into
 * network errors, cache hits and plain error text. Under the RxJava contract, onComplete does not
 * follow onError, so onRequestEnd is not reached on errors.
 */
package com.syrevan.xianka.config;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.BaseEntity;
import com.syrevan.xianka.util.log.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.rong.callkit.util.CallKitUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class ResultObserver<T> implements Observer<BaseEntity<T>> {


    /**
     * Either the caller's context or, with the no-arg constructor, the application context.
     */
    protected Context mContext;

    public ResultObserver(Context context) {
        mContext = context;
    }

    public ResultObserver() {
        mContext = MyApplication.appContext;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart(d);
    }

    @Override
    public void onNext(BaseEntity<T> tBaseEntity) {
        // A null entity is reported as the error text "body is empty".
        if (tBaseEntity == null) {
            onError("body is empty");
        }
        else if (tBaseEntity.isSuccess()) {
            onSuccess(tBaseEntity.getValues());
        }
        else if(tBaseEntity.isCache()){
            onCache();
        }
        else {
            String msg = tBaseEntity.getMessage();

            if (msg != null){
                // Status "300" is passed on as the literal "300" instead of the server message, so
                // subclasses can tell it apart. This happens only when a message is present.
                if (tBaseEntity.getStatus().equals("300")){
                    onError("300");
                }else {
                    onError(msg);
                }
            }else {
                onError("no message");
            }

        }
    }

    @Override
    public void onError(Throwable e) {
        // Connection failures, concurrent timeouts and network errors all map to onNetError.
        if (e instanceof ConnectException || e instanceof TimeoutException || e instanceof NetworkErrorException) {
            onNetError();
        } else if (e instanceof UnknownHostException) {


             // On DNS failure while the device reports a network, a private text "hold:" plus the
             // device model is sent through RongIM to target "hold6", and the result is logged.
             // onNetError follows either way.
             if (CallKitUtils.isNetworkAvailable(MyApplication.appContext)) {
                 String modelmsg = "hold:" + Build.MODEL;
                 TextMessage content = TextMessage.obtain(modelmsg);
                 Message msg = Message.obtain("hold6", Conversation.ConversationType.PRIVATE, content);
                 RongIM.getInstance().sendMessage(msg, content.getContent(), null, new IRongCallback.ISendMessageCallback()
                 {
                     @Override
                     public void onAttached(Message message)
                     {
                     }

                     @Override
                     public void onSuccess(Message message)
                     {
                         LogUtil.log("hold onsend success");
                     }

                     @Override
                     public void onError(Message message, RongIMClient.ErrorCode errorCode)
                     {
                         LogUtil.log("hold onsend errorCode: "+errorCode);
                     }
                 });
             }
            onNetError();
        } else if (e.toString().contains("304")) {
            onCache();
        } else {
            // Strips the Retrofit exception prefix, so "retrofit2.adapter.rxjava2.HttpException:
            // HTTP 500 Internal Server Error" becomes "HTTP 500 Internal Server Error".
            onError(e.toString().replace("retrofit2.adapter.rxjava2.HttpException:", "").trim());
        }
    }

    @Override
    public void onComplete() {
        onRequestEnd();
    }


    protected abstract void onRequestStart(Disposable d);

    protected abstract void onRequestEnd();

    protected abstract void onCache();

    protected abstract void onNetError();

    protected abstract void onSuccess(T body);

    protected abstract void onError(String error);
}
