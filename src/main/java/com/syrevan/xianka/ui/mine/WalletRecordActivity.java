/*
 * Hosts two RecordFragment pages in a ViewPager, "account" at index 0 and "virtual" at index 1,
 * under two header tabs whose backgrounds mark the selected one. start passes the index to open as
 * the position extra, and initView applies it once the adapter is set. Tab taps switch the page
 * directly, and swipes recolor the tabs through onPageSelected.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.enter.adapter.MainFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView accountTab, virtualTab;
    private ViewPager viewPager;


    public static void start(Context context, int position) {
        Intent intent = new Intent(context, WalletRecordActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter: this screen only hosts the pages and does no loading of its own.
        return null;
    }

    @Override
    protected void initView() {
        // Falls back to page 0 when the extra is missing, as when launched without start.
        int position = getIntent().getIntExtra("position", 0);

        backButton = findViewById(R.id.iv_back);
        accountTab = findViewById(R.id.tv_account);
        virtualTab = findViewById(R.id.tv_virtual);
        viewPager = findViewById(R.id.viewpager);
        backButton.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        virtualTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any index other than 0 highlights the virtual tab.
                if (position == 0) {
                    accountTab.setBackgroundResource(R.color.colorPrimary);
                    virtualTab.setBackgroundResource(R.color.white);
                } else {
                    accountTab.setBackgroundResource(R.color.white);
                    virtualTab.setBackgroundResource(R.color.colorPrimary);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // List order fixes the page indexes used by start, onClick and onPageSelected: 0 is
        // account and 1 is virtual.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(RecordFragment.newInstance("account"));
        fragmentList.add(RecordFragment.newInstance("virtual"));
        MainFragmentPagerAdapter pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the index refers to these two pages.
        viewPager.setCurrentItem(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_record;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_account:
                // Colors are set here as well as in onPageSelected, so the tabs change even when
                // the tapped page is already showing.
                accountTab.setBackgroundResource(R.color.colorPrimary);
                virtualTab.setBackgroundResource(R.color.white);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_virtual:
                accountTab.setBackgroundResource(R.color.white);
                virtualTab.setBackgroundResource(R.color.colorPrimary);
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
