/*
 * Shows a user's skills above a two-column grid of recommendations, with both lists fed into one
 * PersonSkillAdapter. initData asks RecommendPresenter for this user's skills and for
 * recommendation page 0, and replies arrive in showSkills, showRecommends or showFailure. Only the
 * recommendations are paged: load-more asks for page + 1, and showRecommends records the page and
 * decides when to stop.
 */
package com.syrevan.xianka.ui.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.bean.response.FindRecommendResponse.ListBean;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.adapter.PersonSkillAdapter;
import com.syrevan.xianka.ui.person.presenter.RecommendPresenter;
import com.syrevan.xianka.ui.person.view.RecommendView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonSkillFragment extends BaseFragment implements RecommendView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String userId;
    /**
     * Last recommendation page received. initData resets it to 0 before the first request, so
     * load-more always asks for the page after it.
     */
    private int page;
    private PersonSkillAdapter adapter;
    /**
     * Both lists are created in initView and handed to the adapter. Skills are only appended,
     * while recommendations are cleared when page 0 arrives.
     */
    private List<SkillResponse> skillList;
    private List<ListBean> recommendList;

    @Override
    protected Presenter createPresenter() {

        return newPresenter();
    }

    public static PersonSkillFragment newInstance(String userId) {
        PersonSkillFragment fragment = new PersonSkillFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        userId = getArguments().getString("userid");
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        recyclerView = rootView.findViewById(R.id.recycler);
        // Two spans per row, which the lookup below divides between item types.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        skillList = new ArrayList<>();
        recommendList = new ArrayList<>();
        adapter = new PersonSkillAdapter(getContext(), skillList, recommendList, userId);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // recommend items (view type 3) take one column, everything else the full row
                if (adapter.getItemViewType(position) == 3) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Recommendation requests carry no user id, unlike loadSkills.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ((RecommendPresenter) presenter).loadRecommend(page + 1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_skill;
    }

    protected RecommendPresenter newPresenter() {
        return new RecommendPresenter();
    }

    @Override
    protected void initData() {

        ((RecommendPresenter) presenter).loadSkills(userId);
        page = 0;
        ((RecommendPresenter) presenter).loadRecommend(page);
    }

    /**
     * A null or empty reply leaves the list as it is and triggers no refresh.
     */
    @Override
    public void showSkills(List<SkillResponse> list) {
        if (list != null && list.size() > 0) {
            skillList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles failures of both requests alike: "300" ends loading, other text is toasted, and the
     * footer is stopped either way.
     */
    @Override
    public void showFailure(String msg) {
        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(getContext(), msg);
        }
        refreshLayout.finishLoadMore();
    }

    /**
     * Hands the updated list to the adapter through setRecommendList rather than calling notify
     * here. Example: total 25 at page 1 gives 25 <= 20, which is false, so loading continues; at
     * page 2, 25 <= 30 ends it. A null reply or list also ends loading without changing page.
     */
    @Override
    public void showRecommends(int page, FindRecommendResponse recommends) {
        refreshLayout.finishLoadMore();
        if (recommends != null && recommends.getList() != null) {
            this.page = page;
            if (page == 0) recommendList.clear();
            List<ListBean> list = recommends.getList();
            recommendList.addAll(list);
            adapter.setRecommendList(recommendList);
            if (recommends.getTotal() <= (page + 1) * 10) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            refreshLayout.setNoMoreData(true);
        }
    }


}
