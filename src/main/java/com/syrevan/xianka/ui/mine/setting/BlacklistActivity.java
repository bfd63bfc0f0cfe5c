/*
 * Shows the user's blacklist as a paged RecyclerView with pull-to-refresh and load-more, and
 * removes an entry after the user confirms in a dialog. BlacklistPresenter fetches the data and
 * answers through BlacklistView. showBlacklist replaces the list with the first page,
 * showUpdatedBlacklist appends a later page, showBlackItem drops a removed entry, and showError
 * ends any running refresh or load. One list instance is shared with the adapter. pageIndex and
 * loadedCount track paging so load-more turns off once the server's total count has been loaded.
 */
package com.syrevan.xianka.ui.mine.setting;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.BlacklistResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.adapter.BlacklistAdapter;
import com.syrevan.xianka.ui.mine.presenter.BlacklistPresenter;
import com.syrevan.xianka.ui.mine.view.BlacklistView;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity
        implements View.OnClickListener, BlacklistView {

    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<BlacklistResponse.BlackBean> blacklist;
    private BlacklistAdapter adapter;
    private CommonDialog confirmDialog; // 确认删除提示
    /**
     * Zero-based; incremented before each load-more request and reset to 0 on refresh.
     */
    private int pageIndex = 0; // 查询第几页
    /**
     * Compared against the response total to decide whether load-more stays enabled.
     */
    private int loadedCount = 0; // 已加载条数

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        // Views must be bound before setupList, which uses recyclerView and refreshLayout.
        initViews();
        setupList();
    }

    // 黑名单列表
    private void setupList() {

        // stateView comes from the base class; the loading state remains until a response switches
        // it to content or empty.
        stateView.showLoading();
        // 黑名单数据
        blacklist = new ArrayList<>();
        // 设置适配器
        if (adapter == null) {
            adapter = new BlacklistAdapter(this, blacklist);
        } else {
            adapter.setBlacklist(blacklist);
        }
        recyclerView.setAdapter(adapter);
        // 拉取黑名单
        ((BlacklistPresenter) presenter).loadBlacklist();
        // 上拉加载，下拉刷新
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after the first page the first load-more requests page 1, the next
                // one page 2.
                pageIndex++;
                ((BlacklistPresenter) presenter).loadBlacklistPage(pageIndex);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh reloads the first page through loadBlacklist, and showBlacklist then
                // clears and refills the list.
                pageIndex = 0;
                ((BlacklistPresenter) presenter).loadBlacklist();
            }
        });
        // 条目按键监听
        adapter.setOnItemClickListener(new BlacklistAdapter.BlacklistItemListener() {
            @Override
            public void onItemClick(BlacklistResponse.BlackBean blackBean) {
                // A new dialog is built per tap; the field keeps the latest one so onDestroy can
                // dismiss it.
                confirmDialog = new CommonDialog(BlacklistActivity.this, 1.0f, Gravity.CENTER);
                confirmDialog.setTitleImage(R.drawable.prompt_icon_1);
                confirmDialog.setCancelText("取消");
                confirmDialog.setOkText("确定");
                confirmDialog.setTips("确定将“"+blackBean.getNickname()+"”移除黑名单？");
                confirmDialog.setListener(new CommonDialog.CommonListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                    @Override
                    public void onOk() {
                        ((BlacklistPresenter) presenter).removeFromBlacklist(blackBean);
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
    }

    // 初始化控件设置
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        backButton.setOnClickListener(this);
    }

    protected BlacklistPresenter newPresenter() {
        return new BlacklistPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void showBlacklist(BlacklistResponse data) {
        refreshLayout.setEnableRefresh(true);
        // 处理响应数据
        if (data != null && data.getList() != null
                && data.getList().size() != 0) {
            refreshLayout.finishRefresh();
            stateView.showContent();
            // The total arrives as a string, and loadedCount counts only this first page; with a
            // total of 25 and 10 items, 10 < 25 keeps load-more enabled.
            int total = Integer.parseInt(data.getTotal());
            List<BlacklistResponse.BlackBean> result = data.getList();
            // Clearing before adding means a refresh never duplicates earlier items.
            blacklist.clear();
            blacklist.addAll(result);
            // 刷新列表
            adapter.setBlacklist(blacklist);
            // 更新已经加载数量
            loadedCount = result.size();
            if (loadedCount < total) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // A missing or empty first page clears the list and switches to the empty state.
            refreshLayout.finishRefresh();
            blacklist.clear();
            adapter.setBlacklist(blacklist);
            stateView.showEmpty(8);
        }
    }

    @Override
    public void showError(String msg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The message "300" is treated as an end-of-data signal: load-more is turned off and no
        // toast appears.
        if (msg.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, msg);
        }
        // 判断是否有数据
        if (this.blacklist.size() == 0) {
            stateView.showEmpty(8);
        }
    }

    @Override
    public void showUpdatedBlacklist(BlacklistResponse data) {
        if (data != null && data.getList() != null
                && data.getList().size() != 0) {
            refreshLayout.finishLoadMore();
            int total = Integer.parseInt(data.getTotal());
            // 追加数据
            List<BlacklistResponse.BlackBean> result = data.getList();
            // Appended to the same list, so loadedCount grows cumulatively: 10 loaded plus a page
            // of 10 with a total of 25 gives 20 < 25 and load-more stays on, and a further page of
            // 5 reaches 25 and turns it off.
            blacklist.addAll(result);
            // 刷新列表
            adapter.setBlacklist(blacklist);
            // 更新已经加载数量
            loadedCount = loadedCount + result.size();
            if (loadedCount < total) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            // A missing or empty later page disables further load-more.
            refreshLayout.setNoMoreData(true);
        }
    }

    @Override
    public void showBlackItem(BlacklistResponse.BlackBean data) {
        // List.remove(Object) drops the first element equal to data, and the adapter is handed the
        // list again to redraw.
        blacklist.remove(data);
        adapter.setBlacklist(blacklist);
    }

    @Override
    public void showMessage(String msg) {
        // Appending an empty string turns a null message into the text "null" instead of passing
        // null on.
        ToastUtil.showToast(this, msg+"");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blacklist;
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

}
