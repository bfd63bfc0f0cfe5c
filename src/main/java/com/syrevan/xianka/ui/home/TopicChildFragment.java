/*
 * Shows a paged list of dynamics for one topic and handles actions on each item, driven by
 * TopicChildPresenter through the DynamicShareView callbacks. initView reads the current user id
 * and the topic id. initData builds the list and adapter and asks for page 0. onRefresh and
 * onLoadMore ask again, and showDynamicList or showError then finish the refresh layout and choose
 * between the list and the empty state. The adapter holds dynamicBeans itself, so that list is
 * changed in place and the adapter is then notified. Follow, like, gift and share actions go to
 * the presenter, whose results come back through the show methods.
 */
package com.syrevan.xianka.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.base.SmartFragment;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.ui.home.adapter.HomeDynamicAdapter;
import com.syrevan.xianka.ui.home.presenter.TopicChildPresenter;
import com.syrevan.xianka.ui.home.view.DynamicShareView;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicChildFragment extends SmartFragment implements DynamicShareView {

    private HomeDynamicAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list given to the adapter in initData and only ever cleared or appended in place, so
     * the adapter keeps seeing it; showError and showDynamicList read its size directly and so
     * rely on initData having run.
     */
    private List<DynamicBeanResponse.DynamicBean> dynamicBeans;

    /**
     * The current user's id from Prefs, sent with every page request.
     */
    private String userId;
    /**
     * Index of the last page whose response carried a list. Load-more asks for page + 1, or for
     * page itself while nothing has loaded yet, and refresh asks for 0.
     */
    private int page = 0;
    /**
     * Dialogs are kept in fields so onDestroy can dismiss any that are still showing.
     */
    private GiftDialog giftDialog;
    private PayDialog insufficientCoinDialog;

    // 话题id
    private String topicId;

    private ShareDialog shareDialog;
    /**
     * Null until the first onRefresh or onLoadMore, so the response to the initial page-0 load
     * from initData neither finishes nor marks anything on the layout.
     */
    private RefreshLayout refreshLayout;

    /**
     * The show methods cast presenter to TopicChildPresenter, so anything returned from
     * newPresenter must be one.
     */
    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Creates the fragment with the topic id stored under "topicid".
     */
    public static TopicChildFragment newInstance(String topic) {
        TopicChildFragment fragment = new TopicChildFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back in initView with getString; both work because
        // the value is a String. Without arguments topicId stays null and is still passed to
        // loadTopicDynamics.
        bundle.putSerializable("topicid",topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        userId = Prefs.getString("userid");
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getString("topicid");
        }

        recyclerView = rootView.findViewById(R.id.recycler);
        // The empty-state button only publishes when the host is TopicActivity; under any other
        // activity the click does nothing.
        stateView.setOnEmptyClickListener(new StateView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                FragmentActivity activity = getActivity();
                if(activity instanceof TopicActivity) {
                    ((TopicActivity)activity).publishDynamic();
                }
            }
        });
    }

    protected TopicChildPresenter newPresenter() {
        return new TopicChildPresenter();
    }

    /**
     * Builds a vertical list over dynamicBeans, wires item actions to the presenter and asks for
     * page 0; it needs recyclerView from initView.
     */
    @Override
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        dynamicBeans = new ArrayList<>();
        adapter = new HomeDynamicAdapter(getContext(), dynamicBeans, null);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeDynamicAdapter.OnDynamicActionListener() {
            @Override
            public void onRecommendRefresh() {}

            // Refuses to follow oneself by comparing the stored user id with the target, before
            // asking the presenter.
            @Override
            public void onRecommendFollow(String userid, int position) {
                String myUserId = Prefs.getString("userid");
                if (myUserId.equals(userid)) {
                    ToastUtil.showToast(getContext(), "不能关注自己");
                } else {
                    ((TopicChildPresenter)presenter).followUser(userid, position);
                }
            }

            @Override
            public void onLike(DynamicBeanResponse.DynamicBean bean, String action, int position) {
                ((TopicChildPresenter)presenter).praiseDynamic(bean, action, position);
            }

            @Override
            public void onRecommendChanged() {}

            // A gift to oneself is refused with a toast; otherwise the gift picker opens for that
            // user.
            @Override
            public void onGift(String userid) {
                String myUserId = Prefs.getString("userid");
                if (myUserId.equals(userid)) {
                    ToastUtil.showToast(getContext(), "不能给自己送礼");
                } else {
                    showGiftPicker(userid);
                }
            }

            // The presenter is given the author's id, and its answer arrives in showShare.
            @Override
            public void onShare(DynamicBeanResponse.DynamicBean bean) {
                ((TopicChildPresenter)presenter).shareNews(bean.getUserinfo().getUserid());
            }

            @Override
            public void onFollow(DynamicBeanResponse.DynamicBean bean, int position) {
                String myUserId = Prefs.getString("userid");
                if (myUserId.equals(bean.getUserinfo().getUserid())) {
                    ToastUtil.showToast(getContext(), "不能关注自己");
                } else {
                    ((TopicChildPresenter)presenter).followDynamicAuthor(bean, position);
                }
            }
        });
        ((TopicChildPresenter)presenter).loadTopicDynamics(0, topicId, userId);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        ((TopicChildPresenter)presenter).loadTopicDynamics(0, topicId, userId);
    }

    /**
     * Example: page 0 with an empty list asks for page 0 again; after page 2 loaded rows it asks
     * for page 3.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        ((TopicChildPresenter)presenter).loadTopicDynamics(dynamicBeans == null || dynamicBeans.isEmpty() ? page : page + 1, topicId, userId);
    }

    /**
     * Redraws the row at pos, where -1 means no row, and broadcasts "follow" in every case.
     */
    @Override
    public void showDynamicRemoved(int pos) {
        if (pos != -1 && adapter != null) {
            adapter.notifyItemChanged(pos);
        }
        BroadcastManager.getInstance(getContext()).sendAction("follow");
    }

    /**
     * Finishes both refresh and load-more. The code "300" marks the end of data without a toast,
     * any other error text is toasted as given, and an empty list shows the empty state.
     */
    @Override
    public void showError(String error) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if (error.equals("300")) {
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
            }
        }else
            ToastUtil.showToast(getContext(),error);
        if(dynamicBeans.size() ==0){
            stateView.showEmpty(R.drawable.default_no_dynamic,"暂时没有相关动态","去发布");
        }
    }

    /**
     * Each call builds a new bottom ShareDialog in the field; a null response shows nothing.
     */
    @Override
    public void showShare(ShareResponse shareInfo) {
        if (shareInfo != null) {
            shareDialog = new ShareDialog(getContext(), 1.0f, Gravity.BOTTOM);
            shareDialog.init();
            shareDialog.setShareData(shareInfo);
            shareDialog.show();
        }
    }

    /**
     * Takes one unit price off the cached "rent_money" balance and clamps it at 0 (balance 5,
     * price "8" stores 0), then sends a GiftMessage to the recipient's private conversation.
     */
    @Override
    public void showGiftSent(String userid, GiftBean gift, String num) {
        float money = Prefs.getFloat("rent_money",0);//本地余额
        float balance = money - Float.parseFloat(gift.getPrice());
        Prefs.putFloat("rent_money", balance<0?0:balance);

        GiftMessage giftMessage = GiftMessage.
                obtain(gift.getGiftid(), gift.getTitle(),
                        gift.getPrice(), num, gift.getPicurl(),""+System.currentTimeMillis());
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "youzu"+userid,
                giftMessage, "收到礼物"+gift.getTitle(), null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {}

                    @Override
                    public void onSuccess(Message message) {}

                    // A blacklist rejection is reported as gift delivered but message refused; any
                    // other error code is shown in the toast.
                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if(errorCode == RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST){
                            ToastUtil.showToast(getContext(),"礼物已送达，消息被拒收");
                        }else
                            ToastUtil.showToast(getContext(),"发送失败:"+errorCode);
                    }
                });
    }

    /**
     * The cost passed to PayDialog is price times quantity, cut to an int: price "2.5", num "3"
     * gives 7.5, which becomes 7.
     */
    @Override
    public void showGiftFailed(String userid, GiftBean gift, String num) {
        int cost = (int) (Float.parseFloat(gift.getPrice()) * (Integer.parseInt(num)));
        insufficientCoinDialog = new PayDialog(getContext(), 1.0f, Gravity.CENTER, cost, "咖币不足哦，无法送礼");
        insufficientCoinDialog.show();
    }

    /**
     * Applies a like result to the bean in place: likes "4" with "unlike" sets islike "0" and
     * likes "3". Any other action leaves the bean as it is but still redraws the row.
     */
    @Override
    public void showDynamicComment(DynamicBeanResponse.DynamicBean bean, String action, int pos) {
        int likes =  Integer.parseInt(bean.getLikes());
        if(action.equals("unlike")) {
            bean.setIslike("0");
            bean.setLikes(""+(likes-1));
        }
        else if(action.equals("like")){
            bean.setIslike("1");
            bean.setLikes(""+(likes+1));
        }
        if (adapter != null && pos < adapter.getItemCount()) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Merges one page response into dynamicBeans and decides whether more pages remain.
     */
    @Override
    public void showDynamicList(int page, DynamicBeanResponse dynamics) {

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }

        if (dynamics != null) {
            if(dynamics.getList() != null) {
                // The page index moves only when the response carries a list, so a null body or
                // null list leaves the next load-more asking for the same page.
                this.page = page;
                // Page 0 clears first, so a refresh replaces the list instead of appending to it.
                if (page == 0 && dynamicBeans != null) {
                    dynamicBeans.clear();
                }
                List<DynamicBeanResponse.DynamicBean> rows = dynamics.getList();
                if (rows.size() > 0) {
                    if (dynamicBeans != null) {
                        dynamicBeans.addAll(rows);
                    }
                    // Assumes 10 rows per page: total 25 on page 2 gives 25 <= 30, so there is no
                    // more data, while on page 1 it gives 25 <= 20, so loading continues.
                    if (dynamics.getTotal() <= (page + 1) * 10) {
                        if (refreshLayout != null) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                }else {
                    if (refreshLayout != null) {
                        refreshLayout.setNoMoreData(true);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else{
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(true);
                }
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
            }
        }
        // Runs after every response, so a refresh that returns nothing also turns the screen to
        // the empty state.
        if(dynamicBeans.size() ==0){
            stateView.showEmpty(R.drawable.default_no_dynamic,"暂时没有相关动态","去发布");
        }else stateView.showContent();
    }

    /**
     * Marks the author as followed on the bean only when pos is a real row, but broadcasts
     * "follow" either way.
     */
    @Override
    public void showDynamicLike(DynamicBeanResponse.DynamicBean bean, int pos) {
        if (pos != -1 && adapter != null) {
            bean.setIsfollow("1");
            adapter.notifyItemChanged(pos);
        }
        BroadcastManager.getInstance(getContext()).sendAction("follow");
    }

    /**
     * Opens a gift picker with the cached gift list in shuffled order, sending quantity "1" and
     * closing at once without waiting for the result; if the cache is empty or missing it only
     * asks the presenter to load the list.
     */
    public void showGiftPicker(String userid) {
        List<GiftBean> gifts = CacheManager.getInstance(getContext())
                .get("cache_giftlist", new TypeToken<List<GiftBean>>(){}.getType());
        if(gifts != null && gifts.size() > 0) {
            Collections.shuffle(gifts);
            giftDialog = new GiftDialog(getContext(),1.0f,Gravity.BOTTOM,gifts);
            giftDialog.init();
            giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                @Override
                public void send(GiftBean gift) {
                    ((TopicChildPresenter)presenter).sendGift(userid,gift,"1");
                    giftDialog.dismiss();
                }

                @Override
                public void recharge() {
                    // Opens the recharge screen and leaves the gift dialog showing.
                    Intent intent = new Intent(getContext(), VirtualMoneyActivity.class);
                    startActivity(intent);
                }
            });
            giftDialog.show();
        }else
            ((TopicChildPresenter)presenter).loadGiftList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_child;
    }

    /**
     * Dismisses any showing dialog before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if(insufficientCoinDialog != null && insufficientCoinDialog.isShowing()) {
            insufficientCoinDialog.dismiss();
            insufficientCoinDialog = null;
        }
        if(giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
            giftDialog = null;
        }
        if(shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        super.onDestroy();
    }
}
