package com.syrevan.xianka.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with a payment's result; it hands the result to the screen that asked for the payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The app's id at WeChat's open platform. */
    public static final String APP_ID = "wx0000000000000000";

    private static IWXAPIEventHandler payHandler;

    private IWXAPI api;

    /** The screen waiting for a payment's result, or null. */
    public static void setPayHandler(IWXAPIEventHandler handler) {
        payHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (payHandler != null) {
            payHandler.onResp(resp);
        }
        finish();
    }
}
