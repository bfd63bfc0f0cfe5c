/*
 * Search screen that switches between a default panel (saved history plus hot-word tags) and a
 * paged result list, depending on what is in the query box. Typing non-blank text turns the cancel
 * button into a search button. Tapping it sends the trimmed query, the sex filter chosen in a
 * popup and page 0 to the presenter, and saves the query to the local history database. The
 * presenter reports back through showSearchResult, showResult or showError, which append to or
 * reset resultList and pick whether the default, result or empty layout is visible. keyword,
 * sexCondition and currentPage are shared state that later load-more requests reuse.
 */
package com.syrevan.xianka.ui.home;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SearchResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.db.entity.SearchHistory;
import com.syrevan.xianka.ui.home.adapter.SearchAdapter;
import com.syrevan.xianka.ui.home.adapter.SearchHistoryAdapter;
import com.syrevan.xianka.ui.home.presenter.SearchPresenter;
import com.syrevan.xianka.ui.home.view.SearchView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView {

    private TextView tvCondition;
    private EditText etSearch;
    private ImageView ivClear;
    private TextView tvCancel;
    private RecyclerView recyclerHistory;
    private TextView tvSearchAll;
    private TagFlowLayout tagFlowLayout;
    private SearchHistoryAdapter historyAdapter;
    private SearchAdapter searchAdapter;
    private LinearLayout defaultLayout;
    private FrameLayout searchLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView searchRecycler;
    private LinearLayout layoutEmpty;
    /**
     * Set only when a search is issued, not on each keystroke, so load-more pages and result
     * highlighting keep the submitted query even if the box is edited afterwards.
     */
    private String keyword;//搜索关键词
    /**
     * True while the query box holds non-blank text; decides whether the tv_cancel button searches
     * or closes the screen.
     */
    private boolean isSearching = false;
    /**
     * Shared with historyAdapter and refilled from the database; an entry removed here is also
     * deleted from the database by its text.
     */
    private List<SearchHistory> historyList = new ArrayList<>();
    private List<SearchResponse.ListBean> resultList = new ArrayList<>();//搜索结果
    private String sexCondition = "3"; //搜索条件 1:女生 2：男生 3：所有人(默认)
    /**
     * Advances only when a page comes back non-empty, so the next load-more asks for currentPage +
     * 1; for example, after pages 0 and 1 succeed and page 2 comes back empty, it stays 1.
     */
    private int currentPage = 0;//当前的页号

    @Override
    protected Presenter createPresenter() {
        // The casts to SearchPresenter elsewhere in this class depend on this returning a
        // SearchPresenter.
        return newPresenter();
    }

    @Override
    protected void initView() {
        // Views must be bound before loadHistory, which uses the recyclers and the history label.
        bindViews();
        defaultLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        loadHistory();
    }

    private void loadHistory() {
        //拉取搜索热词
        ((SearchPresenter) presenter).loadSearchHints();
        // historyList is appended to without being cleared, so this path suits the single call
        // from initView; later reloads go through refreshHistory, which clears first.
        List<SearchHistory> histories = DatabaseManager.getInstance().getSearchHistory();
        if (histories != null) {
            historyList.addAll(histories);
        }
        // With no saved history the list is hidden and the label shows the no-history text, which
        // also makes the tv_search_all toggle in onClick do nothing.
        if (historyList.size() == 0) {
            recyclerHistory.setVisibility(View.GONE);
            tvSearchAll.setText("暂时没有搜索记录");
        } else {
            recyclerHistory.setVisibility(View.VISIBLE);
            tvSearchAll.setText("全部搜索记录");
        }
        //处理搜索历史
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter(this, historyList);
        } else {
            historyAdapter.updateHistories(historyList);
        }
        historyAdapter.setOnItemClickListener(new SearchHistoryAdapter.ItemActionListener() {
            @Override
            public void onItemClick(SearchHistory history) {
                // Setting the text fires the text watcher, which switches the button to search
                // mode; the search itself runs only when the user taps that button.
                etSearch.setText(history.getHistory());
            }

            @Override
            public void onItemDelete(SearchHistory history) {
                historyList.remove(history);
                // The database entry is removed by its text, not by the object.
                DatabaseManager.getInstance().deleteSearchHistory(history.getHistory());
                historyAdapter.updateHistories(historyList);
                if (historyList.size() == 0) {
                    recyclerHistory.setVisibility(View.GONE);
                    tvSearchAll.setText("暂时没有搜索记录");
                }
            }
        });
        recyclerHistory.setAdapter(historyAdapter);

        //处理搜索结果
        if (searchAdapter == null) {
            // The result adapter starts with an empty list and an empty keyword; showSearchResult
            // later passes the submitted keyword along with the results.
            searchAdapter = new SearchAdapter(this,resultList,"");
        }else{
            searchAdapter.updateResults(resultList,"");
        }
        searchRecycler.setAdapter(searchAdapter);
    }

    private void bindViews() {
        tvCondition = findViewById(R.id.tv_condition);
        etSearch = findViewById(R.id.et_search);
        ivClear = findViewById(R.id.iv_clear);
        tvCancel = findViewById(R.id.tv_cancel);
        recyclerHistory = findViewById(R.id.recycler_history_only);
        tvSearchAll = findViewById(R.id.tv_search_all);
        tagFlowLayout = findViewById(R.id.tagflowlayout);
        defaultLayout = findViewById(R.id.default_layout);
        searchLayout = findViewById(R.id.search_layout);
        layoutEmpty = findViewById(R.id.layout_empty);
        refreshLayout = findViewById(R.id.search_refreshLayout);
        searchRecycler = findViewById(R.id.search_recycler);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerHistory.setLayoutManager(layoutManager1);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecycler.setLayoutManager(layoutManager2);

        etSearch.addTextChangedListener(textWatcher);
        tvCancel.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvSearchAll.setOnClickListener(this);
        tvCondition.setOnClickListener(this);

        //加载下一页
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                ((SearchPresenter) presenter).searchUsers(sexCondition, keyword, currentPage + 1);
            }

        });


    }

    protected SearchPresenter newPresenter() {
        return new SearchPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The same button reads cancel or search depending on isSearching, which the text
                // watcher sets.
                if (isSearching) {
                    String key = etSearch.getText().toString().trim();
                    // Whitespace-only input is trimmed to empty and rejected with a toast.
                    if (AppUtils.isEmptyString(key)) {
                        ToastUtil.showToast(this, "搜索不能为空");
                        return;
                    }
                    keyword = key;
                    // Re-enables load-more, which a previous search may have switched off after
                    // reaching its last page.
                    refreshLayout.setNoMoreData(false);
                    ((SearchPresenter) presenter).searchUsers(sexCondition, key, 0);
                    //缓存起来
                    DatabaseManager.getInstance().addSearchHistory(key);
                } else {
                    finish();
                }
                break;
            case R.id.iv_clear:
                // Clearing the text also makes the text watcher reset the button and show the
                // history.
                etSearch.setText("");
                refreshHistory();
                break;
            case R.id.tv_search_all:
                // The label text doubles as the toggle state: the expanded list shows the collapse
                // text and the collapsed list shows the all-history text; any other text, such as
                // the empty-history message, leaves the list unchanged.
                if (tvSearchAll.getText().equals("全部搜索记录")) {
                    //显示所有数据
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerHistory.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    recyclerHistory.setLayoutParams(layoutParams);
                    tvSearchAll.setText("收起");
                } else if (tvSearchAll.getText().equals("收起")) {
                    //收起
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerHistory.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The collapsed state caps the list at 120 dp, converted to pixels by
                    // DensityUtil.
                    layoutParams.height = DensityUtil.dpToPx(120.0F);
                    recyclerHistory.setLayoutParams(layoutParams);
                    tvSearchAll.setText("全部搜索记录");
                }
                break;
            case R.id.tv_condition:
                showConditionPopup(tvCondition);
                break;
        }

    }

    /**
     * 搜索条件弹窗
     *
     * @param anchor 弹窗依附的控件
     */
    private void showConditionPopup(final TextView anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new popup is inflated on each tap, so the radio group starts from the layout's own
        // checked state rather than the last choice.
        View view = inflater.inflate(R.layout.popwindow_condition, null);
        // 70 dp wide; the final true makes the popup focusable so it takes input while shown.
        final PopupWindow popupWindow = new PopupWindow(view, DensityUtil.dpToPx(70.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RadioGroup radioGroup = view.findViewById(R.id.rg_condition);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the filter and the label change; the results already on screen are not
                // fetched again, and the new value is used by the next search or load-more.
                switch (checkedId) {
                    case R.id.rb_boy:
                        sexCondition = "2";
                        anchor.setText("男生");
                        break;
                    case R.id.rb_girl:
                        sexCondition = "1";
                        anchor.setText("女生");
                        break;
                    case R.id.rb_all:
                        sexCondition = "3";
                        anchor.setText("全部");
                        break;
                }
                popupWindow.dismiss();
            }
        });
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.condition_bg));
        popupWindow.showAsDropDown(anchor);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the box rather than s; trimming means spaces alone count as empty.
            String key = etSearch.getText().toString().trim();
            if (key.length() > 0) {
                tvCancel.setText("搜索");
                isSearching = true;
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
                tvCancel.setText("取消");
                isSearching = false;
                // Emptying the box leaves results mode: the default layout returns and the history
                // is reloaded from the database.
                refreshHistory();
            }
        }
    };

    //刷新历史记录
    private void refreshHistory() {
        defaultLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        // Clears first so the reload replaces the list instead of adding duplicates.
        historyList.clear();
        List<SearchHistory> histories = DatabaseManager.getInstance().getSearchHistory();
        if (histories != null) {
            historyList.addAll(histories);
        }
        if (historyList.size() == 0) {
            recyclerHistory.setVisibility(View.GONE);
            tvSearchAll.setText("暂时没有搜索记录");
        } else {
            historyAdapter.updateHistories(historyList);
            recyclerHistory.setVisibility(View.VISIBLE);
            tvSearchAll.setText("全部搜索记录");
        }
    }

    //错误回调
    @Override
    public void showError(String s) {
        ToastUtil.showToast(this, s);
    }

    //显示热词
    @Override
    public void showHistory(List<String> hotList) {
        // Shuffles the caller's list in place, so each call shows a random pick; with 20 words, 15
        // random ones are kept in shuffled order.
        Collections.shuffle(hotList);
        if (hotList.size() > 15) {
            hotList = hotList.subList(0, 15);
        }
        // A final reference so the click listener below indexes the same list the adapter shows.
        final List<String> tagList = hotList;
        tagFlowLayout.setAdapter(new TagAdapter<String>(tagList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_flow_label,
                        tagFlowLayout, false);
                tv.setText(s);
                // The colors are picked from the position; indices 0, 1 and 2 give the text,
                // border and fill colors, which must be hex digits without the leading hash
                // because Color.parseColor needs the # form added here.
                String[] randomColorPair = AppUtils.randomColorPair(position);

                String textColor = "#" + randomColorPair[0];
                String borderColor = "#" + randomColorPair[1];
                String fillColor = "#" + randomColorPair[2];

                // The label layout's background must be a GradientDrawable, or this cast throws.
                GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
                // The border stroke is 2 pixels wide.
                gradientDrawable.setStroke(2, Color.parseColor(borderColor));
                gradientDrawable.setColor(Color.parseColor(fillColor));
                tv.setTextColor(Color.parseColor(textColor));
                return tv;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Fills the box as a history tap does, which switches to search mode, then puts
                // the cursor at the end.
                etSearch.setText(tagList.get(position));
                etSearch.setSelection(etSearch.getText().length());
                return false;
            }
        });
    }

    //显示搜索结果
    @Override
    public void showSearchResult(SearchResponse searchResponse, int pageNum) {
        // Stops both the load-more and the refresh indicators first, whether or not the response
        // has data.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (searchResponse != null) {
            // Page 0 is a fresh search, so earlier results are dropped; later pages append.
            if (pageNum == 0) {
                resultList.clear();
            }

            if (searchResponse.getList() != null && searchResponse.getList().size() > 0) {
                currentPage = pageNum;
                resultList.addAll(searchResponse.getList());
                searchAdapter.updateResults(resultList,keyword);
                // Load-more is switched off once the collected count reaches the total; for
                // example, with a total of 25 and pages of 10, 10 and 5, the count goes 10, 20, 25
                // and stops after the third page.
                if (searchResponse.getTotal() <= resultList.size()) {
                    refreshLayout.setNoMoreData(true);//设置隐藏加载更多
                }
            } else {
                //设置隐藏加载更多
                refreshLayout.setNoMoreData(true);//设置隐藏加载更多
            }
        }

        // A null response skips the list update, so the layout choice follows whatever is already
        // in resultList.
        if (resultList.size() > 0) {
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    //搜索失败回调
    @Override
    public void showResult(String s, int pageNum) {
        // A failed load-more keeps currentPage at the last page that had results.
        if (pageNum == 0) {
            currentPage = 0;
            resultList.clear();
        }
        // With "300" the failure only ends load-more, without a toast; any other string shows a
        // no-results toast. s must not be null here.
        if(s.equals("300")){
            refreshLayout.setNoMoreData(true);//设置隐藏加载更多
        }else{
            ToastUtil.showToast(this,"没有搜索记录");
        }
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        // Same layout choice as showSearchResult: a failed page 0 always ends on the empty layout,
        // while a failed later page keeps the earlier results.
        if (resultList.size() > 0) {
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }
    }

}
