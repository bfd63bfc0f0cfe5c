/*
 * Shows the list of followed users with paging and, when that list is empty, a horizontal strip of
 * recommended users to follow. Pull-to-refresh, load-more and a "follow" broadcast registered with
 * BroadcastManager all ask FollowPresenter for pages, and results come back through
 * showFollowList, showListError, refreshData (which reads the "cache_follow" cache) or loadMore (a
 * retry state). pageIndex and total, set from non-empty pages, decide whether load-more sends
 * another request. Whenever the list ends up empty, each of these callbacks except loadMore asks
 * for recommendations, and removeItem hides the strip and reloads page 0. The broadcast receiver
 * is unregistered in onDestroy.
 */
package com.syrevan.xianka.ui.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FollowListResponse;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.find.adapter.FollowAdapter;
import com.syrevan.xianka.ui.home.adapter.HomeRecommendAdapter;
import com.syrevan.xianka.ui.news.presenter.FollowPresenter;
import com.syrevan.xianka.ui.news.view.FollowRecommendView;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :关注
 */
public class FollowFragment extends BaseFragment implements FollowRecommendView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private LinearLayout llRecommend;
    private TextView tvRecommendRefresh;
    private RecyclerView recyclerRecommend;
    private List<FollowListResponse.FollowBean> items;
    private FollowAdapter adapter;
    /**
     * Total reported by the last non-empty page; it stays 0 until one arrives, so load-more before
     * that reports no more data without a request.
     */
    private int total;
    private int pageIndex = 0;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {

        refreshLayout = rootView.findViewById(R.id.refresh);
        recycler = rootView.findViewById(R.id.recycler);
        llRecommend = rootView.findViewById(R.id.ll_recommend);
        tvRecommendRefresh = rootView.findViewById(R.id.tv_recommend_refresh);
        recyclerRecommend = rootView.findViewById(R.id.recyclerview_recommend);

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(lm);
        LinearLayoutManager llm1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerRecommend.setLayoutManager(llm1);

        items = new ArrayList<>();
        adapter = new FollowAdapter(getContext(),items);
        recycler.setAdapter(adapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {//上拉加载更多

                // Assumes 10 items per page. Example: total 25 — at pageIndex 1, 20 < 25 requests
                // page 2; at pageIndex 2, 30 ≥ 25 stops without a request.
                if((pageIndex + 1) * 10 >= total){
                    // Uses the field, since the listener's parameter has the same name.
                    FollowFragment.this.refreshLayout.setNoMoreData(true);
                }else{
                    ((FollowPresenter) presenter).loadFollowList(pageIndex+1);
                }

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {//下拉刷新

                // Reset before the request so an error or cache fallback treats this as page 0 and
                // clears the list.
                pageIndex = 0;
                ((FollowPresenter) presenter).loadFollowList(pageIndex);
            }
        });

        // Registered under "follow"; onDestroy unregisters the same key. A broadcast reloads from
        // page 0.
        BroadcastManager.getInstance(getContext()).register("follow", new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                pageIndex = 0;
                ((FollowPresenter) presenter).loadFollowList(0);
            }
        });

    }

    protected FollowPresenter newPresenter(){
        return new FollowPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow;
    }

    @Override
    protected void initData() {
        // Skips the load when no presenter has been created.
        if(presenter != null) {
            ((FollowPresenter) presenter).loadFollowList(0);
        }
    }

    @Override
    public void showFollowList(FollowListResponse response, int pageIndex) {

        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        stateView.showContent();
        if(response != null){

            List<FollowListResponse.FollowBean> list = response.getList();
            // A non-empty page updates pageIndex and total; an empty one keeps pageIndex, clears
            // the list only if the current page is 0, and ends paging.
            if(list != null && list.size() > 0){
                this.pageIndex = pageIndex;
                total = response.getTotal();
                if(this.pageIndex == 0){
                    items.clear();
                }

                items.addAll(list);
                adapter.updateData(items);
            }else{
                if(this.pageIndex == 0) {
                    items.clear();
                    adapter.updateData(items);
                }
                refreshLayout.setNoMoreData(true);
            }

        }else{
            refreshLayout.setNoMoreData(true);
        }

        // An empty list asks for recommendations; otherwise the strip is hidden.
        if(items.size() == 0)
            ((FollowPresenter) presenter).loadRecommend();
        else
            llRecommend.setVisibility(View.GONE);
    }

    @Override
    public void showListError(String result,int pageIndex) {

        // Same rule as in the recommend tab: other errors on later pages keep pageIndex so
        // load-more retries that page.
        if(pageIndex == 0 || result.equals("300")){
            this.pageIndex = pageIndex;
        }
        if(pageIndex == 0){
            items.clear();
        }

        // The adapter is refreshed even when items did not change.
        adapter.updateData(items);
        if(result.equals("300")){
            refreshLayout.setNoMoreData(true);
        }else{
            ToastUtil.showToast(getContext(),result);
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if(items.size() == 0)
            ((FollowPresenter) presenter).loadRecommend();
        else
            llRecommend.setVisibility(View.GONE);
    }

    @Override
    public void refreshData() {

        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        stateView.showContent();
        // No-more-data is always set here, so only refresh or a broadcast loads again.
        refreshLayout.setNoMoreData(true);
        FollowListResponse response = (FollowListResponse) CacheManager.getInstance(getContext()).get("cache_follow");
        if(response != null){

            List<FollowListResponse.FollowBean> list = response.getList();
            if(list != null && list.size() > 0){

                // Cached items replace the list only while pageIndex is 0; on a later page they
                // are appended after what is already shown.
                if(this.pageIndex == 0){
                    items.clear();
                }
                items.addAll(list);
                adapter.updateData(items);
            }
        }

        if(items.size() == 0)
            ((FollowPresenter) presenter).loadRecommend();
        else
            llRecommend.setVisibility(View.GONE);

    }

    @Override
    public void loadMore() {

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // The retry button reruns initData, which loads page 0.
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {

            @Override
            public void onRetryClick() {
                initData();
            }
        });

    }

    @Override
    public void showRecommend(RecommendResponse response) {

        if(response != null){

            final List<RecommendResponse.FocuspushBean> focuspush = response.getFocuspush();
            if(focuspush != null && focuspush.size() > 0) {
                llRecommend.setVisibility(View.VISIBLE);

                // A new adapter is built over focuspush each time; onItemDelete removes from that
                // same list.
                final HomeRecommendAdapter adapter = new HomeRecommendAdapter(getContext(), focuspush);
                recyclerRecommend.setAdapter(adapter);

                adapter.setOnItemClickListener(new HomeRecommendAdapter.OnRecommendClickListener() {

                    @Override
                    public void onItemDelete(int position) {
                        focuspush.remove(position);
                    }

                    @Override
                    public void onItemClick(RecommendResponse.FocuspushBean data, int position) {
                        ((FollowPresenter) presenter).followUser(data.getUserid(),position);
                    }
                });

                // The refresh listener is replaced on every result and only set when
                // recommendations are non-empty.
                tvRecommendRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((FollowPresenter) presenter).loadRecommend();
                    }
                });

            }

        }

    }

    @Override
    public void removeItem(int position) {
        // position is not used here; the strip is hidden and page 0 reloaded, and showFollowList
        // asks for recommendations again if the list is still empty.
        llRecommend.setVisibility(View.GONE);
        ((FollowPresenter) presenter).loadFollowList(0);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while getContext() is still available to
        // BroadcastManager.
        BroadcastManager.getInstance(getContext()).unregister("follow");
        super.onDestroy();
    }
}
