/*
 * Shows one user's dynamics as a list that grows at the bottom, and acts as the ProfileView that
 * ProfilePresenter calls back into. initView reads the user id, builds the list and wires
 * load-more and item actions to the presenter, and initData asks for the first page. Results come
 * back through showDynamics or showMessage. Each of these stops the load-more footer, appends rows
 * or flags the end, and falls back to an empty state. Follow and like replies update the shared
 * dynamicList in place and refresh the adapter, while the share sheet, gift picker and follow
 * header are handed to the hosting PersonActivity.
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
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.DynamicBeanResponse.DynamicBean;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse.UserinfoBean;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.person.adapter.PersonDynamicAdapter;
import com.syrevan.xianka.ui.person.presenter.ProfilePresenter;
import com.syrevan.xianka.ui.person.view.ProfileView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonDynamicFragment extends BaseFragment implements ProfileView {

    /**
     * Backing list owned by this fragment and handed to the adapter, so every change must be
     * followed by a notify call. Rows are only appended here and never cleared, even when page 0
     * arrives.
     */
    private List<DynamicBean> dynamicList;
    private PersonDynamicAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Starts at 0, so initData asks for page 0 and each load-more asks for page + 1, or for page
     * itself while nothing has loaded yet. It only moves
     * when a non-empty page arrives, so an empty or failed page is asked for again with the same
     * number.
     */
    private int page = 0;//记录请求到第几页
    /**
     * Total count reported by the last non-empty page. A page counts as the last one once (page +
     * 1) * 10 reaches this total.
     */
    private int total = 0;//等待加载的总数
    private String userId;

    /**
     * Delegates to newPresenter so a subclass can swap the presenter. Every call site casts
     * presenter to ProfilePresenter, so any replacement must still be one.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Stores the user id under "userid", the key initView reads back. A fragment created without
     * these arguments fails in initView, because getArguments() then returns null.
     */
    public static PersonDynamicFragment newInstance(String userId) {
        PersonDynamicFragment fragment = new PersonDynamicFragment();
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
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        dynamicList = new ArrayList<>();
        adapter = new PersonDynamicAdapter(getContext(), dynamicList);
        recyclerView.setAdapter(adapter);
        // Page size is passed as the string "10", matching the 10 used by the end-of-list check in
        // showDynamics.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ((ProfilePresenter) presenter).loadDynamics(dynamicList.isEmpty() ? page : page + 1, "10", userId);
            }
        });

        adapter.setOnItemClickListener(new PersonDynamicAdapter.OnDynamicActionListener() {
            @Override
            public void onFollowClick(String userId, int position) {

                // Following one's own account is refused locally with a toast, before any request
                // is made.
                if (Prefs.getString("userid").equals(userId)) {
                    ToastUtil.showToast(getContext(), "不能关注自己");
                    return;
                }
                ((ProfilePresenter) presenter).followUser(userId);
            }

            @Override
            public void onShareClick(DynamicBean bean) {
                ((ProfilePresenter) presenter).loadShareInfo(bean.getUserinfo().getUserid());
            }

            @Override
            public void onGiftClick(String userId) {
                // The user's own dynamics get a toast instead of the gift picker. The picker lives
                // in the host, so this fragment must be attached to a PersonActivity, or the cast
                // throws ClassCastException.
                if (Prefs.getString("userid").equals(userId)) {
                    ToastUtil.showToast(getContext(), "不能给自己送礼");
                    return;
                }
                ((PersonActivity)getActivity()).showGiftPicker();
            }

            @Override
            public void onLikeClick(DynamicBean bean,String action, int position) {
                ((ProfilePresenter) presenter).changeDynamicMode(bean,action, position);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_dynamic;
    }

    protected ProfilePresenter newPresenter() {
        return new ProfilePresenter();
    }

    @Override
    protected void initData() {
        ((ProfilePresenter) presenter).loadDynamics(page, "10", userId);
    }

    @Override
    public void showUserInfo(UserinfoBean info) {

    }

    /**
     * Called by the presenter with the page it requested. finishLoadMore runs first so the footer
     * stops spinning whatever the outcome.
     */
    @Override
    public void showDynamics(int page, DynamicBeanResponse dynamicData) {
        refreshLayout.finishLoadMore();
        // Only a non-empty page advances page and total. An empty or null reply just sets the
        // no-more-data flag, which stops further load-more requests from the footer.
        if (dynamicData != null && dynamicData.getList() != null && dynamicData.getList().size() > 0) {
            stateView.showContent();
            this.page = page;
            this.total = dynamicData.getTotal();

            // Example: page 2 with total 30 gives 3 * 10 = 30 >= 30, so the footer switches to no
            // more data. With total 35, another page is still allowed.
            if ((this.page + 1) * 10 >= this.total) {
                refreshLayout.setNoMoreData(true);
            }
            List<DynamicBean> list = dynamicData.getList();
            if (list != null && list.size() > 0) {
                dynamicList.addAll(list);

                adapter.notifyDataSetChanged();
            } else {
                refreshLayout.setNoMoreData(true);
            }
        } else {
            refreshLayout.setNoMoreData(true);
        }

        // Empty state type 2 appears only while no row has loaded at all; an empty later page
        // keeps the rows already shown.
        if (dynamicList.size() == 0) {
            stateView.showEmpty(2);
        }
    }

    /**
     * A message of "300" means the server has nothing more, and it is not shown. Any other text is
     * toasted.
     */
    @Override
    public void showMessage(String msg) {
        refreshLayout.finishLoadMore();
        if (msg.equals("300")) {//没有数据了
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(getContext(), msg);
        }

        if (dynamicList.size() == 0) {
            stateView.showEmpty(2);
        }

    }

    /**
     * Applies the new follow state to the host's header and to every loaded item, then sends the
     * "follow" action through BroadcastManager.
     */
    @Override
    public void showFollowStatus(String state) {
        ((PersonActivity)getActivity()).showFollowStatus(state);

        for (DynamicBean item : dynamicList) {
            item.setIsfollow(state);
        }
        adapter.notifyDataSetChanged();

        BroadcastManager.getInstance(getContext()).sendAction("follow");
    }

    @Override
    public void onDynamicRemoved(int position) {

    }

    /**
     * Applies a like toggle returned by the presenter. likes is parsed as an integer, so a
     * non-numeric value throws NumberFormatException, and is then moved by one. Example: likes "5"
     * with action "like" becomes "6" and islike "1". Any other action leaves the bean untouched
     * but still refreshes the row.
     */
    @Override
    public void showDynamicItem(DynamicBean bean, String action, int position) {
        int mLikes = Integer.parseInt(bean.getLikes());
        if (action.equals("unlike")) {
            bean.setIslike("0");
            mLikes -= 1;
            bean.setLikes(mLikes + "");
        } else if (action.equals("like")) {
            bean.setIslike("1");
            mLikes += 1;
            bean.setLikes(mLikes + "");
        }

        // Skips the notify when position lies past the adapter's last item.
        if (position < adapter.getItemCount()) adapter.notifyItemChanged(position);
    }

    @Override
    public void showPhotos(PhotosResponse photos) {

    }

    @Override
    public void showShare(ShareResponse share) {
        ((PersonActivity)getActivity()).showShare(share);
    }


    @Override
    public void dismissProgress() {

    }

}
