/*
 * Screen for writing and publishing a wish: the user enters text, picks one topic, chooses public
 * or anonymous posting and optionally a fee, then submits through WishPresenter. Topics arrive in
 * showContacts and fill one shared list that feeds two views, a vertical banner that auto-scrolls
 * every 5 seconds through handler and bannerScrollTask, and a tag flow layout shown after "more"
 * is tapped. Setting a fee first needs real-name verification, read from Prefs "auth", and may
 * route through a permission request before opening SFZActivity. A successful publish returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.syrevan.xianka.ui.find;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.TagSelect;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.bean.response.WishInfoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.find.adapter.TopicBannerAdapter;
import com.syrevan.xianka.ui.find.presenter.WishPresenter;
import com.syrevan.xianka.ui.find.view.ContactView;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.PostagePickerDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;
import com.syrevan.xianka.wdiget.SmoothLinearLayoutManager;

import io.rong.imkit.utilities.PermissionCheckUtil;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendLetterActivity extends BaseActivity implements View.OnClickListener, ContactView {


    private ImageView backIcon;

    private TagFlowLayout topicFlowLayout;
    private LinearLayout topicLayout;
    private RecyclerView topicBannerView;
    private TopicBannerAdapter topicAdapter;
    private TextView moreTopicView;

    private EditText contentEditText;
    private TextView numLimitText;

    private LinearLayout publicLayout;
    private ImageView publicStatusImage;
    private ImageView publicHeaderImage;

    private LinearLayout anonymousLayout;
    private ImageView anonymousStatusImage;
    private ImageView anonymousHeaderImage;

    private RelativeLayout moneyLayout;
    private TextView moneyText;

    private TextView commitText;

    private SmoothLinearLayoutManager layoutManager;
    //金额弹框
    private PostagePickerDialog moneyDialog;
    /**
     * Fee choices shown in the picker, built in initView as "免费" followed by 50元, 100元, 150元 and
     * 200元.
     */
    private List<String> moneyOptions;
    //话题
    private List<TagSelect> topicList;
    /**
     * Topic id taken from the tapped TagSelect's getT(); submission is blocked while it is empty.
     */
    private String selectedTopicId;

    private CommonDialog authDialog;

    /**
     * Passed to requestPermissions when opening verification; onRequestPermissionsResult does not
     * compare it.
     */
    private int permissionRequestCode = 101;

    /**
     * False means public, matching the default; toggled only by the two mode rows in onClick.
     */
    private boolean anonymous = false;

    /**
     * 话题轮播当前滚动到的位置
     */
    private int bannerPosition = 0;

    @Override
    protected Presenter createPresenter() {
        // Goes through the protected factory so a subclass can supply its own WishPresenter;
        // initView casts presenter to WishPresenter, so the factory must return one.
        return newPresenter();
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.drawable.wish_bj_bar);
        backIcon = findViewById(R.id.iv_back);
        topicFlowLayout = findViewById(R.id.tagflowlayout_topic);
        topicLayout = findViewById(R.id.ll_topic);
        topicBannerView = findViewById(R.id.topic_banner);
        moreTopicView = findViewById(R.id.tv_topic_more);
        contentEditText = findViewById(R.id.et_content);
        numLimitText = findViewById(R.id.tv_num_limit);
        publicLayout = findViewById(R.id.ll_gongkai);
        publicStatusImage = findViewById(R.id.iv_gongkai_status);
        publicHeaderImage = findViewById(R.id.iv_gongkai_header);
        anonymousLayout = findViewById(R.id.ll_niming);
        anonymousStatusImage = findViewById(R.id.iv_niming_status);
        anonymousHeaderImage = findViewById(R.id.iv_niming_header);
        moneyLayout = findViewById(R.id.rl_money);
        moneyText = findViewById(R.id.tv_money);
        commitText = findViewById(R.id.tv_commit);

        backIcon.setOnClickListener(this);
        moreTopicView.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        anonymousLayout.setOnClickListener(this);

        // Vertical layout plus PagerSnapHelper makes the banner settle on one topic at a time,
        // which the timed smoothScrollToPosition steps rely on.
        layoutManager = new SmoothLinearLayoutManager(this);
        layoutManager.setOrientation(SmoothLinearLayoutManager.VERTICAL);
        topicBannerView.setLayoutManager(layoutManager);
        topicBannerView.setHasFixedSize(true);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(topicBannerView);
        topicList = new ArrayList<>();
        topicAdapter = new TopicBannerAdapter(topicList);
        // Tapping a banner topic prepends its tag text to the trimmed input and records its id;
        // tapping again prepends again, so topic T on "hello" gives "ThelloT"-style stacking:
        // first "Thello", then "TThello".
        topicAdapter.setOnItemClickListener(new TopicBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TagSelect contact) {
                String content = contentEditText.getText().toString().trim();
                contentEditText.setText(contact.getTagStr() + content);
                selectedTopicId = (String) contact.getT();

            }
        });
        topicBannerView.setAdapter(topicAdapter);
        moneyOptions = new ArrayList<>();
        moneyOptions.add("免费");
        // Steps i through 50, 100, 150 and 200, so moneyOptions ends with five entries.
        for (int i = 50; i <= 200; i += 50) {
            moneyOptions.add(i + "元");
        }
        RequestOptions headerOptions = new RequestOptions();
        headerOptions.placeholder(R.drawable.user_default_circle);
        headerOptions.error(R.drawable.user_default_circle);
        headerOptions.circleCrop();
        RequestOptions imageOptions = new RequestOptions();
        // The anonymous preview shows the same avatar blurred with radius 25 and then cropped to a
        // circle, while the public preview is only circle-cropped.
        imageOptions.transform(new MultiTransformation<>(new BlurTransformation(25), new CropCircleTransformation()));
        imageOptions.placeholder(R.drawable.user_default_circle);
        imageOptions.error(R.drawable.user_default_circle);
        Glide.with(this).load(Prefs.getString("aevter"))
                .apply(headerOptions)
                .into(publicHeaderImage);
        Glide.with(this).load(Prefs.getString("aevter"))
                .apply(imageOptions)
                .into(anonymousHeaderImage);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = contentEditText.getText().toString().trim();
                // Counts the untrimmed Editable, so leading and trailing spaces count toward the
                // limit; typing 12 characters shows "12/200".
                numLimitText.setText(s.length() + "/200");
            }
        });
        ((WishPresenter) presenter).loadParams();
    }

    protected WishPresenter newPresenter() {
        return new WishPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_topic_more:
                // Switches from the banner to the full tag list for good: pending ticks are
                // removed and the task reference dropped, so later posts in showContacts have no
                // task to run.
                topicLayout.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                if (bannerScrollTask != null) {
                    bannerScrollTask = null;
                }
                topicFlowLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_money:
                String auth = Prefs.getString("auth");
                // Only "1" opens the fee picker; any other value shows the verification prompt
                // instead.
                if (auth.equals("1")) {
                    moneyDialog = new PostagePickerDialog(this, 1f, Gravity.CENTER);
                    moneyDialog.setItems(moneyOptions);
                    // Index 1 of moneyOptions is "50元", the first paid amount.
                    moneyDialog.setSelection(1);
                    moneyDialog.setListener(new PostagePickerDialog.PickerListener() {
                        @Override
                        public void onCancel() {
                            moneyDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            // moneyText keeps the picker's text, such as "100元", which tv_commit
                            // later parses back into a price.
                            moneyText.setText(moneyDialog.getSelected());
                            moneyDialog.dismiss();
                        }
                    });
                    moneyDialog.show();
                } else {
                    authDialog = new CommonDialog(this, 1f, Gravity.CENTER);
                    authDialog.setTitleImage(R.drawable.prompt_icon_1);
                    authDialog.setTips("该账户未进行实名认证，认证成功才能设置资费");
                    authDialog.setCancelVisible(true);
                    authDialog.setCancelText("取消");
                    authDialog.setOkText("去认证");
                    authDialog.setListener(new CommonDialog.CommonListener() {
                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }

                        @Override
                        public void onOk() {
                            String[] PERMISSIONS = new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                            };
                            // With permissions already granted the auth state is handled at once;
                            // otherwise the same switch runs later in onRequestPermissionsResult.
                            if (PermissionCheckUtil.checkPermissions(SendLetterActivity.this, PERMISSIONS)) {
                                Intent tatIntent;
                                // "0" opens identity verification, "1" reports already verified,
                                // "2" reports review pending; other values do nothing.
                                switch (Prefs.getString("auth")) {
                                    case "0":
                                        tatIntent = new Intent(SendLetterActivity.this, SFZActivity.class);
                                        startActivity(tatIntent);
                                        break;
                                    case "1":
                                        ToastUtil.showToast(SendLetterActivity.this, "已认证");
                                        break;
                                    case "2":
                                        ToastUtil.showToast(SendLetterActivity.this, "认证中，请耐心等待审核");
                                        break;
                                }

                            } else {
                                PermissionCheckUtil.requestPermissions(SendLetterActivity.this, PERMISSIONS, permissionRequestCode);
                            }
                            // Dismissed in both branches, after the navigation or the permission
                            // request has started.
                            authDialog.dismiss();
                        }
                    });
                    authDialog.show();
                }
                break;
            case R.id.tv_commit:
                String content = contentEditText.getText().toString().trim();
                if (AppUtils.isEmptyString(content)) {
                    ToastUtil.showToast(this, "您还没有输入内容");
                    return;
                }
                if (AppUtils.isEmptyString(selectedTopicId)) {
                    ToastUtil.showToast(this, "您还没有选择话题");
                    return;
                }
                // Turns the shown fee into a numeric string: "150元" becomes "150", and "免费"
                // becomes "0" below.
                String price = moneyText.getText().toString().replace("元", "");
                if (price.equals("免费")) {
                    price = "0";
                }
                // A paid wish cannot be anonymous; with "免费" selected, either mode is accepted.
                if (!price.equals("0") && anonymous) {
                    ToastUtil.showToast(this, "您设置金额后不能匿名发布哦");
                    return;
                }
                ((WishPresenter) presenter).publishWish(content, price, selectedTopicId, anonymous);
                break;
            case R.id.ll_gongkai:
                anonymous = false;
                publicStatusImage.setImageResource(R.drawable.icon_select);
                anonymousStatusImage.setImageResource(R.drawable.icon_unselect);
                break;
            case R.id.ll_niming:
                anonymous = true;
                publicStatusImage.setImageResource(R.drawable.icon_unselect);
                anonymousStatusImage.setImageResource(R.drawable.icon_select);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks the permissions named in the result rather than grantResults, then repeats the
        // auth switch used in the dialog's onOk.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            Intent tatIntent;
            switch (Prefs.getString("auth")) {
                case "0":
                    tatIntent = new Intent(this, SFZActivity.class);
                    startActivity(tatIntent);
                    break;
                case "1":
                    ToastUtil.showToast(this, "已认证");
                    break;
                case "2":
                    ToastUtil.showToast(this, "认证中，请耐心等待审核");
                    break;
            }
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this,
                    "不开启权限无法正常使用");
        }
    }

    @Override
    public void showError(String error) {
        ToastUtil.showToast(this, error);
    }

    @Override
    public void showSuccess(String success) {
        // Ignores the success text and shows a fixed message; the caller sees "commit" set to true
        // with RESULT_OK.
        ToastUtil.showToast(this, "许愿成功");
        Intent intent = new Intent();
        intent.putExtra("commit", true);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void showContacts(Map<String, String> maps) {
        // Each map entry becomes one TagSelect appended to topicList, so a second call adds
        // entries to those already loaded.
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            TagSelect contact = new TagSelect(entry.getKey(), entry.getValue());
            topicList.add(contact);
        }
        topicAdapter.notifyDataSetChanged();

        // Clearing pending callbacks first keeps a single timer chain alive if topics load more
        // than once; the first scroll comes 5 seconds later.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(bannerScrollTask, 5000);
        // Limits the flow layout to one selected tag, matching the single selectedTopicId.
        topicFlowLayout.setMaxSelectCount(1);
        topicFlowLayout.setAdapter(new TagAdapter<TagSelect>(topicList) {
            @Override
            public View getView(FlowLayout parent, int position, TagSelect o) {
                TextView tv = (TextView) LayoutInflater.from(SendLetterActivity.this)
                        .inflate(R.layout.item_flow_topic, topicFlowLayout, false);
                tv.setText(o.getTagStr());
                return tv;
            }
        });
        topicFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String content = contentEditText.getText().toString().trim();
                // Same prepend-and-record behaviour as the banner click, looked up by position in
                // the shared topicList.
                contentEditText.setText(topicList.get(position).getTagStr() + content);
                selectedTopicId = (String) topicList.get(position).getT();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed so none outlives the destroyed window.
        if (moneyDialog != null && moneyDialog.isShowing()) {
            moneyDialog.dismiss();
        }
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
        // Stops the banner timer so bannerScrollTask cannot touch views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (bannerScrollTask != null) {
            bannerScrollTask = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_letter;
    }


    /**
     * Created with the activity's thread, so bannerScrollTask runs there and may touch views
     * directly.
     */
    private Handler handler = new Handler();
    /**
     * 话题栏轮播的任务
     */
    private Runnable bannerScrollTask = new Runnable() {
        @Override
        public void run() {
            if (topicBannerView != null) {
                try {
                    // Pre-increment moves one item per tick: from 0 it targets 1, then 2, and so
                    // on, never wrapping unless an exception resets the counter.
                    topicBannerView.smoothScrollToPosition(++bannerPosition);
                } catch (Exception e) {
                    //滚动失败时重置位置
                    bannerPosition = 0;
                }
            }
            // Reschedules itself, so one post in showContacts keeps the banner moving until
            // callbacks are removed.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void showContactUpdate(String s, String s1) {

    }

    @Override
    public void showWishMode(String message) {

    }

    @Override
    public void showAli(AliResponse data) {

    }

    @Override
    public void showWechat(WechatResponse data) {

    }

    @Override
    public void showWishInfo(WishInfoResponse data) {

    }
}
