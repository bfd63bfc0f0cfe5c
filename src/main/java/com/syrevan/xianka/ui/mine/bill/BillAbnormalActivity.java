/*
 * Shows an order that has left the normal flow (cancelled, refunded, refund requested or refused,
 * under appeal) from either the party A or the party B side, chosen by the "isPartyA" intent flag.
 * initView reads the order id and flag, then asks BillPresenter to load the bill; the presenter
 * answers through showBillDetail, showError or showMessage. showBillDetail stores the response in
 * billDetail and renderBill fills texts, visibility and button actions from the side's status
 * code, handing any other code to BillDetailActivity. Because renderBill only hides or shows
 * selected views, pull-to-refresh and a RESULT_OK from any screen opened with request code 901
 * first restore the default visibility, then reload.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.presenter.BillPresenter;
import com.syrevan.xianka.ui.mine.view.BillDetailView;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.VerticalSwipeRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.Date;

/**
 * Implements View.OnClickListener for the back, nickname, chat and copy views and BillDetailView
 * to receive the presenter's results on this screen.
 */
public class BillAbnormalActivity extends BaseActivity implements View.OnClickListener, BillDetailView {
    /**
     * 用户昵称
     */
    private TextView nicknameText;
    /**
     * 状态标题
     */
    private TextView statusText;
    /**
     * 状态说明
     */
    private TextView reasonText;

    /**
     * 操作区
     */
    private LinearLayout operateLayout;
    /**
     * Top and second line of the operation area; their wording depends on the order status chosen
     * in renderBill.
     */
    private TextView headline1Text;
    private TextView headline2Text;
    /**
     * Two action buttons whose label and click handler are replaced on every render for the
     * statuses that show them.
     */
    private TextView leftButton;
    private TextView rightButton;

    /**
     * 退款信息
     */
    private LinearLayout refundInfoLayout;
    /**
     * Refund details block; reason and content prefer the appeal text over the refund text when
     * both exist.
     */
    private TextView refundReasonText;
    private TextView refundPriceText;
    private TextView refundContentText;
    /**
     * 退款状态标题
     */
    private TextView refundTitleText;

    /**
     * Label and amount for the total (party A) or the expected income (party B).
     */
    private TextView incomeTitleText;
    private TextView incomeText;
    private ImageView backButton;
    /**
     * 游戏图标
     */
    private ImageView gameIconView;
    /**
     * 游戏名称
     */
    private TextView gameNameText;
    /**
     * 游戏信息
     */
    private TextView infoText;
    /**
     * 游戏总价
     */
    private TextView priceText;
    /**
     * 订单信息
     */
    private LinearLayout orderInfoLayout;
    /**
     * Order information block: service date, order id with a copy action, and order time.
     */
    private TextView serviceDateText;
    private TextView orderIdText;
    private TextView copyIdText;
    private TextView orderTimeText;
    /**
     * 私信
     */
    private FrameLayout chatLayout;
    private TextView chatText;

    /**
     * Pull-to-refresh container; its spinner is stopped in showBillDetail once a response arrives.
     */
    private VerticalSwipeRefreshLayout refreshLayout;


    /**
     * Order id passed in under the "orderid" extra and reused for every reload, copy and follow-up
     * screen.
     */
    private String orderId;
    /**
     * Selects the side: true reads needorderstatus and the J user, false reads supplyorderstatus
     * and the X user.
     */
    private boolean isPartyA;
    /**
     * Last loaded response; null until showBillDetail receives a non-null one, which is why the
     * chat and nickname taps check it.
     */
    private BillDetailResponse billDetail;


    /**
     * Delegates to newPresenter so a subclass can supply a different presenter without touching
     * this hook.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bill_abnormal;
    }

    /**
     * Binds every view, reads the intent extras and starts the first load; click listeners for
     * back, nickname, chat and copy are only attached later in renderBill, after a successful
     * load.
     */
    @Override
    protected void initView() {
        setStatusBarColor(R.drawable.order_user_b_systembarj);

        refreshLayout = findViewById(R.id.refreshLayout);
        statusText = findViewById(R.id.tv_status);

        backButton = findViewById(R.id.iv_back);
        reasonText = findViewById(R.id.tv_reason);
        operateLayout = findViewById(R.id.ll_operate);
        headline1Text = findViewById(R.id.tv_h1);
        headline2Text = findViewById(R.id.tv_h2);
        leftButton = findViewById(R.id.tv_go_l);
        rightButton = findViewById(R.id.tv_go_r);

        refundTitleText = findViewById(R.id.tv_title_refund);

        incomeTitleText = findViewById(R.id.tv_income_title);
        incomeText = findViewById(R.id.tv_income);
        nicknameText = findViewById(R.id.tv_nickname);
        gameIconView = findViewById(R.id.iv_game);
        gameNameText = findViewById(R.id.tv_game);
        infoText = findViewById(R.id.tv_info);
        priceText = findViewById(R.id.tv_price);

        refundInfoLayout = findViewById(R.id.ll_refund_info);
        refundReasonText = findViewById(R.id.tv_refund_reason);
        refundPriceText = findViewById(R.id.tv_refund_price);
        refundContentText = findViewById(R.id.tv_refund_content);

        orderInfoLayout = findViewById(R.id.ll_order_info);
        serviceDateText = findViewById(R.id.tv_service_date);
        orderIdText = findViewById(R.id.tv_orderid);
        copyIdText = findViewById(R.id.tv_copy_id);
        orderTimeText = findViewById(R.id.tv_order_time);
        chatLayout = findViewById(R.id.fl_chat);
        chatText = findViewById(R.id.tv_chat);


        // A missing "isPartyA" extra defaults to false, so the screen renders the party B side.
        orderId = getIntent().getStringExtra("orderid");
        isPartyA = getIntent().getBooleanExtra("isPartyA", false);

        ((BillPresenter) presenter).loadBillDetail(orderId, isPartyA);

        // Each refresh restores the views to visible (refund title hidden) before reloading,
        // because renderBill only hides views per status and would otherwise keep what the
        // previous status hid.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                operateLayout.setVisibility(View.VISIBLE);
                nicknameText.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                headline1Text.setVisibility(View.VISIBLE);
                headline2Text.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.VISIBLE);
                orderInfoLayout.setVisibility(View.VISIBLE);
                refundInfoLayout.setVisibility(View.VISIBLE);
                refundTitleText.setVisibility(View.GONE);

                ((BillPresenter) presenter).loadBillDetail(orderId, isPartyA);
            }
        });
    }

    /**
     * Maps the side's status code to texts, button handlers and visibility, then fills the shared
     * nickname, game, price, date and refund fields; a null status code makes the string switch
     * throw.
     */
    private void renderBill(BillDetailResponse response) {
        if (isPartyA) {//甲方视角
            String orderstatus = response.getOrderinfo().getNeedorderstatus();
            switch (orderstatus) {
                // Unpaid cancellation: no operation area and no refund details.
                case "A2"://未付款
                    statusText.setText("订单已取消");
                    reasonText.setText("原因：未付款取消订单");
                    operateLayout.setVisibility(View.GONE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // These four codes all show the same refund-success state with the operation and
                // refund areas hidden.
                case "A13":
                case "A4":
                case "A6":
                case "A9":
                    statusText.setText("退款成功");
                    reasonText.setText("该订单退款金额已原路返还");
                    operateLayout.setVisibility(View.GONE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Refund requested by party A; a 12-hour (720-minute) handling window counts down
                // from the refund time.
                case "A8"://申请退款
                    statusText.setText("等待大咖处理");
                    // Refund time arrives in seconds and is multiplied by 1000 for the
                    // millisecond-based Date.
                    long applytime = response.getOrderinfo().getRefundtime();//秒

                    Date start = new Date(applytime * 1000L);
                    Date expire = new Date(System.currentTimeMillis());

                    // 处理时限为12小时，换算成剩余分钟
                    long minutes = 12 * 60 - DateUtil.minutesBetween(start, expire);
                    // Example: if minutesBetween yields 150, minutes is 570 and hours 9, showing
                    // "还剩9时30分"; if it yields 700, minutes is 20, hours 0, and only "还剩20分" is
                    // shown.
                    long hours = minutes / 60;
                    if (Math.abs(hours) > 0) {
                        reasonText.setText("还剩" + hours + "时" + minutes % 60 + "分，若超时未处理钱款将原路返还");
                    } else {
                        reasonText.setText("还剩" + minutes + "分，若超时未处理钱款将原路返还");
                    }
                    headline1Text.setText("您已成功发起退款申请");
                    headline2Text.setText("大咖同意或超时未处理，系统将退款给您\n如果大咖拒绝，您可以修改退款申请后再次发起，大咖将会重新处理");
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);

                    nicknameText.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                    orderInfoLayout.setVisibility(View.GONE);
                    refundTitleText.setVisibility(View.VISIBLE);
                    break;
                // Refusal by the other side: left button opens an appeal, right button reopens the
                // refund form in modify mode with the game data and the earlier refund reason.
                case "A10"://大咖拒绝退款
                    statusText.setText("大咖不同意退款");
                    reasonText.setText("等待用户处理");

                    headline1Text.setText("您已成功发起退款申请");
                    headline2Text.setText("拒绝原因：" + response.getOrderinfo().getJrefundreason());
                    leftButton.setText("申诉");
                    rightButton.setText("修改申请");
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BillAbnormalActivity.this, AppealActivity.class);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("isPartyA", true);
                            intent.putExtra("reason", response.getOrderinfo().getXrefundreason());
                            startActivityForResult(intent, 901);
                        }
                    });
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //修改退款申请
                            Intent intent = new Intent(BillAbnormalActivity.this, RefundActivity.class);
                            intent.putExtra("orderid", orderId);

                            intent.putExtra("gameicon", response.getSkillinfo().getGameicon());
                            intent.putExtra("gamename", response.getSkillinfo().getGamename());
                            intent.putExtra("gamecount", response.getSkillinfo().getGamecount());
                            intent.putExtra("gameprice", response.getSkillinfo().getGameprice());


                            intent.putExtra("reason", response.getOrderinfo().getXrefundreason());
                            intent.putExtra("isModify", true);
                            startActivityForResult(intent, 901);
                        }
                    });
                    // Re-shows the operation area and buttons explicitly, since an earlier render
                    // may have hidden them.
                    operateLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Both appeal codes show the waiting-for-service state and hide nickname, chat and
                // order info, leaving only the refund title section.
                case "A12"://申诉
                case "A11":
                    statusText.setText("申诉中");
                    reasonText.setText("1~3个工作日会有结果");

                    headline1Text.setText("您已成功发起申诉，耐心等待客服处理");
                    headline2Text.setText("申诉成功后钱款将原路返还");
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);

                    nicknameText.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                    orderInfoLayout.setVisibility(View.GONE);
                    refundTitleText.setVisibility(View.VISIBLE);
                    break;
                // Any other code is not an abnormal state here, so the normal detail screen is
                // opened for the same order and this one closes.
                default:
                    Intent intent = new Intent(BillAbnormalActivity.this, BillDetailActivity.class);
                    intent.putExtra("isPartyA", true);
                    intent.putExtra("orderid", orderId);
                    startActivityForResult(intent, 901);
                    finish();
                    break;
            }
        } else {//乙方视角
            // Party B reads its own status field, so the same order can be in different codes on
            // each side.
            String orderstatus = response.getOrderinfo().getSupplyorderstatus();
            switch (orderstatus) {
                case "B2"://未接受
                    statusText.setText("订单已退款");
                    reasonText.setText("未接受该订单，退款金额已原路返还");
                    operateLayout.setVisibility(View.GONE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                case "B9":
                case "B4":
                case "B11":
                case "B7":
                    statusText.setText("订单已退款");
                    reasonText.setText("该订单退款金额已原路返还");
                    operateLayout.setVisibility(View.GONE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Refund requested by the user: refusing opens RefuseRefundActivity, agreeing
                // calls requestRefund on the presenter directly.
                case "B6"://用户申请退款
                    statusText.setText("用户申请退款");
                    reasonText.setText("原因：" + response.getOrderinfo().getXrefundreason());
                    headline1Text.setText("请及时联系用户协商退款事宜");
                    headline2Text.setText("如果您同意，将直接退款给用户\n如果您拒绝，用户可以申请客服介入处理\n如果您逾期未处理，系统将自动退款给用户");
                    leftButton.setText("拒绝退款");
                    rightButton.setText("同意退款");
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BillAbnormalActivity.this, RefuseRefundActivity.class);
                            intent.putExtra("orderid", orderId);
                            startActivityForResult(intent, 901);
                        }
                    });
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BillPresenter) presenter).requestRefund(orderId);
                        }
                    });

                    operateLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Appeal in progress: explanatory text is kept but both buttons and the refund
                // details are hidden.
                case "B10"://申诉
                    statusText.setText("用户申诉中");
                    reasonText.setText("等待客服处理");

                    headline1Text.setText("请及时联系用户协商退款事宜");
                    headline2Text.setText("如果您同意，将直接退款给用户\n如果您拒绝，用户可以申请客服介入处理\n如果您逾期未处理，系统将自动退款给用户");
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);

                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Waiting for the user: left button opens AppealActivity as party B to upload
                // evidence, right button agrees to the refund.
                case "B8"://等待用户处理
                    statusText.setText("请等待用户处理");
                    reasonText.setText("等待用户处理");

                    headline1Text.setText("请及时联系用户协商退款事宜");
                    headline2Text.setText("如果您同意，将直接退款给用户\n如果您拒绝，用户可以申请客服介入处理\n如果您逾期未处理，系统将自动退款给用户");
                    leftButton.setText("上传凭证");
                    rightButton.setText("同意退款");
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BillAbnormalActivity.this, AppealActivity.class);
                            intent.putExtra("orderid", orderId);
                            intent.putExtra("isPartyA", false);
                            startActivityForResult(intent, 901);
                        }
                    });
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((BillPresenter) presenter).requestRefund(orderId);
                        }
                    });

                    operateLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    refundInfoLayout.setVisibility(View.GONE);
                    break;
                // Same hand-off as party A's default, with the flag set to false.
                default:
                    Intent intent = new Intent(BillAbnormalActivity.this, BillDetailActivity.class);
                    intent.putExtra("isPartyA", false);
                    intent.putExtra("orderid", orderId);
                    startActivityForResult(intent, 901);
                    finish();
                    break;
            }
        }

        // Listeners are set here so taps only reach onClick once a bill has been rendered.
        backButton.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        chatText.setOnClickListener(this);
        copyIdText.setOnClickListener(this);

        // Nickname comes from the J user for party A and the X user for party B, the same choice
        // onClick uses for chat and profile.
        if (isPartyA) {
            nicknameText.setText(response.getJuserinfo().getUsername());
        } else {
            nicknameText.setText(response.getXuserinfo().getUsername());
        }
        // Circle-cropped game icon with the default avatar as placeholder and error image.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.user_default_circle);
        options.error(R.drawable.user_default_circle);
        options.circleCrop();
        Glide.with(this).load(response.getSkillinfo().getGameicon()).apply(options).into(gameIconView);
        gameNameText.setText(response.getSkillinfo().getGamename());
        // Shows the raw price string and count joined by "*", before any parsing.
        String info = response.getSkillinfo().getGameprice() + "*" + response.getSkillinfo().getGamecount();
        infoText.setText(info);
        // Keeps the part before "/" and drops "元": for a price such as "10元/..." the unit is 10.0;
        // a value that is not numeric after this throws NumberFormatException, as does a
        // non-integer count.
        float unit = Float.parseFloat(response.getSkillinfo().getGameprice().split("/")[0].replace("元", ""));
        int count = Integer.parseInt(response.getSkillinfo().getGamecount());

        // The game total uses AppUtils.multiplyPrice on unit and count.
        priceText.setText(AppUtils.multiplyPrice(unit, count) + "元");
        if (isPartyA) {
            incomeTitleText.setText("总计");
            incomeText.setText(AppUtils.multiplyPrice(unit, count) + "元");
        } else {
            // Party B's expected income is 60% of unit times count, formatted to two decimals: 10
            // × 3 × 0.60 gives "18.00元".
            incomeTitleText.setText("预计收入");
            incomeText.setText(String.format("%.2f", (unit * count) * 0.60d) + "元");
        }


        serviceDateText.setText(DateUtil.formatNearDay(response.getSkillinfo().getGametime()));

        orderIdText.setText(orderId);
        // Order time is in seconds, converted to milliseconds, formatted, then passed through
        // formatNearDay like the service date.
        String orderTime = DateUtil.formatMillis(response.getOrderinfo().getOrdertime() * 1000L);
        orderTimeText.setText(DateUtil.formatNearDay(orderTime));


        // Appeal reason wins over refund reason; if both are empty the reason text keeps whatever
        // it showed before.
        String appealreason = response.getOrderinfo().getXappealreason();//用户申诉原因
        String userrefundreason = response.getOrderinfo().getXrefundreason();//用户退款原因
        if (!AppUtils.isEmptyString(appealreason)) {
            refundReasonText.setText("申诉原因：" + appealreason);
        } else if (!AppUtils.isEmptyString(userrefundreason)) {
            refundReasonText.setText("退款原因：" + userrefundreason);
        }

        // Refund amount is shown as the raw string from the order info.
        refundPriceText.setText("退款金额：" + response.getOrderinfo().getRefuseremoney());

        // Same preference for the explanation text, but when both are empty the line is hidden
        // instead of left stale.
        String content = response.getOrderinfo().getXrefundcontent();//用户退款说明
        String appealcontent = response.getOrderinfo().getXappealcontent();//用户申诉说明
        if (!AppUtils.isEmptyString(appealcontent)) {//用户申诉说明不为空
            refundContentText.setText("申诉说明：" + appealcontent);
            refundContentText.setVisibility(View.VISIBLE);
        } else if (!AppUtils.isEmptyString(content)) {//用户申诉说明为空，取用户退款说明
            refundContentText.setText("退款说明：" + content);
            refundContentText.setVisibility(View.VISIBLE);
        } else {
            refundContentText.setVisibility(View.GONE);
        }

    }


    /**
     * Creates the presenter that initView and the click handlers cast back to BillPresenter.
     */
    protected BillPresenter newPresenter() {
        return new BillPresenter();
    }

    /**
     * Handles the four views registered in renderBill; any other id falls through the switch and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_chat://私信
                if (billDetail == null) {
                    return;
                }
                // Chat target is "youzu" plus the counterpart's user id, using the same J/X choice
                // as the nickname.
                String chatid = "";
                String targetname = "";
                if (isPartyA) {
                    chatid = "youzu" + billDetail.getJuserinfo().getUserid();
                    targetname = billDetail.getJuserinfo().getUsername();
                } else {
                    chatid = "youzu" + billDetail.getXuserinfo().getUserid();
                    targetname = billDetail.getXuserinfo().getUsername();
                }
                RongIM.getInstance().startPrivateChat(this, chatid, targetname);
                break;
            case R.id.tv_copy_id: //复制订单号
                // The clipboard service may be null, in which case nothing is copied and no toast
                // appears.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Concatenating with "" turns a null orderId into the text "null" rather than
                    // failing.
                    ClipData clip = ClipData.newPlainText(null, "" + orderId);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showToast(this, "复制成功");
                }
                break;
            case R.id.tv_nickname:
                if (billDetail == null) {
                    return;
                }
                // Opens the profile of the user whose name is shown in the nickname field.
                String otherid = "";
                if (isPartyA) {
                    otherid = billDetail.getJuserinfo().getUserid();
                } else {
                    otherid = billDetail.getXuserinfo().getUserid();
                }
                PersonActivity.start(this, otherid);
                break;
        }
    }

    /**
     * Every screen started here uses request code 901, so a RESULT_OK from any of them resets the
     * views and reloads; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 901 && resultCode == RESULT_OK) {//修改了申请则刷新账单
            // Shows the refresh spinner so the reload looks like a pull-to-refresh; showBillDetail
            // turns it off.
            refreshLayout.setRefreshing(true);
            operateLayout.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            headline1Text.setVisibility(View.VISIBLE);
            headline2Text.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            orderInfoLayout.setVisibility(View.VISIBLE);
            refundInfoLayout.setVisibility(View.VISIBLE);
            refundTitleText.setVisibility(View.GONE);

            ((BillPresenter) presenter).loadBillDetail(orderId, isPartyA);
        }
    }


    /**
     * Any load error closes the screen with RESULT_OK, so a caller listening for that result is
     * told to refresh too; the message itself is not shown.
     */
    @Override
    public void showError(String message) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(this, message);
    }

    /**
     * Stops the spinner first so it ends whether or not the response is usable; a null response
     * only shows a toast and leaves the screen as it was.
     */
    @Override
    public void showBillDetail(BillDetailResponse response) {
        refreshLayout.setRefreshing(false);
        if (response != null) {
            this.billDetail = response;
            renderBill(billDetail);
        } else {
            ToastUtil.showToast(this, "订单状态异常");
        }
    }
}
