/*
 * Shows the call records that DatabaseManager returns for flag false as a vertical list, or an
 * empty state when there are none. CallRecordActivity calls clearRecords to delete that set.
 */
package com.syrevan.xianka.ui.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syrevan.xianka.R;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.db.entity.CallRecord;
import com.syrevan.xianka.ui.news.adapter.CallRecordAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallOutFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter; filled once, in initData.
     */
    private List<CallRecord> records = new ArrayList<>();

    @Override
    protected void initView() {
        initViews(rootView);
    }

    /**
     * The list needs a vertical LinearLayoutManager before an adapter set in initData can lay out
     * rows.
     */
    private void initViews(View view){
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_call_record;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        // Flag false picks this tab's record set; CallIncomingFragment passes true for the other
        // set.
        List<CallRecord> callRecords = DatabaseManager.getInstance().getCallRecords(false);
        if (callRecords != null && callRecords.size() > 0) {
            records.addAll(callRecords);
            CallRecordAdapter adapter = new CallRecordAdapter(getContext(), records);
            recyclerView.setAdapter(adapter);
        }else {
            // A null or empty result shows the empty state and no adapter is attached.
            stateView.showEmpty(8);
        }
    }

    /**
     * Deletes the stored records for the same false flag, then switches to the empty state.
     */
    public void clearRecords(){
        DatabaseManager.getInstance().deleteCallRecords(false);
        stateView.showEmpty(8);
    }
}
