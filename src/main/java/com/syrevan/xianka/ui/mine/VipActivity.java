/*
 * Shows the seven membership levels as swipeable pages and sends the user to a detail screen to
 * buy or renew the selected level. initView builds one VipChildFragment per level name, binds a
 * MagicIndicator tab strip to the ViewPager and starts the product request to MemberPresenter.
 * showVipProducts and showRenewProducts sort what comes back and append it to one shared list.
 * Page index i, the product pair at i * 2 and i * 2 + 1, and the stored level 11 - i all mean the
 * same level, so the page listener and the button handler read that list by this pairing. A
 * successful result from the detail screen is passed back as RESULT_OK and opens MainActivity.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.BaseFragmentPagerAdapter;
import com.syrevan.xianka.common.base.ColorFlipResTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.mine.presenter.MemberPresenter;
import com.syrevan.xianka.ui.mine.view.VipView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Serves as the VipView callback target for MemberPresenter and as the click handler for the back
 * icon and the action button.
 */
public class VipActivity extends BaseActivity implements VipView, View.OnClickListener {
    private TextView titleText;
    private TextView subtitleText;
    private TextView goText;
    private ImageView backIcon;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * One page fragment per entry of levelNames, in the same order, filled in initView.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Sorted products from both presenter callbacks, appended in arrival order and read in pairs
     * per page.
     */
    private List<VipResponse.ProductlistBean> products;
    private List<String> levelNames;
    /**
     * Index of the selected page; starts at 0 and changes only in onPageSelected.
     */
    private int currentIndex = 0;
    // Stored level of the current membership; page i stands for level 11 - i
    private String record;
    /**
     * Delegates to newPresenter, so the presenter type is chosen in one place; the rest of the
     * class casts presenter to MemberPresenter.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        // Order matters: views are found before initTabs, which hands viewPager and magicIndicator
        // to the tab navigator and starts the product request.
        setStatusBarColor(R.color.vip_bg);
        backIcon = findViewById(R.id.iv_back);
        viewPager = findViewById(R.id.viewpager);
        magicIndicator = findViewById(R.id.tabLayout);
        goText = findViewById(R.id.tv_go);
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        backIcon.setOnClickListener(this);
        goText.setOnClickListener(this);
        initTabs();
        for (int i = 0; i < levelNames.size(); i++) {
            fragments.add(VipChildFragment.newInstance(i));
        }
        products = new ArrayList<>();
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, levelNames);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i;
                // Renewal applies when the stored level equals 11 - i; for example, page 1 matches
                // a stored "10".
                if(record.equals(11 - i + "")){
                    goText.setText("续 费");
                }else {
                    goText.setText("开通" + levelNames.get(i) + "贵族");
                }
                // Each level has two products, the first of them at i * 2
                if (i < products.size() / 2) {
                    titleText.setText(Html.fromHtml(products.get(i * 2).getTitle()));
                    subtitleText.setText(Html.fromHtml(products.get(i * 2).getSubtitle()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Read once when the screen is built; the button text is then set directly for page 0,
        // since currentIndex is still 0 and no page change has been reported yet.
        record =  Prefs.getString("Viprecord");
        if(record.equals(11 - currentIndex + "")){
            goText.setText("续 费");
        }else {
            goText.setText("开通" + levelNames.get(currentIndex) + "贵族");
        }

    }

    private void initTabs() {
        levelNames = new ArrayList<>();
        levelNames.add("帝皇");
        levelNames.add("国王");
        levelNames.add("亲王");
        levelNames.add("公爵");
        levelNames.add("骑士");
        levelNames.add("剑士");
        levelNames.add("游侠");


        // The title adapter gets the level names and viewPager, so tab taps and page swipes follow
        // each other once bind links them below.
        CommonNavigator commonNavigate = new CommonNavigator(this);
        ColorFlipResTitleAdapter navigatorAdapter = new ColorFlipResTitleAdapter(levelNames, viewPager, 14, R.color.white, R.color.vip);
        commonNavigate.setAdapter(navigatorAdapter);

        magicIndicator.setNavigator(commonNavigate);
        // After binding, initTabs starts the product request; the results arrive in
        // showVipProducts or showRenewProducts.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        ((MemberPresenter) presenter).loadVipList();
    }

    protected MemberPresenter newPresenter() {
        return new MemberPresenter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go:
                // Ignores the click until the needed product is loaded: on page 2 a purchase needs
                // index 4, so size must exceed 4, and a renewal needs index 5, so size must exceed
                // 5.
                if (products.size() <= currentIndex * 2 + (record.equals(11 - currentIndex + "") ? 1 : 0)) {
                    break;
                }
                // The detail screen gets the page index and the chosen product; its result comes
                // back under request code 700.
                Intent intent = new Intent(this, VipDetailActivity.class);
                intent.putExtra("position", currentIndex);
                // The second product of a level is the renewal for the current membership
                if(record.equals(11 - currentIndex + "")){
                 intent.putExtra("vipbean", products.get(currentIndex * 2 + 1));
            }else {
                intent.putExtra("vipbean", products.get(currentIndex * 2));
            }

                startActivityForResult(intent, 700);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 700 counts: the result is passed on to this screen's caller,
        // MainActivity opens with "runto" set to 1, and this screen closes.
        if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                Intent intentt = new Intent(this, MainActivity.class);
                intentt.putExtra("runto", 1);
                startActivity(intentt);
                finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void showVipProducts(List<VipResponse.ProductlistBean> list) {
        // A null list starts another loadVipList request and leaves the screen unchanged. Category
        // and money are parsed as integers, so both must be numeric strings. Example: categories
        // "11" and "10" give r = 10 - 11 = -1, which puts 11 first; within one category, money 30
        // against 60 gives 30, which puts 60 first. So each level's higher-priced product lands at
        // i * 2.
        if (list != null) {
            // Category descending, then money descending
            Collections.sort(list, new Comparator<VipResponse.ProductlistBean>() {
                @Override
                public int compare(VipResponse.ProductlistBean lhs, VipResponse.ProductlistBean rhs) {
                    Integer lh = Integer.parseInt(lhs.getCategory());
                    Integer rh = Integer.parseInt(rhs.getCategory());
                    int r = rh-lh;
                    if(r==0){
                        Integer l = Integer.parseInt(lhs.getMoney());
                        Integer r2 = Integer.parseInt(rhs.getMoney());
                        return r2-l;
                    }
                    return r;
                }
            });
            // Appended, not replaced, so a later callback's products follow the earlier ones.
            products.addAll(list);
            if (products.size() > 0) {
                // Shows page 0's text at once, because the page listener only updates these views
                // on a page change.
                titleText.setText(Html.fromHtml(products.get(0).getTitle()));
                subtitleText.setText(Html.fromHtml(products.get(0).getSubtitle()));
            }
        } else {
            ((MemberPresenter) presenter).loadVipList();
        }
    }

    /**
     * Payment results are not handled on this screen; both payment callbacks are empty.
     */
    @Override
    public void showAliResult(AliResponse vo) {

    }

    @Override
    public void showWechatResult(WechatResponse vo) {

    }

    /**
     * Same ordering as showVipProducts, without the null branch, so the list must be non-null; the
     * sorted items go onto the same products list.
     */
    @Override
    public void showRenewProducts(List<VipResponse.ProductlistBean> list) {
        // Category descending, then money descending
        Collections.sort(list, new Comparator<VipResponse.ProductlistBean>() {
            @Override
            public int compare(VipResponse.ProductlistBean lhs, VipResponse.ProductlistBean rhs) {
                Integer lh = Integer.parseInt(lhs.getCategory());
                Integer rh = Integer.parseInt(rhs.getCategory());
                int r = rh-lh;
                if(r==0){
                    Integer l = Integer.parseInt(lhs.getMoney());
                    Integer r2 = Integer.parseInt(rhs.getMoney());
                    return r2-l;
                }
                return r;
            }
        });
        products.addAll(list);
        if (products.size() > 0) {
            titleText.setText(Html.fromHtml(products.get(0).getTitle()));
            subtitleText.setText(Html.fromHtml(products.get(0).getSubtitle()));
        }
    }

    @Override
    public void showMessage(String msg) {

    }

    /**
     * Errors are the only callback shown to the user, as a toast; showMessage, onSuccess and
     * onRefresh do nothing here.
     */
    @Override
    public void showError(String errorMessage) {
        ToastUtil.showToast(this, errorMessage);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onRefresh() {

    }
}
