/*
 * Order screen for hiring another user's game skill and paying for it. It takes the target user's
 * avatar and name from the launch intent and the skill list from a sticky EventBus event, and lets
 * the user pick one skill, a quantity, a service time, a remark and a payment way before calling
 * PayPresenter.pay. The presenter answers through showAliPay, showWechatPay, showPayMessage or
 * showPayError. The Alipay result comes back through payHandler, and the WeChat result through a
 * handler installed on WXPayEntryActivity. unitPrice, count, totalPrice, walletMoney and payWay
 * are shared by all handlers. Each change of skill or quantity recomputes totalPrice, hides the
 * wallet row when the total exceeds the balance, and falls back to Alipay if the wallet was
 * chosen.
 */
package com.syrevan.xianka.ui.person;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.TagSelect;
import com.syrevan.xianka.bean.alipay.PayResult;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.presenter.PayPresenter;
import com.syrevan.xianka.ui.person.view.PayView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;
import com.syrevan.xianka.wdiget.NumberPickerView;
import com.syrevan.xianka.wdiget.marqueeview.MarqueeView;
import com.syrevan.xianka.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 雇大咖
 */

public class HireActivity extends BaseActivity implements View.OnClickListener, PayView {

    /**
     * View references; all are bound in initViews, which must run before getItem or any click
     * handler touches them.
     */
    private ImageView ivBack, ivHeader, ivVip;
    private TextView tvTitle, tvNickname;
    private TagFlowLayout tagGameLayout;
    private TextView tvService;
    private LinearLayout rlTime;
    private TextView tvTime, tvPrice;
    private NumberPickerView numberPicker;
    private EditText etContent;
    private TextView tvEtNum;
    private RelativeLayout rlAli, rlWechat, rlWallet;
    private ImageView ivAliSelect, ivWechatSelect, ivWalletSelect;
    private TextView tvWalletMoney;
    private TextView tvTailMoney;//总价
    private TextView tvHire;
    private MarqueeView tvTips;

    //时间选择器
    private OptionsPickerView<String> timePicker;
    /**
     * The three option lists are parallel for the time picker. hourOptions.get(i) holds the hours
     * for dayOptions.get(i), and minuteOptions.get(i).get(j) holds the minutes for
     * hourOptions.get(i).get(j). The picker's three selected indices are used directly on them.
     */
    private List<String> dayOptions = new ArrayList<>();//第一级集合（日）
    private List<List<String>> hourOptions = new ArrayList<>();//第二级集合（时）
    private List<List<List<String>>> minuteOptions = new ArrayList<>();//第三级分钟集合

    /**
     * Built in getItem in the same order as the skill list, so a tag position is also a valid
     * index into that list.
     */
    private List<TagSelect> tagSelects;
    /**
     * Ordered quantity, kept equal to the number picker's value; it starts at 1 to match
     * setMinDefaultNum(1).
     */
    private int count = 1;
    /**
     * Details of the selected skill, set by getItem and by each tag click, and sent unchanged to
     * pay.
     */
    private String skillId, gameId, serviceMode, priceUnit;
    /**
     * Price per unit, parsed from the skill's price text with the 元 suffix removed, so "30元"
     * becomes 30.0.
     */
    private float unitPrice;
    /**
     * Always unitPrice * count, refreshed on each skill or quantity change and compared against
     * walletMoney.
     */
    private float totalPrice;
    /**
     * Wallet balance read from Prefs key "money" in initViews.
     */
    private float walletMoney;

    /**
     * One of "alipay", "weixin" or "wallet"; it starts as Alipay and is passed as the first
     * argument of pay.
     */
    private String payWay = "alipay";
    private String userId;
    /**
     * Created in initView and used by showWechatPay to register the app and send the pay request.
     */
    private IWXAPI wxApi;


    @Override
    protected Presenter createPresenter() {
        // The presenter is always a PayPresenter, which is why onClick can cast it before calling
        // pay.
        return createPayPresenter();
    }

    /**
     * Packs the three extras under the keys that initView reads back.
     */
    public static void start(Context context, String userId, String userIcon, String userName) {
        Intent starter = new Intent(context, HireActivity.class);
        starter.putExtra("userid", userId);
        starter.putExtra("usericon", userIcon);
        starter.putExtra("username", userName);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hire;
    }

    /**
     * Receives the skill list on the main thread as a sticky event, so a list posted before this
     * screen registered is still delivered. It builds the tags, installs a single-select click
     * listener, preselects the first skill, and finally removes the sticky event so the same list
     * is not delivered again. If the list is null, only the removal runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getItem(final List<SkillResponse> skills) {
        if (skills != null) {
            tagSelects = new ArrayList<>();
            for (SkillResponse skillResponse : skills) {
                tagSelects.add(new TagSelect(skillResponse.getSkillid(), skillResponse.getGamename()));
            }
            final TagAdapter<TagSelect> typeAdapter = new TagAdapter<TagSelect>(tagSelects) {
                @Override
                public View getView(FlowLayout parent, int position, TagSelect tagSelect) {
                    TextView view = (TextView) LayoutInflater.from(HireActivity.this).inflate(R.layout.item_flow_hire_game, tagGameLayout, false);
                    view.setText(tagSelect.getTagStr());
                    return view;
                }

            };
            // Only one skill can be selected at a time.
            tagGameLayout.setMaxSelectCount(1);
            tagGameLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // position indexes tagSelects and skills alike, because tagSelects was filled
                    // from skills in the same order.
                    skillId = (String) tagSelects.get(position).getT();
                    gameId = skills.get(position).getGameid();
                    tvTitle.setText(skills.get(position).getGamename());
                    // Example: a price of "45元" with unit 局 gives unitPrice 45.0 and the label
                    // "45.0元/局".
                    unitPrice = Float.parseFloat(skills.get(position).getGameprice().replace("元", ""));
                    priceUnit = skills.get(position).getPriceunit();
                    tvPrice.setText(unitPrice + "元/" + priceUnit);
                    // Skill mode "1" maps to service mode "1" (游戏辅助); any other value maps to
                    // service mode "2" (游戏上分).
                    if (skills.get(position).getSkillmode().equals("1")) {
                        tvService.setText("游戏辅助");
                        serviceMode = "1";
                    } else {
                        tvService.setText("游戏上分");
                        serviceMode = "2";
                    }
                    // Two-decimal total; for unitPrice 45 and count 2 this shows "90.00元".
                    tvTailMoney.setText(String.format("%.2f", unitPrice * count) + "元");
                    totalPrice = unitPrice * count;
                    // With a balance of 50 and a total of 90, the wallet row is hidden, and a
                    // wallet selection is switched back to Alipay. With a balance of 100 the row
                    // is shown again.
                    if (totalPrice > walletMoney) {
                        rlWallet.setVisibility(View.GONE);
                        if (payWay.equals("wallet")) {
                            selectAliPay();
                        }
                    } else {
                        rlWallet.setVisibility(View.VISIBLE);
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            tagGameLayout.setAdapter(typeAdapter);
            // Visually preselects the first tag. The lines below set the same fields that a click
            // on position 0 would set.
            typeAdapter.setSelectedList(0);
            skillId = skills.get(0).getSkillid();
            gameId = skills.get(0).getGameid();
            unitPrice = Float.parseFloat(skills.get(0).getGameprice().replace("元", ""));
            priceUnit = skills.get(0).getPriceunit();
            tvPrice.setText(unitPrice + "元/" + priceUnit);
            if (skills.get(0).getSkillmode().equals("1")) {
                tvService.setText("游戏辅助");
                serviceMode = "1";
            } else {
                tvService.setText("游戏上分");
                serviceMode = "2";
            }
            tvTailMoney.setText(String.format("%.2f", unitPrice * count) + "元");
            totalPrice = unitPrice * count;
            if (totalPrice > walletMoney) {
                rlWallet.setVisibility(View.GONE);
                if (payWay.equals("wallet")) {
                    selectAliPay();
                }
            } else {
                rlWallet.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(skills.get(0).getGamename());
        }
        // Runs whether or not the list was null.
        EventBus.getDefault().removeStickyEvent(skills);
    }

    @Override
    protected void onStop() {
        // Stops the marquee and unregisters from EventBus, mirroring onStart and initView.
        tvTips.stopFlipping();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void initView() {
        // Created before anything else, so wxApi is ready for any later WeChat payment.
        wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.APP_ID);
        // Views are bound before the extras are shown and before registering with EventBus,
        // because the sticky event is handled as soon as registration happens.
        initViews();
        Intent intent = getIntent();
        userId = intent.getStringExtra("userid");
        String usericon = intent.getStringExtra("usericon");
        String username = intent.getStringExtra("username");
        // The avatar and nickname are filled only when a user id was passed.
        if (userId != null) {
            // Glide loads the avatar with 25dp rounded corners, at 300x300, showing the default
            // user image while loading and on error.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(25.0F)));
            requestOptions.override(300, 300);
            requestOptions.error(R.drawable.user_default);
            requestOptions.placeholder(R.drawable.user_default);
            Glide.with(this).load(usericon).apply(requestOptions).into(ivHeader);
            tvNickname.setText(username);
        }
        // Registering last means getItem, which runs immediately for a pending sticky list, finds
        // every view already bound.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        ivHeader = findViewById(R.id.iv_header);
        ivVip = findViewById(R.id.iv_vip);
        tvTitle = findViewById(R.id.tv_title);
        tvNickname = findViewById(R.id.tv_nickname);
        tagGameLayout = findViewById(R.id.tag_game);
        tvService = findViewById(R.id.tv_service);
        rlTime = findViewById(R.id.rl_time);
        tvTime = findViewById(R.id.tv_time);
        tvPrice = findViewById(R.id.tv_price);
        numberPicker = findViewById(R.id.number_picker);
        etContent = findViewById(R.id.et_content);
        tvEtNum = findViewById(R.id.tv_et_num);
        rlAli = findViewById(R.id.rl_ali);
        ivAliSelect = findViewById(R.id.iv_ali_select);
        rlWechat = findViewById(R.id.rl_wechat);
        ivWechatSelect = findViewById(R.id.iv_wechat_select);
        rlWallet = findViewById(R.id.rl_wallet);
        tvWalletMoney = findViewById(R.id.tv_wallet_money);
        ivWalletSelect = findViewById(R.id.iv_wallet_select);
        tvTailMoney = findViewById(R.id.tv_tail_money);
        tvHire = findViewById(R.id.tv_hire);
        tvTips = findViewById(R.id.tv_tips);
        tvTips.startWithText("下单前可以咨询游戏区服，服务时间等等，以便大咖快速提供服务！");

        ivBack.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlAli.setOnClickListener(this);
        rlWallet.setOnClickListener(this);
        tvHire.setOnClickListener(this);
        // Shows the trimmed length against a limit of 50; for example "  hi " shows "2/50".
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = etContent.getText().toString().trim();
                tvEtNum.setText(content.length() + "/50");
            }
        });
        // Both buttons apply the same rule: store the new count, recompute totalPrice, update the
        // wallet row and Alipay fallback, and redraw the total.
        numberPicker.setMinDefaultNum(1).setCurrentNum(1).setmOnClickButtonListener(new NumberPickerView.OnClickButtonListener() {
            @Override
            public void onAdd(int num) {
                count = num;
                totalPrice = unitPrice * count;
                if (totalPrice > walletMoney) {
                    rlWallet.setVisibility(View.GONE);
                    if (payWay.equals("wallet")) {
                        selectAliPay();
                    }
                } else {
                    rlWallet.setVisibility(View.VISIBLE);
                }
                tvTailMoney.setText(String.format("%.2f", totalPrice) + "元");
            }

            @Override
            public void onSub(int num) {
                count = num;
                totalPrice = unitPrice * count;
                if (totalPrice > walletMoney) {
                    rlWallet.setVisibility(View.GONE);
                    if (payWay.equals("wallet")) {
                        selectAliPay();
                    }
                } else {
                    rlWallet.setVisibility(View.VISIBLE);
                }
                tvTailMoney.setText(String.format("%.2f", totalPrice) + "元");
            }
        });

        //时间
        dayOptions.add("今天");
        // Three day choices: today, tomorrow and the day after.
        dayOptions.add("明天");
        dayOptions.add("后天");
        // The current time is read once here and used both for today's hour list and for the
        // initial time label.
        Date d = new Date();
        String ch = new SimpleDateFormat("HH").format(d);
        // Today offers 现在 (now) plus each full hour after the current one. At hour 21 the list is
        // 现在, 22, 23; at hour 23 it is just 现在.
        int h = Integer.parseInt(ch);//当前的小时数
        List<String> hourTodays = new ArrayList<>();
        hourTodays.add("现在");
        if (h < 23) {
            for (int ih = h + 1; ih < 24; ih++) {
                hourTodays.add(String.format("%02d", ih));
            }
        }
        hourOptions.add(hourTodays);
        // Tomorrow and the day after share this same list object of hours 00 to 23.
        List<String> allHours = new ArrayList<>();
        for (int ih = 0; ih < 24; ih++) {
            allHours.add(String.format("%02d", ih));
        }
        hourOptions.add(allHours);
        hourOptions.add(allHours);

        // Builds the minute column for each hour. 现在 gets a single empty entry so the column is
        // never empty, and every other hour gets 00, 15, 30 and 45.
        for (List<String> hourlist : hourOptions) {
            List<List<String>> minList = new ArrayList<>();
            for (String ihourlist : hourlist) {
                if (ihourlist.equals("现在")) {
                    List<String> minList1 = new ArrayList<>();
                    minList1.add("");
                    minList.add(minList1);
                } else {
                    List<String> minList2 = new ArrayList<>();
                    for (int im = 0; im < 60; im += 15) {
                        minList2.add(String.format("%02d", im));
                    }
                    minList.add(minList2);
                }
            }
            minuteOptions.add(minList);
        }
        // The label starts at the current time in yyyy-MM-dd HH:mm form, which is also the form
        // onClick extends with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//24小时值格式
        String timeNow = sdf.format(d);
        tvTime.setText(timeNow);

        // The balance defaults to 0 when nothing is stored, which hides the wallet row for any
        // positive total.
        walletMoney = Prefs.getFloat("money", 0.0F);
        tvWalletMoney.setText("(" + walletMoney + "元）");
    }

    @Override
    public void onStart() {
        // Restarts the marquee that onStop stopped.
        super.onStart();
        tvTips.startFlipping();
    }

    protected PayPresenter createPayPresenter() {
        return new PayPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.rl_ali:
                // The toast only warns; Alipay is selected whether or not it is installed.
                if (!AppUtils.isPackageInstalled(this, "com.eg.android.AlipayGphone")) {
                    ToastUtil.showToast(this, "您还没有安装支付宝");
                }
                selectAliPay();
                break;
            case R.id.rl_wechat:
                // Likewise only a warning; WeChat is selected regardless.
                if (!AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
                    ToastUtil.showToast(this, "您还没有安装微信");
                }
                payWay = "weixin";
                ivWechatSelect.setImageResource(R.drawable.icon_select);
                ivAliSelect.setImageResource(R.drawable.icon_unselect);
                ivWalletSelect.setImageResource(R.drawable.icon_unselect);
                break;
            case R.id.rl_wallet:
                // The wallet is refused while the total exceeds the balance, leaving payWay
                // unchanged.
                if (totalPrice > walletMoney) {
                    ToastUtil.showToast(this, "当前余额不足，无法选择");
                    return;
                }
                payWay = "wallet";
                ivAliSelect.setImageResource(R.drawable.icon_unselect);
                ivWechatSelect.setImageResource(R.drawable.icon_unselect);
                ivWalletSelect.setImageResource(R.drawable.icon_select);
                break;
            case R.id.tv_hire:
                // Adds seconds to the label, turning yyyy-MM-dd HH:mm into yyyy-MM-dd HH:mm:00.
                String servicenTime = tvTime.getText().toString().trim() + ":00";
                String remarks = etContent.getText().toString().trim();
                // The loading dialog stays up until showPayError, showPayMessage, payHandler or
                // the WeChat onResp dismisses it. Price and count are sent as strings such as
                // "45.0" and "2".
                LoadingDialog.showLoading(this);
                ((PayPresenter) presenter).pay(payWay, userId, skillId, gameId, serviceMode, servicenTime, unitPrice + "", priceUnit, count + "", remarks);
                break;
        }
    }

    /**
     * Used both by the Alipay row and as the fallback whenever the wallet becomes unaffordable.
     */
    private void selectAliPay() {
        payWay = "alipay";
        ivAliSelect.setImageResource(R.drawable.icon_select);
        ivWechatSelect.setImageResource(R.drawable.icon_unselect);
        ivWalletSelect.setImageResource(R.drawable.icon_unselect);
    }

    /**
     * Builds the picker on first use and reuses the same instance on later calls.
     */
    private void showTimePicker() {
        if (timePicker == null) {
            timePicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // Reads the minute with the same three indices used for the day and hour.
                    String minute = minuteOptions.get(options1).get(option2).get(options3);
                    if (minute.equals("0")) {
                        minute = "00";
                    }
                    String timeStr;
                    // Picking 现在 uses the time at the moment of confirmation, and the minute
                    // column is ignored.
                    if (hourOptions.get(options1).get(option2).equals("现在")) {
                        Date date = new Date();//获得系统时间.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");//24小时值格式
                        timeStr = sdf.format(date);
                        tvTime.setText(timeStr);
                    } else {
                        timeStr = "";
                        Date date = new Date();//获得系统时间.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The date is today's date plus 0, 1 or 2 days, then the chosen hour and
                        // minute are appended. Tomorrow with 09 and 30 yields tomorrow's date
                        // followed by " 09:30".
                        if (dayOptions.get(options1).equals("今天")) {
                            timeStr = sdf.format(date);
                        } else if (dayOptions.get(options1).equals("明天")) {
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(date);
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            timeStr = sdf.format(calendar.getTime());
                        } else if (dayOptions.get(options1).equals("后天")) {
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(date);
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            timeStr = sdf.format(calendar.getTime());
                        }
                        timeStr = timeStr + " " + hourOptions.get(options1).get(option2) + ":" + minute;
                        tvTime.setText(timeStr);
                    }
                }
            }).setContentTextSize(14).setLineSpacingMultiplier(3.2f).setItemVisibleCount(5).isDialog(true).setTextColorCenter(0xFF4B95F0).setLayoutRes(R.layout.dialog_service_time, new com.bigkoo.pickerview.listener.CustomListener() {
                @Override
                public void customLayout(View v) {
                    final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    TextView tvOk = v.findViewById(R.id.tv_ok);

                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData reports the current wheel positions to onOptionsSelect
                            // before the dialog closes; cancel only closes it.
                            timePicker.returnData();
                            timePicker.dismiss();
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timePicker.dismiss();
                        }
                    });
                }
            }).build();
            // Supplies the three parallel lists built in initViews.
            timePicker.setPicker(dayOptions, hourOptions, minuteOptions);
            timePicker.show();
        } else {
            timePicker.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the picker and the loading dialog so neither stays attached to the destroyed
        // activity.
        super.onDestroy();
        if (timePicker != null) {
            if (timePicker.isShowing()) {
                timePicker.dismiss();
            }
        }
        //取消加载对话框
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showAliPay(AliResponse aliResponse) {
        //设置直接显示支付宝界面
        final String orderInfo = aliResponse.getSign();   // 订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(HireActivity.this);//设置直接显示
                Map<String, String> result = alipay.payV2(orderInfo, true);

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
    public void showPayError(String message) {
        //取消加载对话框
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, message);
    }

    @Override
    public void showWechatPay(WechatResponse wechatResponse) {
        final WechatResponse.ResultBean result = wechatResponse.getResult();
        wxApi.registerApp(WXPayEntryActivity.APP_ID);
        WXPayEntryActivity.setPayHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                //取消加载对话框
                LoadingDialog.dismissLoading(HireActivity.this);
                // The handler removes itself after the first response, so later results do not
                // reach this activity.
                WXPayEntryActivity.setPayHandler(null);
                LogUtil.log("payway  onPayFinish, errCode = " + baseResp.errCode);
                // Code 0 shows success and closes the screen, -1 shows failure, and -2 shows
                // cancellation; any other code shows nothing.
                switch (baseResp.errCode) {
                    case 0:
                        ToastUtil.showToast(HireActivity.this, "支付成功");
                        finish();
                        break;
                    case -1:
                        ToastUtil.showToast(HireActivity.this, "支付失败");
                        break;
                    case -2:
                        ToastUtil.showToast(HireActivity.this, "取消支付");
                        break;
                }
            }
        });
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final PayReq request = new PayReq();
                    request.appId = WXPayEntryActivity.APP_ID;
                    request.nonceStr = result.getNonce_str();
                    // Fixed package value used by the WeChat SDK for app payments; the other
                    // fields come from the server result.
                    request.packageValue = "Sign=WXPay";
                    request.partnerId = result.getMch_id();
                    request.prepayId = result.getPrepay_id();
                    request.timeStamp = result.getTimestamp();
                    request.sign = result.getSign();

                    wxApi.sendReq(request);
                } catch (Exception e) {
                    // Exceptions while building or sending the request are only logged.
                    LogUtil.log("payway   pay exception：" + e.getMessage());
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void showPayMessage(String message) {
        //取消加载对话框
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, "支付成功");

        Prefs.putFloat("money", walletMoney - totalPrice);
        finish();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may show toasts and finish the activity.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //取消加载对话框
            LoadingDialog.dismissLoading(HireActivity.this);
            // The loading dialog is closed before any check, so it closes for every message.
            if (msg.what != 1) {
                return;
            }
            if (msg == null || msg.obj == null) {
                return;
            }
            // Status 9000 shows success and closes the screen, 8000 shows 支付结果确认中 (result being
            // confirmed) and keeps the screen open, and anything else shows failure.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showToast(HireActivity.this, "支付成功");
                finish();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtil.showToast(HireActivity.this, "支付结果确认中");
            } else {
                ToastUtil.showToast(HireActivity.this, "支付失败");
            }
        }
    };
}
