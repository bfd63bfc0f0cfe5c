/*
 * Lists the user's records in pages inside a pull-to-refresh list, for one of two kinds chosen by
 * the "type" argument that newInstance stores. initData and pull-to-refresh request page 0, and
 * load-more requests the next page until the reported total is reached. The presenter answers
 * through showRecords, showMessage or showRecordsError. Those callbacks keep the shared records
 * list, pageIndex and totalCount in step, and switch the state view between empty and content.
 */
package com.syrevan.xianka.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.ui.mine.adapter.RecordAdapter;
import com.syrevan.xianka.ui.mine.presenter.IncomePresenter;
import com.syrevan.xianka.ui.mine.view.ShareView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录/账户记录
 */

public class RecordFragment extends BaseFragment<IncomePresenter> implements ShareView {

    /**
     * The value "account" requests kind "2" from the presenter; any other value requests kind "1".
     */
    private String recordType;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter; page 0 results replace its contents and
     * later pages are appended.
     */
    private List<RecordResponse.ListBean> records;
    private RecordAdapter adapter;
    /**
     * pageIndex is the last page that returned rows, and totalCount is the total the last
     * non-empty response reported. Load-more compares them assuming 20 rows per page.
     */
    private int pageIndex = 0,totalCount=0;

    public static RecordFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type",type);
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected IncomePresenter createPresenter() {
        return new IncomePresenter();
    }

    @Override
    protected void initView() {


        // A missing type falls back to the account list.
        recordType = getArguments().getString("type");
        if (recordType == null) {
            recordType = "account";
        }

        refreshLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        records = new ArrayList<>();
        adapter = new RecordAdapter(records);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Pages hold 20 rows. With totalCount 45, after page 1 (40 < 45) page 2 is
                // requested, but after page 2 (60 >= 45) the list is marked finished. While
                // totalCount is still 0, no further page is requested.
                if ((pageIndex + 1) * 20 >= totalCount) {
                    RecordFragment.this.refreshLayout.setNoMoreData(true);
                }else {
                    if (recordType.equals("account")) {
                        presenter.loadRecords("2","", pageIndex + 1);
                    } else {
                        presenter.loadRecords("1","", pageIndex + 1);
                    }
                }
            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh restarts from page 0; the old rows are cleared only when the answer
                // arrives.
                pageIndex = 0;
                if (recordType.equals("account")) {
                    presenter.loadRecords("2","", pageIndex);
                } else {
                    presenter.loadRecords("1","", pageIndex);
                }
            }
        });
    }

    @Override
    protected void initData() {
        pageIndex = 0;
        if (recordType.equals("account")) {
            presenter.loadRecords("2","", pageIndex);
        } else {
            presenter.loadRecords("1","", pageIndex);
        }
    }

    @Override
    public void showRecords(RecordResponse response, int pageIndex) {
        // Both indicators are stopped because this callback answers either a refresh or a
        // load-more.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();

        if (response != null) {
            List<RecordResponse.ListBean> list=response.getList();

            if (list != null && list.size() > 0) {

                // pageIndex and totalCount advance only when the page has rows, so an empty later
                // page keeps the previous position.
                this.pageIndex = pageIndex;
                this.totalCount = response.getTotal();
                if (RecordFragment.this.pageIndex == 0) {
                    records.clear();
                }

                records.addAll(list);
                adapter.setRecords(records);
            }else {
                // An empty first page means the whole list is empty, so stale rows are dropped.
                if (pageIndex == 0) {
                    records.clear();
                    adapter.setRecords(records);
                }
                refreshLayout.setNoMoreData(true);
            }

        } else {
            refreshLayout.setNoMoreData(true);
        }

        if (records.size() == 0) {
            stateView.showEmpty(View.GONE);
        }else {
            stateView.showContent();
        }
    }

    @Override
    public void showMessage(String msg) {

        // "300" is treated as an end-of-data code and marks that there are no more pages, instead
        // of showing a toast.
        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        }else {
            ToastUtil.showToast(getContext(),msg);
        }

        if (records.size() == 0) {
            stateView.showEmpty(View.GONE);
        }else {
            stateView.showContent();
        }
    }

    @Override
    public void showShare(ShareResponse response) {
    }

    @Override
    public void showRecordsError(String message, int pageIndex) {
        this.pageIndex = pageIndex;

        // An error on page 0 drops the existing rows; on later pages the rows already loaded are
        // kept.
        if (this.pageIndex == 0) {
            records.clear();
        }

        if (message.equals("300")) {
            refreshLayout.setNoMoreData(true);
        }else {
            ToastUtil.showToast(getContext(),message);
        }

        if (records.size() == 0) {
            stateView.showEmpty(View.GONE);
        }else {
            stateView.showContent();
        }
    }
}
