package com.syrevan.xianka.ui.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.presenter.ReservePresenter;
import com.syrevan.xianka.ui.mine.view.EmptyMineView;
import com.syrevan.xianka.ui.mine.bill.OrderActivity;
import com.syrevan.xianka.ui.mine.bill.OrderTakingActivity;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.ui.mine.setting.SettingActivity;
import com.syrevan.xianka.ui.person.DynamicPersonActivity;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.CircleImageView;
import com.syrevan.xianka.wdiget.DragPointView;
import com.syrevan.xianka.wdiget.VerticalSwipeRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class MineFragment extends BaseFragment implements View.OnClickListener, EmptyMineView {

    private VerticalSwipeRefreshLayout refreshLayout;      // 下拉刷新
    private ScrollView scrollView;
    private CircleImageView headerImage;      // 头像
    private ImageView vipImage;       // VIP
    private TextView nameText;        // 昵称
    private TextView idText;          // 用户ID
    private TextView genderText;      // 性别年龄
    private TextView authText;        // 认证
    private ImageView constellationImage;
    private ImageView settingImage;   // 设置
    private TextView editText;        // 编辑资料
    private LinearLayout valueLayout;      // 统计
    private TextView num1Text;
    private TextView num2Text;
    private TextView num3Text;
    private LinearLayout skillLayout;
    private TextView hireText;        // 接单
    private DragPointView hirePoint;
    private TextView orderText;        // 订单
    private DragPointView orderPoint;
    private RelativeLayout dynamicLayout;    // 动态
    private TextView dynamicText;     // 动态
    private TextView giftText;        // 礼物
    private LinearLayout walletLayout;     // 钱包
    private LinearLayout vipLayout;        // VIP会员
    private LinearLayout godLayout;
    private View postageLine;
    private LinearLayout postageLayout;     // 邮费设置
    private View postageRect;
    private LinearLayout serviceLayout;     // 问题反馈
    private DragPointView servicePoint;   // 客服消息
    private LinearLayout invitationLayout;   // 邀请
    private TextView masterText;

    @Override
    protected Presenter createPresenter() {
        return createMinePresenter();
    }

    protected ReservePresenter createMinePresenter() {
        return new ReservePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        if (presenter != null) {
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.user_default);
            options.placeholder(R.drawable.user_default);
            options.signature(new ObjectKey(Prefs.getString("head_signature")));
            // 加载图片
            String headerUrl = Prefs.getString("aevter");
            LogUtil.debug("headerUrl: " + headerUrl);
            Glide.with(this)
                    .load(headerUrl)
                    .apply(options)
                    .into(headerImage);
            nameText.setText(Prefs.getString("nickname"));

            if (!Prefs.getString("vip").equals("0")) {
                nameText.setTextColor(getResources().getColor(R.color.red));
            } else {
                nameText.setTextColor(getResources().getColor(R.color.white));
            }

            AppUtils.setVipIcon(vipImage, Prefs.getString("vip"));

            idText.setText("" + Prefs.getString("userid"));
            Drawable drawable;
            if (Prefs.getString("").equals("1")) {
                drawable = getResources().getDrawable(R.drawable.icon_girl);
            } else {
                drawable = getResources().getDrawable(R.drawable.icon_boy);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderText.setCompoundDrawables(drawable, null, null, null);
            genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
            genderText.setText(Prefs.getString("age"));

            if (Prefs.getString("auth").equals("1")) {
                authText.setVisibility(View.VISIBLE);
            } else {
                authText.setVisibility(View.GONE);
            }
            String constellation = Prefs.getString("horoscope");
            constellationImage.setImageResource(AppUtils.getConstellationIcon(constellation));

            if (Prefs.getString("master").equals("1")) {
                masterText.setText("");
            } else {
                masterText.setText("");
            }
        }

        if (Prefs.getString("kucool").equals("1")) {
            vipLayout.setVisibility(View.GONE);
            postageLayout.setVisibility(View.GONE);
            postageLine.setVisibility(View.GONE);
            invitationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollView = rootView.findViewById(R.id.scrollview);
        headerImage = rootView.findViewById(R.id.iv_header);
        vipImage = rootView.findViewById(R.id.iv_vip);
        nameText = rootView.findViewById(R.id.tv_name);
        idText = rootView.findViewById(R.id.tv_id);
        genderText = rootView.findViewById(R.id.tv_gender);
        authText = rootView.findViewById(R.id.tv_auth);
        constellationImage = rootView.findViewById(R.id.iv_constellation);
        settingImage = rootView.findViewById(R.id.iv_setting);
        editText = rootView.findViewById(R.id.tv_edit);
        valueLayout = rootView.findViewById(R.id.ll_value);
        num1Text = rootView.findViewById(R.id.tv_num1);
        num2Text = rootView.findViewById(R.id.tv_num2);
        num3Text = rootView.findViewById(R.id.tv_num3);
        skillLayout = rootView.findViewById(R.id.ll_skill);
        hireText = rootView.findViewById(R.id.tv_hire);
        hirePoint = rootView.findViewById(R.id.point_hire);
        orderText = rootView.findViewById(R.id.tv_order);
        orderPoint = rootView.findViewById(R.id.point_order);
        dynamicLayout = rootView.findViewById(R.id.rl_dynamic);
        dynamicText = rootView.findViewById(R.id.tv_dynamic);
        giftText = rootView.findViewById(R.id.tv_gift);
        walletLayout = rootView.findViewById(R.id.ll_wallet);
        vipLayout = rootView.findViewById(R.id.ll_vip);
        godLayout = rootView.findViewById(R.id.ll_god);
        postageLine = rootView.findViewById(R.id.line_postage);
        postageLayout = rootView.findViewById(R.id.ll_postage);
        postageRect = rootView.findViewById(R.id.rect_postage);
        serviceLayout = rootView.findViewById(R.id.ll_service);
        servicePoint = rootView.findViewById(R.id.point_service);
        invitationLayout = rootView.findViewById(R.id.ll_invitation);
        masterText = rootView.findViewById(R.id.tv_master);

        headerImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        editText.setOnClickListener(this);
        valueLayout.setOnClickListener(this);
        hireText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        dynamicText.setOnClickListener(this);
        giftText.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        godLayout.setOnClickListener(this);
        postageLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        invitationLayout.setOnClickListener(this);

        refreshLayout.setScrollUpChild(scrollView);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessageDelayed(0, 1000L);
                initData();
            }
        });

        BroadcastManager.getInstance(getContext())
                .register("update_aevter", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String headerUrl = Prefs.getString("aevter");
                        LogUtil.debug("headerUrl: " + headerUrl);
                        Glide.with(getContext())
                                .load(headerUrl)
                                .into(headerImage);
                    }
                });

        BroadcastManager.getInstance(getContext())
                .register("customer_message", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LogUtil.debug("minefragment------CUSTOMER_MESSAGE");
                        if(servicePoint != null){
                            refreshUnreadBadge();
                        }
                    }
                });
        refreshUnreadBadge();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshLayout.setRefreshing(false);
        }
    };

    private void refreshUnreadBadge() {
        //参数二为targetId为客服id,即发送到哪个用户
        RongIM.getInstance()
                .getUnreadCount(Conversation.ConversationType.CUSTOMER_SERVICE, "fankui5", new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        showUnreadCount((Integer) o);
                    }

                    public void showUnreadCount(Integer count) {
                        if (count > 0 && count < 100) {
                            servicePoint.setVisibility(View.VISIBLE);
                            servicePoint.setText(count + "");
                        } else if (count >= 100) {
                            servicePoint.setVisibility(View.VISIBLE);
                            servicePoint.setText("...");
                        } else {
                            servicePoint.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        BroadcastManager.getInstance(getContext())
                .unregister("update_aevter");

        BroadcastManager.getInstance(getContext())
                .unregister("customer_message");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header:    // 头像
                PersonActivity.start(getContext(), Prefs.getString("userid"));
                break;

            case R.id.tv_edit:    // 编辑
                startActivityForResult(new Intent(getContext(), EditPersonActivity.class), 400);
                break;

            case R.id.iv_setting:    // 设置
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivity(settingIntent);
                break;

            case R.id.tv_hire:    // 接单
                Intent hireIntent = new Intent(getContext(), OrderTakingActivity.class);
                getContext().startActivity(hireIntent);
                break;

            case R.id.tv_order:    // 订单
                Intent orderIntent = new Intent(getContext(), OrderActivity.class);
                getContext().startActivity(orderIntent);
                break;

            case R.id.tv_dynamic:    // 动态
                DynamicPersonActivity.start(getContext(), Prefs.getString("userid"));
                break;

            case R.id.tv_gift:    // 我的礼物
                startActivity(new Intent(getContext(), MyGiftActivity.class));
                break;

            case R.id.ll_wallet:    // 钱包
                Intent walletIntent = new Intent(getContext(), WalletActivity.class);
                getContext().startActivity(walletIntent);
                break;

            case R.id.ll_vip:    // VIP会员
                startActivityForResult(new Intent(getContext(), VipActivity.class), 401);
                break;

            case R.id.ll_god:
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(getContext());
                    break;
                }
                if (Prefs.getString("master").equals("0")) {
                    startActivity(new Intent(getContext(), GodBaseInfoActivity.class));
                } else {
                    startActivity(new Intent(getContext(), MySkillActivity.class));
                }
                break;

            case R.id.ll_postage:
                startActivity(new Intent(getContext(), PostageActivity.class));
                break;

            case R.id.ll_service:

                RongIM.getInstance().startConversation(getContext(),
                        Conversation.ConversationType.CUSTOMER_SERVICE,
                        "fankui5", "");
                RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,
                        "fankui5", null);

                RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.CUSTOMER_SERVICE,
                        "fankui5", new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                if ((Boolean) o) {
                                    servicePoint.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                break;

            case R.id.ll_invitation:
                AppUtils.openLink(getContext(),"","");
                break;

            case R.id.ll_value:
                Intent valueIntent = new Intent(getContext(), StatisticsActivity.class);
                getContext().startActivity(valueIntent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 400:    // 编辑资料
                case 402:
                    String headerUrl = Prefs.getString("aevter");
                    Glide.with(this)
                            .load(headerUrl)
                            .into(headerImage);
                    nameText.setText(Prefs.getString("nickname"));
                    genderText.setText(Prefs.getString("age"));
                    break;
                case 401:    // VIP
                    AppUtils.setVipIcon(vipImage, Prefs.getString("vip"));

                    if (!Prefs.getString("vip").equals("0")) {
                        nameText.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        nameText.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
