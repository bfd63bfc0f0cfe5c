/*
 * Shows one wish, fetched by the id passed in the launching intent, with its author's avatar, its
 * text, its price and the users who liked it, and lets the viewer like, unlike or pay to fulfil
 * it. initView wires the views and asks WishPresenter for the wish, and the results come back
 * through the ContactView callbacks. showWishInfo stores wishUserId, rates and isLiked, which
 * onClick reads later. A free wish is liked directly, while a priced one opens a reward dialog
 * whose choice calls payReward. On success, the free like and each payment callback
 * (showContactUpdate, showAli, showWechat) play the like animation, and its end listener marks the
 * wish liked and reloads it.
 */
package com.syrevan.xianka.ui.find;

import android.animation.Animator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.bean.response.WishInfoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.adapter.WishLikeAdapter;
import com.syrevan.xianka.ui.find.presenter.WishPresenter;
import com.syrevan.xianka.ui.find.view.ContactView;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.RewardDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadLetterActivity extends BaseActivity implements View.OnClickListener,ContactView {

    private TextView priceView,contentView,peopleNumView;
    private ImageView backButton,likeButton,headerView,vipView;
    private LottieAnimationView likeAnimationView;
    private RecyclerView peopleRecycler;
    private TextView commitButton;
    private List<WishInfoResponse.LikeBean> likeList;
    private WishLikeAdapter likeAdapter;
    /**
     * These stay null until showWishInfo receives a non-null wish, so onClick must not read them
     * before that; rates and isLiked hold "0"/"1"-style strings from the response.
     */
    private String wishId,rates,wishUserId,isLiked;
    /**
     * Kept as a field so onDestroy can dismiss a reward dialog that is still showing.
     */
    private RewardDialog payDialog;
    /**
     * Created in initView with the same app id that showWechat registers and puts into each
     * PayReq.
     */
    private IWXAPI wxApi;

    @Override
    protected WishPresenter createPresenter() {
        return new WishPresenter();
    }

    @Override
    protected void initView() {
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);
        wishId = getIntent().getStringExtra("wishid");
        setStatusBarColor(R.drawable.wish_bj_bar);
        backButton = findViewById(R.id.iv_back);
        priceView = findViewById(R.id.tv_price);
        contentView = findViewById(R.id.tv_content);
        headerView = findViewById(R.id.iv_header);
        vipView = findViewById(R.id.iv_vip);
        likeButton = findViewById(R.id.iv_like);
        likeAnimationView = findViewById(R.id.lottie_view);
        peopleNumView = findViewById(R.id.tv_people_num);
        peopleRecycler = findViewById(R.id.recycler_wish_people);
        commitButton = findViewById(R.id.tv_commit);

        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        peopleRecycler.setLayoutManager(layoutManager);
        likeList = new ArrayList<>();
        // The adapter shares likeList, so showWishInfo mutates this list in place and then calls
        // updateData with the like count; "0" is the count before any data arrives.
        likeAdapter = new WishLikeAdapter(this,likeList,"0");
        peopleRecycler.setAdapter(likeAdapter);

        // While the like animation plays the button is not clickable, which blocks repeated like
        // requests; the end of the animation is the single place where a like or successful
        // payment turns into liked state.
        likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                likeButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeButton.setImageResource(R.drawable.wish_ic_like);
                isLiked="1";
                likeButton.setClickable(true);
                ((WishPresenter) presenter).loadWishInfo(wishId);
                likeAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ((WishPresenter) presenter).loadWishInfo(wishId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_letter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_like:
                // A null rates means no wish has been shown yet, so taps on the like button are
                // ignored until the first load succeeds.
                if (rates==null){
                    return;
                }
                // The wish author is compared with the stored user id; the toast tells the user
                // they cannot reward their own wish.
                if (wishUserId.equals(Prefs.getString("userid"))){
                    ToastUtil.showToast(this,"不能给自己打赏");
                    return;
                }
                // A rate of "0" means the wish is free, so like and unlike go straight to the
                // presenter. Unliking never involves payment, whatever the rate.
                if (rates.equals("0")){
                    if (isLiked.equals("1")){//已点赞
                        ((WishPresenter) presenter).setWishMode(wishUserId,wishId,"unlike");
                    }else{//未点赞
                        ((WishPresenter) presenter).setWishMode(wishUserId,wishId,"like");
                    }
                }else{
                    if (isLiked.equals("1")){//已点赞
                        ((WishPresenter) presenter).setWishMode(wishUserId,wishId,"unlike");
                    }else{//未点赞
                        // The dialog gets a width factor of 1f, bottom gravity and the wish price,
                        // e.g. rates "9.9" becomes 9.9f; a non-numeric rates string would throw
                        // NumberFormatException here.
                        payDialog = new RewardDialog(this,1f,Gravity.BOTTOM,Float.parseFloat(rates));
                        payDialog.init();
                        payDialog.setListener(new RewardDialog.RewardListener() {
                            @Override
                            public void onSelected(String action, String price) {
                                // This loading dialog is dismissed by showError,
                                // showContactUpdate, payHandler or the WeChat onResp, depending on
                                // how the payment ends.
                                LoadingDialog.showLoading(ReadLetterActivity.this);
                                ((WishPresenter) presenter).payReward(price,wishUserId,action,wishId);
                            }
                        });
                        payDialog.show();
                    }

                }
                break;
            case R.id.tv_commit:
                // Users whose "isbind" flag is "0" are sent to bind a phone instead of composing a
                // letter.
                if (Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(this);
                    return;
                }
                startActivity(new Intent(this, SendLetterActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (payDialog!=null&&payDialog.isShowing()){
            payDialog.dismiss();
        }
        // Drops any pending Alipay result message so handleMessage cannot run against the
        // destroyed activity.
        payHandler.removeCallbacksAndMessages(null);
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

    @Override
    public void showSuccess(String action) {

    }

    @Override
    public void showError(String error) {
        // Errors only close the loading dialog; no message is shown to the user.
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showWishInfo(final WishInfoResponse response) {
        WishInfoResponse.WishBean wish = response.getWish();
        if (wish!=null){
            wishUserId=wish.getUserid();
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.user_default_circle);
            requestOptions.placeholder(R.drawable.user_default_circle);
            // For a private wish ("1"), the avatar is blurred with radius 25 and circle-cropped at
            // 100x100, and the tap-to-profile listener below is not installed.
            if (wish.getPrivacy().equals("1")) {
                requestOptions.transform(new MultiTransformation(new BlurTransformation(25), new CircleCrop())).override(100, 100);
            } else {
                requestOptions.circleCrop();
            }
            Glide.with(this).load(response.getUserinfo().getIcon()).apply(requestOptions).into(headerView);
            AppUtils.setVipIcon(vipView,response.getUserinfo().getIsvip());
            if (!wish.getPrivacy().equals("1")) {
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonActivity.start(ReadLetterActivity.this,response.getUserinfo().getUserid());
                    }
                });
            }
            contentView.setText(wish.getContent());
            rates = wish.getRates();
            // A rate of "0" hides the price line; otherwise it shows the amount, e.g. "5" is shown
            // as 5 元.
            if (rates.equals("0")){
                priceView.setVisibility(View.GONE);
            }else {
                priceView.setText(" 帮TA实现星愿需要"+rates + "元");
            }
            String likes = wish.getLikes();
            // With zero likes the list is cleared; otherwise it is replaced only when the response
            // carries a non-empty like list, so a null or empty list keeps the previous entries.
            if (likes.equals("0")) {
                peopleNumView.setText("快快帮TA实现愿望吧");
                likeList.clear();
                likeAdapter.updateData(likeList,likes);
            } else {
                peopleNumView.setText(likes + "人已帮TA实现愿望");
                List<WishInfoResponse.LikeBean> likeBeans = response.getLike();
                if (likeBeans != null && likeBeans.size() > 0) {
                    likeList.clear();
                    likeList.addAll(likeBeans);
                    likeAdapter.updateData(likeList,likes);
                }
            }
            // The like icon is set from the server's islike flag, so a reload after like or unlike
            // corrects any local state.
            isLiked = response.getIslike();
            if (isLiked.equals("1")){//已点赞
                likeButton.setImageResource(R.drawable.wish_ic_like);
            }else{//没有点赞
                likeButton.setImageResource(R.drawable.wish_ic_unlike);
            }
        }
    }

    @Override
    public void showWishMode(String action) {
        // A like only starts the animation, and its end listener sets isLiked and reloads. An
        // unlike updates the icon and flag at once and then reloads.
        if (action.equals("like")){
            likeAnimationView.setVisibility(View.VISIBLE);
            likeAnimationView.playAnimation();
        }else{
            likeButton.setImageResource(R.drawable.wish_ic_unlike);
            isLiked="0";
            ((WishPresenter) presenter).loadWishInfo(wishId);
        }
    }

    @Override
    public void showAli(AliResponse response) {
        // The server-signed order string is passed unchanged to payV2.
        final String aliOrderInfo = response.getSign();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
                // posts its result map to payHandler as what=1.
                PayTask alipay = new PayTask(ReadLetterActivity.this);
                Map<String, String> result = alipay.payV2(aliOrderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void showWechat(WechatResponse response) {
        final WechatResponse.ResultBean result = response.getResult();
        // The response handler is stored statically on WXPayEntryActivity before the request is
        // sent, so the payment result can be routed back to this screen.
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {
                LoadingDialog.dismissLoading(ReadLetterActivity.this);
                // Clearing the static handler keeps later WeChat responses from reaching this
                // activity.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // Only these three codes show a toast; any other code just closes the loading
                // dialog.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtil.showToast(ReadLetterActivity.this, "支付成功");
                        likeAnimationView.playAnimation();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtil.showToast(ReadLetterActivity.this, "取消支付");
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        ToastUtil.showToast(ReadLetterActivity.this, "支付失败");
                        break;
                }
            }
        });
        // The PayReq is filled from the server's prepay result with the fixed package value
        // "Sign=WXPay". Exceptions are only logged, so the loading dialog then stays until onResp
        // or onDestroy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayReq request = new PayReq();
                    request.appId = WXPayEntryActivity.APP_ID;
                    request.nonceStr = result.getNonce_str();
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = result.getMch_id();
                    request.prepayId = result.getPrepay_id();
                    request.timeStamp = result.getTimestamp();
                    request.sign = result.getSign();
                    wxApi.sendReq(request);
                } catch (Exception e) {
                    LogUtil.log( "payway   pay exception：" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void showContacts(Map<String, String> map) {

    }

    @Override
    public void showContactUpdate(String action, String price) {
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this,"支付成功");
        //修改用户余额
        float money = Prefs.getFloat("money", 0f);
        // The locally cached balance is reduced by the paid price, e.g. 20.0 minus "5.5" leaves
        // 14.5.
        Prefs.putFloat("money",money-Float.parseFloat(price));
        likeAnimationView.playAnimation();
    }

    /**
     * A Handler built without a Looper binds to the current thread's Looper; the activity is
     * constructed on the main thread, so Alipay results are handled there.
     */
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message before its type or payload is
            // checked.
            LoadingDialog.dismissLoading(ReadLetterActivity.this);
            if (msg.what == 1) {
                if (msg==null||msg.obj==null){
                    return;
                }
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // Status "9000" shows a success toast and plays the like animation, "8000" shows a
                // result-pending toast, and any other status shows a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.showToast(ReadLetterActivity.this, "支付成功");
                    likeAnimationView.playAnimation();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtil.showToast(ReadLetterActivity.this, "支付结果确认中");
                } else {
                    ToastUtil.showToast(ReadLetterActivity.this, "支付失败");
                }
            }

        }
    };
}
