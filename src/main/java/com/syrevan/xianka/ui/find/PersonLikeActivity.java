/*
 * Shows a paged vertical list from PersonLikePresenter and requests page 0 as soon as the views
 * are built. Pull-to-refresh reloads page 0, and load-more asks for the page after the last one
 * accepted. Results arrive either with a page index, which are merged by page, or as a whole list.
 * Both result paths and the error path end the spinners and pick the empty state or the content
 * from the list size.
 */
package com.syrevan.xianka.ui.find;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.PersonLikeResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.find.adapter.PersonLikeAdapter;
import com.syrevan.xianka.ui.find.presenter.PersonLikePresenter;
import com.syrevan.xianka.ui.find.view.PersonLikeView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonLikeActivity extends BaseActivity implements PersonLikeView {

    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Last page accepted. It changes only when a non-empty page arrives, and total holds the
     * server count from that page.
     */
    private int page = 0;
    private int total;
    private List<PersonLikeResponse.ListBean> personList;
    private PersonLikeAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_like;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        personList = new ArrayList<>();
        adapter = new PersonLikeAdapter(this, personList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                ((PersonLikePresenter) presenter).loadLikes(page + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                page = 0;
                ((PersonLikePresenter) presenter).loadLikes(page);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((PersonLikePresenter) presenter).loadLikes(page);
    }

    /**
     * Overridable factory; the casts in initView assume it returns a PersonLikePresenter.
     */
    protected PersonLikePresenter newPresenter() {
        return new PersonLikePresenter();
    }

    /**
     * A non-empty list sets page and total, clears the list on page 0, appends, and stops
     * load-more once (page + 1) * 20 reaches total, which counts pages of 20 items. With total 45,
     * page 1 gives 40 and continues, and page 2 gives 60 and stops. An empty or null result stops
     * load-more, and an empty page 0 also clears the list.
     */
    @Override
    public void showPersonLikeAt(PersonLikeResponse response, int pageIndex) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (response != null) {
            List<PersonLikeResponse.ListBean> list = response.getList();
            if (list != null && list.size() > 0) {
                page = pageIndex;
                total = response.getTotal();
                if (page == 0) {
                    personList.clear();
                }
                personList.addAll(list);
                adapter.notifyDataSetChanged();
                if ((page + 1) * 20 >= total) {
                    refreshLayout.setNoMoreData(true);//加载完毕
                }
            } else {
                if (pageIndex == 0) {
                    personList.clear();
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setNoMoreData(true);
            }
        } else {
            refreshLayout.setNoMoreData(true);
        }
        if (personList.size() == 0) {
            stateView.showEmpty(8);
        } else {
            stateView.showContent();
        }
    }

    /**
     * A result without a page index turns load-more off at once; the list is replaced only when
     * page is 0, otherwise the items are appended.
     */
    @Override
    public void showPersonLike(PersonLikeResponse response) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        refreshLayout.setNoMoreData(true);
        if (response != null) {
            List<PersonLikeResponse.ListBean> list = response.getList();
            if (list != null && list.size() > 0) {
                if (page == 0) {
                    personList.clear();
                }
                personList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
        if (personList.size() == 0) {
            stateView.showEmpty(8);
        } else {
            stateView.showContent();
        }
    }

    /**
     * The message "300" ends loading quietly and any other message becomes a toast; page is left
     * unchanged, so the next load-more retries the same page.
     */
    @Override
    public void showError(String message) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (message.equals("300")) {
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(this, message);
        }
        if (personList.size() == 0) {
            stateView.showEmpty(8);
        } else {
            stateView.showContent();
        }
    }

}
