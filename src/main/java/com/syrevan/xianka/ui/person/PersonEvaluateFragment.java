/*
 * Shows the reviews left for one user as a list that pages in at the bottom, acting as the
 * EvaluateView for EvaluateListPresenter. initView reads the user id and wires load-more to the
 * presenter, initData requests the first page, and replies arrive through showEvaluates or
 * showFailure. Both of these stop the load-more footer, decide whether more pages exist, and show
 * empty state type 8 while no review has loaded.
 */
package com.syrevan.xianka.ui.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.bean.response.EvaluateResponse.ListBean;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.adapter.EvaluateListAdapter;
import com.syrevan.xianka.ui.person.presenter.EvaluateListPresenter;
import com.syrevan.xianka.ui.person.view.EvaluateView;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonEvaluateFragment extends BaseFragment implements EvaluateView {

    private TagFlowLayout tagLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private EvaluateListAdapter adapter;
    /**
     * Owned here and shared with the adapter. showEvaluates clears it only when page 0 arrives and
     * otherwise appends to it.
     */
    private List<ListBean> evaluateList;

    private String userId;
    /**
     * Defaults to 0, so initData loads page 0 and load-more asks for page + 1, or for page itself
     * while nothing has loaded yet. It is only updated when a non-null list arrives.
     */
    private int page;

    /**
     * Every call site casts presenter to EvaluateListPresenter, so an override of newPresenter
     * must return one.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    public static PersonEvaluateFragment newInstance(String userId) {
        PersonEvaluateFragment fragment = new PersonEvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        userId = getArguments().getString("userid");
        tagLayout = rootView.findViewById(R.id.evaluate_tag);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        evaluateList = new ArrayList<>();
        adapter = new EvaluateListAdapter(getContext(), evaluateList);
        recyclerView.setAdapter(adapter);

        // No page size is passed with the request; the end check in showEvaluates assumes 20 rows
        // per page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ((EvaluateListPresenter) presenter).loadEvaluates(evaluateList.isEmpty() ? page : page + 1, userId);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_evaluate;
    }
    protected EvaluateListPresenter newPresenter() {
        return new EvaluateListPresenter();
    }

    @Override
    protected void initData() {
        ((EvaluateListPresenter)presenter).loadEvaluates(page, userId);
    }

    /**
     * A non-null list, even an empty one, becomes the current page. Example: total 45 at page 1
     * gives 45 <= 40, which is false, so loading continues. At page 2, 45 <= 60 turns the footer
     * to no more data.
     */
    @Override
    public void showEvaluates(int page, EvaluateResponse evaluates) {
        refreshLayout.finishLoadMore();

        if (evaluates != null && evaluates.getList() != null) {
            this.page = page;
            if (page == 0) evaluateList.clear();
            List<ListBean> list = evaluates.getList();
            evaluateList.addAll(list);
            adapter.notifyDataSetChanged();

            if (evaluates.getTotal() <= (page + 1) * 20) {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            refreshLayout.setNoMoreData(true);
        }

        if (evaluateList.size() == 0) {
            stateView.showEmpty(8);
        }
    }

    /**
     * A "300" message means there is no further data and is not toasted; other messages are shown.
     * The footer is stopped in either case, and the empty state appears only while the list is
     * still empty.
     */
    @Override
    public void showFailure(String msg) {
        if (evaluateList.size() == 0) {
            stateView.showEmpty(8);
        }

        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(getContext(), msg);
        }

        refreshLayout.finishLoadMore();

        if (evaluateList.size() == 0) {
            stateView.showEmpty(8);
        }
    }

}
