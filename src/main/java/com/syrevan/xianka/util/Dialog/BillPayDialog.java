/*
 * Payment method chooser for a fixed amount. The constructor stores the amount, then builds the
 * view, reads the stored wallet balance to decide whether the wallet row is offered, and animates
 * the amount as a rolling number. Tapping any of the three rows reports a fixed method string
 * ("alipay", "weixin" or "wallet") to the PayCallback set through setCallback and then closes the
 * dialog. A null callback is skipped, so the callback has to be set before the user taps.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.rollnum.RollTextView;

public class BillPayDialog extends BaseDialog implements View.OnClickListener{
    private View rootView;
    private Context context;

    private RollTextView rewardNumView;
    private RelativeLayout aliLayout, wechatLayout, walletLayout;
    private TextView moneySumText;



    private PayCallback callback;

    private float amount;

    public BillPayDialog(Context context, float dim, int layout_id, float amount){
        super(context, dim, layout_id);
        // Assigned before initView, because initView compares the balance against it and starts
        // the number animation with it.
        this.amount = amount;
        this.initView(context);
    }

    private void initView(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bill_pay,null);
        this.setContentView(rootView);
        rewardNumView = rootView.findViewById(R.id.tv_reward_num);
        aliLayout = rootView.findViewById(R.id.rl_ali);
        wechatLayout = rootView.findViewById(R.id.rl_wechat);
        walletLayout = rootView.findViewById(R.id.rl_wallet);
        moneySumText = rootView.findViewById(R.id.tv_money_sum);

        aliLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        // The balance is read from preferences under the "money" key and defaults to 0 when
        // absent. Example: with an amount of 30, a balance of 25.5 hides the wallet row. A balance
        // of 30 or more shows the row with the balance in its label, since only a strictly smaller
        // balance hides it.
        float balance = Prefs.getFloat("money", 0.0f);
        if (balance < amount) {
            walletLayout.setVisibility(View.GONE);
        }else {
            moneySumText.setText("钱包支付 (" + balance + "元)");
        }

        rewardNumView.withNumber(amount).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_ali:
                // The install check only shows a toast. The selection is still reported to the
                // callback below either way.
                if (!AppUtils.isPackageInstalled(context,"com.eg.android.AlipayGphone")){
                    ToastUtil.showToast(context, "您还没有安装支付宝");
                }
                if(callback != null){
                    callback.onPaySelected("alipay");
                }

                break;
            case R.id.rl_wechat:
                if (!AppUtils.isPackageInstalled(context,"com.tencent.mm")){
                    ToastUtil.showToast(context, "您还没有安装微信");
                }
                if(callback != null){
                    callback.onPaySelected("weixin");
                }
                break;
            case R.id.rl_wallet:
                if(callback != null){
                    callback.onPaySelected("wallet");
                }
                break;
        }

        // Reached for every clicked view, whatever its id, so any click on a registered row closes
        // the dialog.
        this.dismiss();
    }

    public void setCallback(PayCallback callback){
        this.callback = callback;
    }

    public interface PayCallback{
        void onPaySelected(String type);
    }
}
