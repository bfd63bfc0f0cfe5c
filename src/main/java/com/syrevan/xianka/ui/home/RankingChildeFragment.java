/*
 * Shows one ranking list in a vertical RecyclerView, plus a popup for picking a date period.
 * newInstance stores the category key in the arguments, and initView reads it and wires the views.
 * initData fills the list through RankingAdapter, creating the adapter once and reusing it with
 * setRankings afterwards. Tapping the date row toggles a PopupWindow whose RankSiftAdapter writes
 * the picked entry into siftText.
 */
package com.syrevan.xianka.ui.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.home.adapter.RankSiftAdapter;
import com.syrevan.xianka.ui.home.adapter.RankingAdapter;
import com.syrevan.xianka.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingChildeFragment extends BaseFragment {
    private LinearLayout siftLayout;
    private RecyclerView recyclerView;
    private RankingAdapter rankAdapter;
    private List<String> imageUrls;
    private TextView siftText;
    private PopupWindow siftPopup;
    /**
     * Stays "sum" only when there are no arguments; arguments that lack the key make it null.
     */
    private String category = "sum";

    /**
     * Passing the key through arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static RankingChildeFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        RankingChildeFragment fragment = new RankingChildeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking_child;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
        }
        siftLayout = rootView.findViewById(R.id.ll_sift_date);
        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        siftText = rootView.findViewById(R.id.tv_sift);

        siftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //筛选日期
                showSiftPopup();
            }
        });
    }

    @Override
    protected void initData() {
        //测试假数据
        imageUrls = new ArrayList<>();
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        imageUrls.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        if (rankAdapter == null) {
            rankAdapter = new RankingAdapter(getContext(), imageUrls);
        } else {
            rankAdapter.setRankings(imageUrls);
        }
        recyclerView.setAdapter(rankAdapter);
    }

    private void showSiftPopup() {
        // A tap while the popup is showing only closes it, so the date row works as a toggle;
        // otherwise a new popup and adapter are built every time.
        if (siftPopup != null && siftPopup.isShowing()) {
            siftPopup.dismiss();
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_rank, null);
        // The true flag makes the popup focusable, so it takes touch and back-key input while
        // open.
        siftPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //测试假数据
        List<String> dates = new ArrayList<>();
        dates.add("本周10.14-10-20");
        dates.add("第4期10.07-10.13");
        dates.add("第3期10.07-10.13");
        dates.add("第2期10.07-10.13");
        dates.add("第1期10.07-10.13");
        RankSiftAdapter siftAdapter = new RankSiftAdapter(dates);
        siftAdapter.setOnItemClickListener(new RankSiftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String date) {
                // Only the label changes; this listener neither dismisses the popup nor reloads
                // the ranking list.
                siftText.setText(date);
            }
        });
        recyclerView.setAdapter(siftAdapter);
        // Outside taps close the popup; the background drawable is set alongside, since on older
        // platform versions PopupWindow needs one for outside touches to dismiss it.
        siftPopup.setOutsideTouchable(true);
        siftPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));

        //设置弹出位置，水平居中
        view.measure(0, 0);
        // The x offset is measured from the row's left edge: with a 1080-pixel screen and a
        // 600-pixel popup it is (1080 - 600) / 2 = 240.
        siftPopup.showAsDropDown(siftLayout, (AppUtils.getScreenWidth(getContext()) - view.getMeasuredWidth()) / 2, 0);
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super so the popup window does not outlive the fragment's views.
        if (siftPopup != null && siftPopup.isShowing())
            siftPopup.dismiss();
        super.onDestroy();
    }
}
