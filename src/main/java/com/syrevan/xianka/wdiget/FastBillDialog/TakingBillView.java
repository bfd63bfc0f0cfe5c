/*
 * Shows an incoming game order as a full-width floating overlay window with accept and refuse
 * actions. setContent fills the card from a TakingBillMessage, computes the income figure and
 * starts a countdown based on the order time. show adds the view to the WindowManager, and dismiss
 * removes it when the countdown ends, a "taking_dismiss" broadcast arrives, or an accept or refuse
 * request returns. Those requests use the orderid saved by setContent, so setContent must run
 * before either button is tapped, and their disposables are gathered in a CompositeDisposable that
 * dismiss clears.
 */
package com.syrevan.xianka.wdiget.FastBillDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class TakingBillView extends LinearLayout implements View.OnClickListener {

    private WindowManager windowManager;
    /**
     * A single params object is reused for every show, and dismiss reads its y offset back.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean isShowing = false;
    private TextView tvGame;
    private TextView tvIncome;
    private TextView tvNickname;
    private TextView tvServiceDate;
    private TextView tvNum;
    private TextView tvContent;
    private Button btnRefuse;
    private FrameLayout flTaking;
    private CountdownView countdown;
    /**
     * Set by setContent and sent by both button handlers; it stays null until setContent runs.
     */
    private String orderid;
    protected CompositeDisposable mCompositeDisposable;

    public TakingBillView(Context context) {
        super(context);
        inflate(context, R.layout.layout_taking_bill, this);
        tvGame = findViewById(R.id.tv_game);
        tvIncome = findViewById(R.id.tv_income);
        tvNickname = findViewById(R.id.tv_nickname);
        tvServiceDate = findViewById(R.id.tv_service_date);
        tvNum = findViewById(R.id.tv_num);
        tvContent = findViewById(R.id.tv_content);
        btnRefuse = findViewById(R.id.btn_refuse);
        flTaking = findViewById(R.id.fl_taking);
        countdown = findViewById(R.id.countdown);
        setGravity(Gravity.CENTER_VERTICAL);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Lets other components close this overlay by sending the "taking_dismiss" action through
        // BroadcastManager.
        BroadcastManager.getInstance(context).register("taking_dismiss", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismiss();
            }
        });
        btnRefuse.setOnClickListener(this);
        flTaking.setOnClickListener(this);
    }

    public void show() {
        try {
            isShowing = true;
            windowManager.addView(this, getWindowLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int dismiss() {
        try {
            if (mCompositeDisposable !=null){
                mCompositeDisposable.clear();
            }
            windowManager.removeView(this);
            isShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned vertical offset is the y that getWindowLayoutParams sets, which is 0.
        return params.y;
    }

    public boolean isShowing() {
        return isShowing;
    }

    private WindowManager.LayoutParams getWindowLayoutParams() {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O on, so older
        // releases fall back to TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // With FLAG_NOT_FOCUSABLE the overlay never takes key focus, so key input still goes to
        // the window behind it, while touches on the card still reach the buttons.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //相对于gravity那个角的偏移量
        params.x = 10;
        params.y = 0;
        return params;
    }

    public void setContent(TakingBillMessage takingBillMessage){
        orderid = takingBillMessage.getOrderid();
        // Order time arrives in seconds and is converted to milliseconds so it can be compared
        // with currentTimeMillis.
        long ordertimeMillis = takingBillMessage.getOrdertime() * 1000L;
        // Orders are open for ten minutes. If more time has passed, the overlay is closed instead
        // of starting the countdown; if it was never added, removeView throws inside dismiss and
        // the exception is only printed.
        if (System.currentTimeMillis()-ordertimeMillis>=10 * 60 * 1000){
            dismiss();
        }else {
            // Remaining time is 600000 minus the elapsed time; for an order placed four minutes
            // ago this starts the countdown at 600000 - 240000 = 360000 ms.
            countdown.start(10 * 60 * 1000 - System.currentTimeMillis() + ordertimeMillis);
        }
        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                dismiss();
            }
        });
        tvNickname.setText(takingBillMessage.getFromusername()+"给你下了订单");
        tvGame.setText(takingBillMessage.getGamename());
        // Price text such as "20元/局" is cut at the slash and stripped of "元", giving 20.0; text
        // without a number here throws NumberFormatException.
        float price = Float.parseFloat(takingBillMessage.getGamenprice().split("/")[0].replace("元", ""));
        int count = Integer.parseInt(takingBillMessage.getGamenamount());
        // The shown income is 60% of price times count; 20.0 with a count of 3 gives "36.00".
        String income = String.format("%.2f", price * count * 0.6);
        tvIncome.setText(income+"元");
        tvServiceDate.setText(DateUtil.formatNearDay(takingBillMessage.getGamentime()));
        tvNum.setText(count+"*局");
        // The note is set only when one is present, so an empty note leaves the layout's existing
        // text.
        if (!AppUtils.isEmptyString(takingBillMessage.getGamencontent())){
            tvContent.setText("备注："+takingBillMessage.getGamencontent());
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the action; both handlers send the orderid stored by
        // setContent.
        switch (v.getId()) {
            case R.id.btn_refuse:
                refuse(orderid);
                break;
            case R.id.fl_taking:
                taking(orderid);

                break;
        }
    }

    /**
     * 拒单
     *
     * @param id
     */
    public void refuse(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("orderid", id);
        params.put("mode", "jrefuse");
        // The request runs on the IO scheduler and is observed on the main thread, so the
        // callbacks can show toasts and remove the view.
        RetrofitClient.getService().operateGame(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String result) {
                        addSubscribe(d);
                        dismiss();
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        // Success and failure both close the overlay; only failure shows the
                        // server's error message.
                        addSubscribe(d);
                        ToastUtil.showToast(mContext, errorMsg);
                        dismiss();
                    }
                });
    }

    /**
     * 接单
     * @param orderId
     */
    public void taking(String orderId) {
        Map<String, String> args = new HashMap<>();
        args.put("orderid", orderId);
        // Same request as refuse, with mode "jaccept" in place of "jrefuse".
        args.put("mode", "jaccept");
        RetrofitClient.getService().operateGame(args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver<String>() {
                    @Override
                    protected void onSuccess(Disposable d, String s) {
                        addSubscribe(d);
                        ToastUtil.showToast(mContext, "接单成功");
                        dismiss();
                    }

                    @Override
                    protected void onError(Disposable d, String errorMsg) {
                        addSubscribe(d);
                        ToastUtil.showToast(mContext, errorMsg);
                        dismiss();
                    }
                });
    }

    /**
     * Creates the container on first use. dismiss clears it, which disposes what it holds and
     * keeps it usable for later requests.
     */
    protected void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

}
