/*
 * Shows a paged list fetched by FooterPresenter through the FooterView callbacks, as a vertical
 * full list for VIP users and as a horizontal blurred preview with upgrade buttons for everyone
 * else. Both adapters share one footerList, so each callback edits that list and then pushes it to
 * both. The page field holds the last page applied, and load-more always asks for the one after
 * it. The refresh, error, cache-fallback and retry paths all end the refresh spinners and pick the
 * empty state or the content from the list size.
 */
package com.syrevan.xianka.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FooterResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.find.adapter.FooterBlurAdapter;
import com.syrevan.xianka.ui.find.adapter.FooterVipAdapter;
import com.syrevan.xianka.ui.mine.VipActivity;
import com.syrevan.xianka.ui.news.presenter.FooterPresenter;
import com.syrevan.xianka.ui.news.view.FooterView;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.ArrayList;
import java.util.List;

public class FooterFragment extends BaseFragment implements FooterView, View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView vipRecycler;
    private RecyclerView blurRecycler;
    private FrameLayout vipLayout;
    private NestedScrollView unvipLayout;
    private TextView tipsText;
    private TextView goVipButton;
    private TextView goVipButton2;

    /**
     * Last page applied, starting at 0. It moves when a result is applied, not when a request is
     * sent, so a load-more that fails with an ordinary message retries the same page.
     */
    private int page = 0;

    /**
     * The same list instance goes to both adapters and to every updateData call, so both views
     * draw from it.
     */
    private List<FooterResponse.ListBean> footerList;
    private FooterVipAdapter vipAdapter;
    private FooterBlurAdapter blurAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_footer;
    }

    /**
     * Delegates to newPresenter so a subclass can supply another FooterPresenter; every cast to
     * FooterPresenter in this class depends on the returned object being one.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        vipLayout = rootView.findViewById(R.id.vip_layout);
        refreshLayout = rootView.findViewById(R.id.refresh);
        vipRecycler = rootView.findViewById(R.id.recycler_vip);
        unvipLayout = rootView.findViewById(R.id.unvip_layout);
        tipsText = rootView.findViewById(R.id.tv_tips);
        blurRecycler = rootView.findViewById(R.id.recycler_footer_blur);
        goVipButton = rootView.findViewById(R.id.tv_go_vip);
        goVipButton2 = rootView.findViewById(R.id.tv_go_vip2);
        goVipButton.setOnClickListener(this);
        goVipButton2.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        vipRecycler.setLayoutManager(layoutManager);
        footerList = new ArrayList<>();
        vipAdapter = new FooterVipAdapter(getContext(), footerList);
        vipRecycler.setAdapter(vipAdapter);

        LinearLayoutManager blurLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        blurRecycler.setLayoutManager(blurLayoutManager);
        blurAdapter = new FooterBlurAdapter(getContext(), footerList, 0);
        blurRecycler.setAdapter(blurAdapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Requests the page after the last applied one; page itself is updated later by
            // showFooter or showFooterError.
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                ((FooterPresenter) presenter).loadFooter(page + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Resetting page before the request also makes refreshData clear instead of
                // append, since it tests page == 0.
                page = 0;
                ((FooterPresenter) presenter).loadFooter(page);
            }
        });

        stateView.setOnEmptyClickListener(new StateView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                Intent intent = new Intent(getContext(), FindPersonMatchActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    protected FooterPresenter newPresenter() {
        return new FooterPresenter();
    }

    /**
     * Picks the VIP or non-VIP layout on every resume, so a status change made elsewhere shows on
     * return; the null checks skip the switch while the views are still unbound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVip()) {
            if (vipLayout != null && unvipLayout != null) {
                vipLayout.setVisibility(View.VISIBLE);
                unvipLayout.setVisibility(View.GONE);
            }
        } else {
            if (vipLayout != null && unvipLayout != null) {
                vipLayout.setVisibility(View.GONE);
                unvipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        if (presenter != null) {
            ((FooterPresenter) presenter).loadFooter(page);
        }
    }

    /**
     * Only the stored "vip" values "7" through "11" count as VIP; any other value returns false.
     */
    private boolean isVip() {
        String vip = Prefs.getString("vip");
        switch (vip) {
            case "7":
            case "8":
            case "9":
            case "10":
            case "11":
                return true;
        }
        return false;
    }

    /**
     * Sets page to pageIndex on a first-page failure or on the message "300", which is taken as
     * the end of the data: load-more is disabled and no toast is shown, while any other message
     * becomes a toast. A failed page 0 also empties the list. Example: page 3 failing with "300"
     * sets page to 3 and stops loading; page 3 failing with other text leaves page at 2, so the
     * next load-more asks for 3 again.
     */
    @Override
    public void showFooterError(String message, int pageIndex) {
        if (pageIndex == 0 || message.equals("300")) {
            page = pageIndex;
        }
        if (pageIndex == 0) {
            footerList.clear();
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (message.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(getContext(), message);
        }
        if (footerList.size() == 0) {
            stateView.showEmpty(R.drawable.default_page_foot, "暂无访客记录！", "心动匹配");
        }
    }

    /**
     * A null response changes only the spinners and the state view. Otherwise page becomes
     * pageIndex and page 0 clears the list first; an empty page still updates both adapters and
     * stops load-more. A non-empty page is appended, and loading stops once the accumulated size
     * reaches the server total: with total 45 and pages of 20, 20 and 5 items, sizes 20 and 40
     * continue, and 45 stops.
     */
    @Override
    public void showFooter(FooterResponse response, int pageIndex) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        stateView.showContent();
        if (response != null) {
            page = pageIndex;
            List<FooterResponse.ListBean> list = response.getList();
            if (pageIndex == 0) {
                footerList.clear();
            }
            if (list == null || list.size() == 0) {
                vipAdapter.updateData(footerList);
                blurAdapter.updateData(footerList, response.getTotal());
                refreshLayout.setNoMoreData(true);
            }
            if (list != null && list.size() > 0) {
                footerList.addAll(list);
                vipAdapter.updateData(footerList);
                int total = response.getTotal();
                blurAdapter.updateData(footerList, total);

                if (footerList.size() >= total) {
                    refreshLayout.setNoMoreData(true);//加载完毕
                }

                tipsText.setText("有" + total + "人看过你哦！");
            }
        }
        if (footerList.size() == 0) {
            stateView.showEmpty(R.drawable.default_page_foot, "暂无访客记录！", "心动匹配");
        } else {
            stateView.showContent();
        }
    }

    /**
     * Fallback that fills the list from the response cached under "cache_footer". Load-more is
     * turned off up front because only this one cached response is read; the list is cleared only
     * when page is 0, otherwise the cached items are appended to what is already shown.
     */
    @Override
    public void refreshData() {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        stateView.showContent();
        refreshLayout.setNoMoreData(true);
        /**
         * 本地读取缓存信息
         */
        FooterResponse response = (FooterResponse) CacheManager.getInstance(getContext()).get("cache_footer");
        if (response != null) {
            List<FooterResponse.ListBean> list = response.getList();
            if (list != null && list.size() > 0) {
                if (page == 0) {
                    footerList.clear();
                }
                footerList.addAll(list);
                vipAdapter.updateData(footerList);
                int total = response.getTotal();
                blurAdapter.updateData(footerList, total);

                tipsText.setText("有" + total + "人看过你哦！");
            }
        }
        if (footerList.size() == 0) {
            stateView.showEmpty(R.drawable.default_page_foot, "暂无访客记录！", "心动匹配");
        } else {
            stateView.showContent();
        }
    }

    /**
     * Despite its name, this shows the retry screen after ending both spinners; tapping retry
     * calls initData, which reloads the current page.
     */
    @Override
    public void loadMore() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
    }

    /**
     * Both upgrade buttons open VipActivity with request code 401, which onActivityResult matches
     * to re-check VIP status.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_vip:
            case R.id.tv_go_vip2:
                Intent intent = new Intent(getContext(), VipActivity.class);
                startActivityForResult(intent, 401);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return changes the layout, with the same VIP check as onResume.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            if (isVip()) {
                if (vipLayout != null && unvipLayout != null) {
                    vipLayout.setVisibility(View.VISIBLE);
                    unvipLayout.setVisibility(View.GONE);
                }
            } else {
                if (vipLayout != null && unvipLayout != null) {
                    vipLayout.setVisibility(View.GONE);
                    unvipLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
