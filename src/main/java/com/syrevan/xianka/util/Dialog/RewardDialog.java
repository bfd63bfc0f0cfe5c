/*
 * Lets the user tip a random whole amount from 1 to 20 and pay with Alipay, WeChat or the in-app
 * wallet. initView draws the first amount, animates it in the rolling number view, and shows the
 * wallet row only when the stored balance covers that amount. The change button repeats the draw
 * and the wallet check. Tapping a payment row passes the current amount as a string, plus a type
 * key, to RewardListener and then dismisses the dialog.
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

import java.util.Random;

/**
 * 犒劳dialog
 */
public class RewardDialog extends BaseDialog implements View.OnClickListener {

    //监听器
    private RewardListener listener;

    private View rootView;
    private RollTextView rollText;//滚动数字
    private TextView randomButton;//换一个随机按钮

    private RelativeLayout aliLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout walletLayout;

    private TextView moneySumText;//钱包余额

    /**
     * Always between 1 and 20 inclusive.
     */
    private int rewardNum;//随机数
    private float balance;//余额
    private float maxValue;

    public interface RewardListener {
        void onSelected(String money, String type);
    }

    public RewardDialog(Context context, float widthScale, int gravity, float maxValue) {
        super(context, widthScale, gravity);
        this.maxValue = maxValue;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_reward, null);
        setContentView(rootView);

        rollText = rootView.findViewById(R.id.tv_reward_num);
        aliLayout = rootView.findViewById(R.id.rl_ali);
        wechatLayout = rootView.findViewById(R.id.rl_wechat);
        randomButton = rootView.findViewById(R.id.tv_random);
        walletLayout = rootView.findViewById(R.id.rl_wallet);
        moneySumText = rootView.findViewById(R.id.tv_money_sum);

        randomButton.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);

        // nextInt(20) yields 0 to 19, and adding 1 gives 1 to 20; for example, a draw of 0 becomes
        // 1 and a draw of 19 becomes 20.
        rewardNum = new Random().nextInt(20) + 1;
        rollText.withNumber(rewardNum).start();

        // Reads the balance once from the preference key "money", defaulting to 0, so a missing
        // balance hides the wallet row. Later draws are compared against this same value.
        balance = Prefs.getFloat("money", 0f);
        // The wallet row is hidden when the balance is below the amount. For example, a balance of
        // 12.5 hides it for an amount of 15 and shows "钱包支付 (12.5元)" for an amount of 10.
        if (balance < rewardNum) {
            walletLayout.setVisibility(View.GONE);
        } else {
            moneySumText.setText("钱包支付 (" + balance + "元)");
            walletLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_random:
                // Repeats the draw and wallet check from initView. Both places must change
                // together to stay consistent.
                rewardNum = new Random().nextInt(20) + 1;
                rollText.withNumber(rewardNum).start();
                if (balance < rewardNum) {
                    walletLayout.setVisibility(View.GONE);
                } else {
                    moneySumText.setText("钱包支付 (" + balance + "元)");
                    walletLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_ali:
                // The toast only informs the user. The listener is still called and the dialog
                // still closes, so the caller receives "alipay" whether or not the app is
                // installed.
                if (!AppUtils.isPackageInstalled(mContext,"com.eg.android.AlipayGphone")) {
                    ToastUtil.showToast(mContext, "您还没有安装支付宝");
                }
                if (listener != null) {
                    // The amount is sent as a decimal integer string, such as "7", with the type
                    // key "alipay", "weixin" or "wallet".
                    listener.onSelected(rewardNum + "", "alipay");
                }
                dismiss();
                break;
            case R.id.rl_wechat:
                if (!AppUtils.isPackageInstalled(mContext,"com.tencent.mm")) {
                    ToastUtil.showToast(mContext, "您还没有安装微信");
                }
                if (listener != null) {
                    listener.onSelected(rewardNum +"", "weixin");
                }
                dismiss();
                break;
            case R.id.rl_wallet:
                // There is no balance check here. The row can only be tapped while visible, and it
                // is visible only when the balance is at least the amount.
                if (listener != null) {
                    listener.onSelected(rewardNum +"", "wallet");
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置回调接口
     */
    public void setListener(RewardListener listener) {
        this.listener = listener;
    }
}
