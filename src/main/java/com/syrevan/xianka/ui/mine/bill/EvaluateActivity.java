/*
 * Runs the screen where one side of an order rates the other, either as an editable form or as a
 * read-only view of an evaluation already saved. initView reads the order, user and game details
 * from the intent and closes the screen when no order id came with it. Otherwise initViews binds
 * the views and chooses between the buyer form (overall score plus three sub-scores and the paid
 * price) and the shorter non-buyer form (overall score only). onClick checks the input and sends
 * it to EvaluatePresenter. The presenter answers through showError, dismissProgress and
 * showEvaluateDetail. isBuyer and isReadOnly are read once from the intent and steer the branches
 * in initViews, showEvaluateDetail and onClick.
 */
package com.syrevan.xianka.ui.mine.bill;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.EvaluateDetailResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.presenter.EvaluatePresenter;
import com.syrevan.xianka.ui.person.view.EvaluateDetailView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;


/**
 * The activity is its own click listener, rating listener and presenter view, so each listener
 * callback tells its sources apart by view id.
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, EvaluateDetailView {

    private ImageView backButton;

    private ImageView headerImage;
    private ImageView vipImage;
    private TextView gameText;
    private TextView serviceDateText;
    private TextView gamePriceText;

    private RatingBar starRatingBar;
    private TextView starNumText;
    private TextView starLevelText;
    private LinearLayout starLayout;

    private LinearLayout ratingLayout;
    private RatingBar skillRatingBar;
    private TextView skillLevelText;
    private RatingBar chatRatingBar;
    private TextView chatLevelText;
    private RatingBar respondRatingBar;
    private TextView respondLevelText;

    private TagFlowLayout tagLayout;
    private EditText contentEdit;
    private TextView editNumText;
    private LinearLayout anonymousLayout;
    private ImageView anonymousImage;

    private TextView commitText;

    /**
     * Changed only by taps on ll_anonymous in the editable form and passed with either submit
     * call. In read-only mode the icon shows the saved value while this flag stays false.
     */
    private boolean isAnonymous = false;
    /**
     * Taken from the "isPartyA" extra. A missing extra gives false, which selects the shorter
     * non-buyer form.
     */
    private boolean isBuyer;

    private String orderId;
    private String userId;
    private String userIcon;
    private String userName;
    private String gameName;
    private String gamePrice;
    private String gameCount;
    private String gameTime;

    /**
     * Taken from the "isCommit" extra. When true, the form loads the saved evaluation and locks
     * every input.
     */
    private boolean isReadOnly;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    protected Presenter createPresenter() {
        return createEvaluatePresenter();
    }

    /**
     * createPresenter delegates here, so a subclass can supply its own EvaluatePresenter subtype
     * without touching createPresenter.
     */
    protected EvaluatePresenter createEvaluatePresenter() {
        return new EvaluatePresenter();
    }

    @Override
    protected void initView() {
        orderId = getIntent().getStringExtra("orderid");
        userId = getIntent().getStringExtra("userid");
        userIcon = getIntent().getStringExtra("usericon");
        userName = getIntent().getStringExtra("username");

        gameName = getIntent().getStringExtra("gamename");
        gamePrice = getIntent().getStringExtra("gameprice");
        gameCount = getIntent().getStringExtra("gamecount");
        gameTime = getIntent().getStringExtra("gametime");

        // Missing string extras come back as null, and both flags default to false, which gives an
        // editable non-buyer form.
        isReadOnly = getIntent().getBooleanExtra("isCommit", false);
        isBuyer = getIntent().getBooleanExtra("isPartyA", false);

        // Without an order id the activity finishes before any view is bound, so no listener or
        // presenter call is ever set up.
        if (orderId != null) {
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        headerImage = findViewById(R.id.iv_header);
        vipImage = findViewById(R.id.iv_vip);
        gameText = findViewById(R.id.tv_game);
        serviceDateText = findViewById(R.id.tv_service_date);
        gamePriceText = findViewById(R.id.tv_game_price);
        starRatingBar = findViewById(R.id.ratingBar);
        starNumText = findViewById(R.id.tv_star_num);
        starLevelText = findViewById(R.id.tv_star_level);
        starLayout = findViewById(R.id.ll_star);

        ratingLayout = findViewById(R.id.ll_ratingbar_layout);
        skillRatingBar = findViewById(R.id.ratingBar_skill);
        skillLevelText = findViewById(R.id.tv_skill_level);
        chatRatingBar = findViewById(R.id.ratingBar_chat);
        chatLevelText = findViewById(R.id.tv_chat_level);
        respondRatingBar = findViewById(R.id.ratingBar_respond);
        respondLevelText = findViewById(R.id.tv_respond_level);

        tagLayout = findViewById(R.id.label_tag);
        contentEdit = findViewById(R.id.et_content);
        editNumText = findViewById(R.id.tv_edit_num);
        anonymousLayout = findViewById(R.id.ll_anonymous);
        anonymousImage = findViewById(R.id.iv_anonymous);
        commitText = findViewById(R.id.tv_commit);

        // Already evaluated: load the saved evaluation and show it read-only
        if (isReadOnly) {
            commitText.setVisibility(View.GONE);
            editNumText.setVisibility(View.GONE);

            ((EvaluatePresenter) presenter).loadAppraisalDetail(orderId);
            // Indicator mode makes the bars display-only, so the ratings filled in by
            // showEvaluateDetail cannot be dragged to new values.
            starRatingBar.setIsIndicator(true);
            skillRatingBar.setIsIndicator(true);
            chatRatingBar.setIsIndicator(true);
            respondRatingBar.setIsIndicator(true);

            // Turning off focus and enabled state together stops both the keyboard and touch from
            // editing the loaded text.
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            contentEdit.setEnabled(false);
        }

        backButton.setOnClickListener(this);
        commitText.setOnClickListener(this);
        anonymousLayout.setOnClickListener(this);

        // The avatar is cropped with 10dp rounded corners and sized to 300x300 pixels, and the
        // default avatar shows while it loads and if loading fails.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(10.0F)));
        options.override(300, 300);
        options.error(R.drawable.user_default);
        options.placeholder(R.drawable.user_default);
        Glide.with(this).load(userIcon).apply(options).into(headerImage);

        // Buyers see the game, its service date and the amount paid. Non-buyers instead see the
        // user's name, and the date, price and three sub-rating bars are hidden.
        if (isBuyer) {
            gameText.setText(gameName);
            serviceDateText.setText(DateUtil.formatNearDay(gameTime));
            // Takes the part before the first "/" and strips "元", so "20元/小时" with a count of "3"
            // shows "支付60.0元"; the product keeps the price's decimal places. A price or count that
            // doesn't parse throws.
            float gamePrice2 = Float.parseFloat(gamePrice.split("/")[0].replace("元", ""));
            int count = Integer.parseInt(gameCount);
            gamePriceText.setText("支付" + AppUtils.multiplyPrice(gamePrice2, count) + "元");
            contentEdit.setHint("亲，大咖技能水平如何呢？服务态度满意吗，玩的开心吗？");
        } else {
            serviceDateText.setVisibility(View.GONE);
            gamePriceText.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
            gameText.setText(userName);
            contentEdit.setHint("对用户做出评价留言");
        }

        starRatingBar.setOnRatingBarChangeListener(this);
        skillRatingBar.setOnRatingBarChangeListener(this);
        chatRatingBar.setOnRatingBarChangeListener(this);
        respondRatingBar.setOnRatingBarChangeListener(this);

        // Only afterTextChanged does work. It runs on typing and also when showEvaluateDetail sets
        // the saved text, though the counter is hidden in read-only mode.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the trimmed text, so "  hi " shows "(2/100)".
                String note = contentEdit.getText().toString().trim();
                editNumText.setText("(" + note.length() + "/100)");
            }
        });
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * The presenter calls this as the success signal of a submit: the user sees a toast, the
     * caller gets RESULT_OK, and the screen closes.
     */
    @Override
    public void dismissProgress() {
        ToastUtil.showToast(this, "评价成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showEvaluateDetail(EvaluateDetailResponse response) {
        // The saved evaluation is read from getXiadanpj for buyers and from getJiedanpj otherwise.
        // If that part is null, the form stays as initViews left it.
        if (isBuyer) {
            EvaluateDetailResponse.XiadanpjBean xiadanpjBean = response.getXiadanpj();
            if (xiadanpjBean != null) {
                starLayout.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.VISIBLE);
                // Levels arrive as strings and are parsed to int, so a non-numeric value throws
                // NumberFormatException.
                int level = Integer.parseInt(xiadanpjBean.getServelevel());

                starRatingBar.setRating(level);
                starNumText.setText(level + "分");
                starLevelText.setText("(" + getLevelText(level) + ")");

                int skillLevel = Integer.parseInt(xiadanpjBean.getTechlevel());
                skillRatingBar.setRating(skillLevel);
                skillLevelText.setText(getLevelText(skillLevel));

                int chatLevel = Integer.parseInt(xiadanpjBean.getChatlevel());
                chatRatingBar.setRating(chatLevel);
                chatLevelText.setText(getLevelText(chatLevel));

                int respondLevel = Integer.parseInt(xiadanpjBean.getReslevel());
                respondRatingBar.setRating(respondLevel);
                respondLevelText.setText(getLevelText(respondLevel));

                contentEdit.setText(xiadanpjBean.getContnet());

                // Only the exact string "1" shows the selected icon; any other value shows the
                // unselected one.
                if (xiadanpjBean.getAnonym().equals("1")) {
                    anonymousImage.setImageResource(R.drawable.icon_select);
                } else {
                    anonymousImage.setImageResource(R.drawable.icon_unselect);
                }
            }
        } else {
            EvaluateDetailResponse.JiedanpjBean jiedanpjBean = response.getJiedanpj();
            if (jiedanpjBean != null) {
                // The non-buyer branch fills only the overall score and the text, matching the
                // form that initViews left visible.
                int level = Integer.parseInt(jiedanpjBean.getServelevel());

                starRatingBar.setRating(level);
                starNumText.setText(level + "分");
                starLevelText.setText("(" + getLevelText(level) + ")");

                contentEdit.setText(jiedanpjBean.getContnet());

                if (jiedanpjBean.getAnonym().equals("1")) {
                    anonymousImage.setImageResource(R.drawable.icon_select);
                } else {
                    anonymousImage.setImageResource(R.drawable.icon_unselect);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                // Checks run in this order: text, overall score, then the buyer's skill, chat and
                // response scores. The first failure shows a toast and returns without submitting.
                String content = contentEdit.getText().toString().trim();
                if (AppUtils.isEmptyString(content)) {
                    ToastUtil.showToast(this, "请填写评价内容");
                    return;
                }
                // The cast truncates, so a rating of 3.5 is sent as 3, and anything below 1
                // becomes 0 and is rejected.
                int serverLevel = (int) starRatingBar.getRating();
                if (serverLevel == 0) {
                    ToastUtil.showToast(this, "请给本次服务打分");
                    return;
                }

                if (isBuyer) {
                    int skillLevel = (int) skillRatingBar.getRating();
                    int chatLevel = (int) chatRatingBar.getRating();
                    int respondLevel = (int) respondRatingBar.getRating();

                    if (skillLevel == 0) {
                        ToastUtil.showToast(this, "请给技能水平打分");
                        return;
                    }

                    if (chatLevel == 0) {
                        ToastUtil.showToast(this, "请给聊天水平打分");
                        return;
                    }

                    if (respondLevel == 0) {
                        ToastUtil.showToast(this, "请给响应速度打分");
                        return;
                    }

                    ((EvaluatePresenter) presenter).submitAppraisal(orderId, userId, isAnonymous, serverLevel, skillLevel, chatLevel, respondLevel, content);
                } else {
                    ((EvaluatePresenter) presenter).submitSimpleAppraisal(orderId, userId, isAnonymous, serverLevel, content);
                }

                break;
            case R.id.ll_anonymous:
                // In read-only mode taps are ignored, so the icon keeps the value loaded from the
                // saved evaluation.
                if (isReadOnly) {
                    return;
                }
                isAnonymous = !isAnonymous;
                if (isAnonymous) {
                    anonymousImage.setImageResource(R.drawable.icon_select);
                } else {
                    anonymousImage.setImageResource(R.drawable.icon_unselect);
                }
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Each bar updates only its own label. Only the overall bar also changes which sections
        // are visible.
        switch (ratingBar.getId()) {
            case R.id.ratingBar:
                // The first overall rating reveals the score summary and, for buyers only, the
                // sub-rating bars. The isBuyer check keeps the bars hidden for non-buyers, whose
                // layout set them GONE.
                if (ratingLayout.getVisibility() != View.VISIBLE && isBuyer) {
                    ratingLayout.setVisibility(View.VISIBLE);
                }
                if (starLayout.getVisibility() != View.VISIBLE) {
                    starLayout.setVisibility(View.VISIBLE);
                }
                // The float is shown as is, so a rating of 4 reads "4.0分", while
                // showEvaluateDetail parses an int and shows "4分".
                starNumText.setText(rating + "分");
                starLevelText.setText("(" + getLevelText(rating) + ")");
                break;
            case R.id.ratingBar_skill:
                skillLevelText.setText(getLevelText(rating));
                break;
            case R.id.ratingBar_chat:
                chatLevelText.setText(getLevelText(rating));
                break;
            case R.id.ratingBar_respond:
                respondLevelText.setText(getLevelText(rating));
                break;
        }
    }

    /**
     * Maps a star count to a label after truncating to int, so 2.5 becomes 2 and gives "较差".
     */
    private String getLevelText(float level) {
        switch ((int) level) {
            case 1:
                return "很差";
            case 2:
                return "较差";
            case 3:
                return "一般";
            case 4:
                return "不错";
            case 5:
                return "完美";
        }

        // Any value outside 1 to 5, such as 0 when a bar is cleared, falls through to the same
        // label as 4.
        return "不错";
    }
}
