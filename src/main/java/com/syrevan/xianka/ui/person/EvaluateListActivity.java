/*
 * Sets up a screen that lists evaluations, one per row in a vertical RecyclerView. initView finds
 * the back button, a tag flow layout, a refresh layout and the list, then binds an
 * EvaluateListAdapter to the evaluates list.
 */
package com.syrevan.xianka.ui.person;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.adapter.EvaluateListAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends BaseActivity {
    private ImageView backButton;
    private TagFlowLayout tagLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<EvaluateResponse.ListBean> evaluates;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.iv_back);
        tagLayout = findViewById(R.id.evaluate_tag);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The list starts empty, so no rows appear until entries are added to evaluates and the
        // adapter is told of the change.
        evaluates = new ArrayList<>();
        // The adapter is held in a local variable, so after initView only the RecyclerView keeps a
        // reference to it.
        EvaluateListAdapter adapter = new EvaluateListAdapter(this, evaluates);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate_list;
    }
}
