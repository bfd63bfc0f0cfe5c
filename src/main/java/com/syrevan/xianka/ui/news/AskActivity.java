/*
 * Lets the user write a question to another user, choose a video or text reply, and pay a random
 * price of 1 to 20 by WeChat, Alipay or the stored wallet balance. Each pay option checks the
 * text, then asks RedPacketPresenter to create an order, and the presenter answers through one of
 * the RedPackView callbacks. The WeChat and Alipay callbacks start the SDK payment on a background
 * thread. Results come back through a handler set on WXPayEntryActivity or through this class's
 * Handler. On success each of the three paths sends a RedPackMessage over RongIM to the target and
 * opens the private chat. The pay options and the reroll button stay unclickable from the order
 * request until a result or message arrives.
 */
package com.syrevan.xianka.ui.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.RedPackAliResponse;
import com.syrevan.xianka.bean.response.RedPackWalletResponse;
import com.syrevan.xianka.bean.response.RedPackWeChatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.ui.person.presenter.RedPacketPresenter;
import com.syrevan.xianka.ui.person.view.RedPackView;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class AskActivity extends BaseActivity implements View.OnClickListener, RedPackView {

    private ImageView backButton;
    private TextView randomButton;
    private TextView priceText;
    private ImageView tabLine1;
    private ImageView tabLine2;
    private TextView videoTab;
    private TextView msgTab;
    private EditText contentInput;
    private TextView wordCountText;
    private RelativeLayout wechatLayout;
    private RelativeLayout aliLayout;
    private RelativeLayout walletLayout;
    private TextView moneySumText;

    /**
     * Target user id read from the "userid" extra; the RongIM target id is "youzu" followed by it.
     */
    private String userId;
    /**
     * Reply mode passed to the presenter and put into the message: "video" by default, "text"
     * after the message tab is tapped.
     */
    private String mediaType = "video";
    /**
     * Trimmed question text, set only when a pay option passes its checks; the payment callbacks
     * read it later to build the message.
     */
    private String content;
    private Random random;
    /**
     * Current price as a decimal string from 1 to 20; the same string is sent as the order amount
     * and as the message money.
     */
    private String randomNumber;
    /**
     * Order id stored by the Alipay and wallet callbacks; the WeChat path reads its order id
     * straight from the response instead.
     */
    private int orderId;
    private IWXAPI wxApi;
    private List<String> sensitiveWords;
    /**
     * Wallet balance from Prefs key "money", 0 if absent; the wallet option is hidden whenever the
     * price exceeds it.
     */
    private float balance;

    /**
     * Receives the Alipay result posted by the pay thread (what 1, obj the result map) and handles
     * it on the main thread, where it was created with the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the loading dialog closes for every message whatever
            // the outcome.
            LoadingDialog.dismissLoading(AskActivity.this);
            switch (msg.what) {
                case 1: {
                    // Re-enables the pay and reroll controls that were disabled when the order was
                    // requested.
                    wechatLayout.setClickable(true);
                    aliLayout.setClickable(true);
                    walletLayout.setClickable(true);
                    randomButton.setClickable(true);
                    if (msg == null || msg.obj == null) {
                        return;
                    }
                    // Wraps the map returned by PayTask.payV2 so its status code can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(AskActivity.this, "支付成功");
                        // Uses the order id stored by showRedPackAli before the pay thread
                        // started.
                        sendRedPackMessage(content, randomNumber, orderId+"");
                        RongIM.getInstance().startPrivateChat(AskActivity.this, "youzu"+userId, "");
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(AskActivity.this, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.showToast(AskActivity.this, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Starts the screen for the given target user; initView reads the id back from the "userid"
     * extra.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, AskActivity.class);
        intent.putExtra("userid", userId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        userId = getIntent().getStringExtra("userid");
        // WeChat API instance for the app id held by WXPayEntryActivity; it is registered with
        // that id later, in showRedPackWeChat.
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);
        // Must run before the price logic below, because it binds the views and loads balance;
        // without it moneySumText would be null and balance still 0.
        initViews();

        random = new Random();
        // nextInt(20) returns 0 to 19, so the price is 1 to 20; for example, a draw of 7 shows
        // "8".
        randomNumber = random.nextInt(20)+1+"";
        priceText.setText(randomNumber);
        priceText.setTypeface(Typeface.createFromAsset(getAssets(), "DINProBold.ttf"));
        moneySumText.setText("钱包支付 (" + balance + "元)");
        // Wallet is offered only if the price fits the balance: with balance 5.5 and price "8",
        // 8.0 > 5.5 hides the wallet option.
        if (Float.parseFloat(randomNumber) > balance){
            walletLayout.setVisibility(View.GONE);
        }else {
            walletLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds views and click listeners, adds the live character counter, and loads the
     * sensitive-word list and wallet balance that the pay handlers and initView rely on.
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        randomButton = findViewById(R.id.tv_random);
        priceText = findViewById(R.id.tv_price);
        tabLine1 = findViewById(R.id.tab_line1);
        tabLine2 = findViewById(R.id.tab_line2);
        videoTab = findViewById(R.id.tv_video);
        msgTab = findViewById(R.id.tv_msg);
        contentInput = findViewById(R.id.et_content);
        wordCountText = findViewById(R.id.tv_num);
        wechatLayout = findViewById(R.id.rl_wechat);
        aliLayout = findViewById(R.id.rl_ali);
        walletLayout = findViewById(R.id.rl_wallet);
        moneySumText = findViewById(R.id.tv_money_sum);

        backButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length over 200, for example "  hi " shows
                // "2/200".
                String trim = contentInput.getText().toString().trim();
                wordCountText.setText(trim.length()+"/200");
            }
        });
        // Keywords from the local database; a null or empty list skips the sensitive-word check in
        // every pay path.
        sensitiveWords = DatabaseManager.getInstance().getFilterKeywords();

        balance = Prefs.getFloat("money", 0.0f);
    }

    @Override
    protected RedPacketPresenter createPresenter() {
        return new RedPacketPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:{
                finish();
            } break;
            case R.id.tv_random:{
                // Rerolls the price with the same 1 to 20 rule and checks wallet visibility again
                // against the balance.
                randomNumber = random.nextInt(20)+1+"";
                priceText.setText(randomNumber);
                if (Float.parseFloat(randomNumber) > balance){
                    walletLayout.setVisibility(View.GONE);
                }else {
                    walletLayout.setVisibility(View.VISIBLE);
                }
            } break;
            case R.id.tv_video:{
                // Video reply mode: underlines the first tab, highlights its text and sets the
                // prompt for a video answer.
                mediaType = "video";
                tabLine1.setVisibility(View.VISIBLE);
                tabLine2.setVisibility(View.INVISIBLE);
                videoTab.setTextColor(getResources().getColor(R.color.text_h1));
                msgTab.setTextColor(getResources().getColor(R.color.text_h2));
                contentInput.setHint("请提问，对方将以发送自拍视频的方式回答问题！");
            } break;
            case R.id.tv_msg:{
                // Text reply mode: mirror of the video tab, with the second underline, the swapped
                // colours and a private-message prompt.
                mediaType = "text";
                tabLine1.setVisibility(View.INVISIBLE);
                tabLine2.setVisibility(View.VISIBLE);
                videoTab.setTextColor(getResources().getColor(R.color.text_h2));
                msgTab.setTextColor(getResources().getColor(R.color.text_h1));
                contentInput.setHint("请提问，对方将以发送私信的方式回答问题！");
            } break;
            case R.id.rl_wechat:{
                // WeChat path: rejects empty text, requires the WeChat package, then rejects text
                // with any sensitive word, all before an order is created.
                String trim = contentInput.getText().toString().trim();
                if (AppUtils.isEmptyString(trim)){
                    ToastUtil.showToast(this, "您还没有输入内容");
                    return;
                }
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")){
                    ToastUtil.showToast(v.getContext(), "您还没有安装微信");
                    return;
                }
                content = trim;
                if (sensitiveWords != null && sensitiveWords.size() > 0) {
                    for (String word : sensitiveWords) {
                        // Plain substring match, so the word "ab" also blocks "cabin".
                        if (content.contains(word)) {
                            ToastUtil.showToast(this, "包含敏感信息，请检查后重发");
                            return;
                        }
                    }
                }
                // The loading dialog stays up until showMessage, the WeChat response or the Alipay
                // handler dismisses it.
                LoadingDialog.showLoading(this);
                ((RedPacketPresenter) presenter).sendRedPacket("weixin", mediaType, userId, randomNumber, content);
                // Disables every pay option and the reroll so no second order or price change
                // starts while this one is pending; showMessage and the result callbacks turn them
                // back on.
                wechatLayout.setClickable(false);
                aliLayout.setClickable(false);
                walletLayout.setClickable(false);
                randomButton.setClickable(false);
            } break;
            case R.id.rl_ali:{
                // Alipay path: the same text and sensitive-word checks as WeChat, with a toast
                // when the Alipay package is absent.
                String trim = contentInput.getText().toString().trim();
                if (AppUtils.isEmptyString(trim)){
                    ToastUtil.showToast(this, "您还没有输入内容");
                    return;
                }
                if (!AppUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")){
                    ToastUtil.showToast(v.getContext(), "您还没有安装支付宝");
                }
                content = trim;
                if (sensitiveWords != null && sensitiveWords.size() > 0) {
                    for (String word : sensitiveWords) {
                        if (content.contains(word)) {
                            ToastUtil.showToast(this, "包含敏感信息，请检查后重发");
                            return;
                        }
                    }
                }
                LoadingDialog.showLoading(this);
                ((RedPacketPresenter) presenter).sendRedPacket("alipay", mediaType, userId, randomNumber, content);
                wechatLayout.setClickable(false);
                aliLayout.setClickable(false);
                walletLayout.setClickable(false);
                randomButton.setClickable(false);
            } break;
            case R.id.rl_wallet:{
                // Wallet path: only the text and sensitive-word checks apply, and this option is
                // visible only while the price fits the balance.
                String trim = contentInput.getText().toString().trim();
                if (AppUtils.isEmptyString(trim)){
                    ToastUtil.showToast(this, "您还没有输入内容");
                    return;
                }
                content = trim;
                if (sensitiveWords != null && sensitiveWords.size() > 0) {
                    for (String word : sensitiveWords) {
                        if (content.contains(word)) {
                            ToastUtil.showToast(this, "包含敏感信息，请检查后重发");
                            return;
                        }
                    }
                }
                ((RedPacketPresenter) presenter).sendRedPacket("wallet", mediaType, userId, randomNumber, content);
                wechatLayout.setClickable(false);
                aliLayout.setClickable(false);
                walletLayout.setClickable(false);
                randomButton.setClickable(false);
            } break;
        }
    }

    /**
     * Builds a RedPackMessage whose id is userId, a colon and the current milliseconds (e.g. "42:"
     * plus the millis), carrying mediaType, money, content, a fixed "0" and the order id. It is
     * sent as a private message to "youzu" plus userId with push text "收到红包". On success the
     * activity finishes; on error the error code is shown as a toast.
     */
    private void sendRedPackMessage(String content, String money, String orderId){
        RedPackMessage redPackMessage = RedPackMessage.obtain(userId+":"+System.currentTimeMillis(), mediaType, money, content, "0", orderId+"");
        io.rong.imlib.model.Message msg = io.rong.imlib.model.Message.obtain("youzu"+userId, Conversation.ConversationType.PRIVATE, redPackMessage);
        RongIM.getInstance().sendMessage(msg, "收到红包", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                finish();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                ToastUtil.showToast(AskActivity.this, errorCode + "");
            }
        });
    }

    /**
     * Presenter error or notice path: shows the text, closes the loading dialog and re-enables the
     * controls so the user can try again.
     */
    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(this, message);
        LoadingDialog.dismissLoading(this);
        wechatLayout.setClickable(true);
        aliLayout.setClickable(true);
        walletLayout.setClickable(true);
        randomButton.setClickable(true);
    }

    /**
     * Sets a one-shot response handler on WXPayEntryActivity, then sends a PayReq built from the
     * server's prepay fields on a background thread.
     */
    @Override
    public void showRedPackWeChat(RedPackWeChatResponse response) {
        RedPackWeChatResponse.ResultBean result = response.getResult();
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp resp) {
                LoadingDialog.dismissLoading(AskActivity.this);
                wechatLayout.setClickable(true);
                aliLayout.setClickable(true);
                walletLayout.setClickable(true);
                randomButton.setClickable(true);
                // The handler removes itself after the first response, so a later payment
                // elsewhere does not call back into this activity.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + resp.errCode);
                // errCode 0 is success, -1 failure and -2 user cancel; any other code only closes
                // loading and re-enables the controls.
                switch (resp.errCode) {
                    case 0:
                        ToastUtil.showToast(AskActivity.this, "支付成功");
                        // The order id comes from this response, not from the orderId field.
                        sendRedPackMessage(content, randomNumber, response.getOrderid() + "");
                        RongIM.getInstance().startPrivateChat(AskActivity.this, "youzu"+userId, "");
                        finish();
                        break;
                    case -1:
                        ToastUtil.showToast(AskActivity.this, "支付失败");
                        break;
                    case -2:
                        ToastUtil.showToast(AskActivity.this, "取消支付");
                        break;
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq request = new PayReq();
                    request.appId = WXPayEntryActivity.APP_ID;
                    request.nonceStr = result.getNonce_str();
                    // Fixed package value used by WeChat app payment requests.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = result.getMch_id();
                    request.prepayId = result.getPrepay_id();
                    request.timeStamp = result.getTimestamp();
                    request.sign = result.getSign();
                    wxApi.sendReq(request);
                } catch (Exception e) {
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Stores the order id for the handler, then runs PayTask.payV2 with the signed order string on
     * a new thread. The result map is posted to handler as what 1.
     */
    @Override
    public void showRedPackAli(RedPackAliResponse response) {
        orderId = response.getOrderid();
        final String sign = response.getSign();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AskActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs off the main
                // thread; true asks the SDK to show its own loading UI.
                Map<String, String> result = alipay.payV2(sign, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Wallet payment is completed by the server order call itself, so success is handled here
     * directly: re-enable the controls, send the message with the returned order id and open the
     * chat.
     */
    @Override
    public void showRedPackWallet(RedPackWalletResponse response) {
        orderId = response.getOrderid();
        wechatLayout.setClickable(true);
        aliLayout.setClickable(true);
        walletLayout.setClickable(true);
        randomButton.setClickable(true);
        ToastUtil.showToast(AskActivity.this, "支付成功");
        sendRedPackMessage(content, randomNumber, orderId+"");
        RongIM.getInstance().startPrivateChat(AskActivity.this, "youzu"+userId, "");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still showing so it does not outlive the activity.
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }
}
