/*
 * Runs one tab of the home feed, configured by the HomePage passed in through newInstance. A type
 * of "news" gets a vertical list of posts with a row of recommended users, "video" gets a
 * two-column staggered grid, and any other type shows only an empty state. initView builds the
 * list and its listeners, then initData asks the DynamicPresenter for page 0 and, on the "focus"
 * link, for recommended users. The presenter answers through the DynamicView callbacks, which edit
 * the shared lists and redraw the adapter. The page counter and the captured refresh layout carry
 * paging state between a request and its answer.
 */
package com.syrevan.xianka.ui.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.base.SmartFragment;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.home.adapter.HomeDynamicAdapter;
import com.syrevan.xianka.ui.home.adapter.HomeVideoAdapter;
import com.syrevan.xianka.ui.home.presenter.DynamicPresenter;
import com.syrevan.xianka.ui.home.view.DynamicView;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.publish.DynamicPublishActivity;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.Dialog.PayDialog;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.StateView.StateView;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeChildFragment extends SmartFragment implements DynamicView {
    /**
     * Read from the arguments in initView and stays null when they are missing; initData checks it
     * before sending any request.
     */
    private HomePage homePage;
    private RecyclerView recyclerView;
    private HomeDynamicAdapter dynamicAdapter;
    private HomeVideoAdapter videoAdapter;
    /**
     * Every loaded page is appended to both this list and dynamicList, but only the adapter
     * matching the tab type is created, so one of the two lists is never displayed.
     */
    private List<DynamicBeanResponse.DynamicBean> videoList;
    private List<DynamicBeanResponse.DynamicBean> dynamicList;
    /**
     * Recommended users for the "focus" tab; while it is non-empty, an empty feed does not switch
     * the state view to its empty page.
     */
    private List<RecommendResponse.FocuspushBean> focusList;
    /**
     * Zero-based index of the last page that loaded; it changes only when a response arrives, or
     * is reset to 0 by a failed first page.
     */
    private int page=0;
    /**
     * Null until the user first pulls or loads more, so answers to the initial load skip the
     * finish and no-more-data calls.
     */
    private RefreshLayout refreshLayout;
    private ShareDialog shareDialog;
    private GiftDialog giftDialog;
    private PayDialog coinDialog;
    /**
     * Copied from homePage in initData and sent with every list request, including refresh and
     * load-more.
     */
    private String clickSource;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * The HomePage is stored as a Serializable under "key_homepage", the same key initView reads
     * back.
     */
    public static HomeChildFragment newInstance(HomePage homePage){
        HomeChildFragment fragment=new HomeChildFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("key_homepage",homePage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh(RefreshLayout refreshApi) {
        // Kept so the presenter's later answer can stop the spinner; a pull always reloads page 0,
        // which then replaces the lists.
        this.refreshLayout=refreshApi;
        ((DynamicPresenter) presenter).loadDynamicList(0,clickSource);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshApi) {
        // Asks for the page after the last one loaded, for example page 3 after page 2. A failed
        // request leaves page unchanged, so the next load-more asks for the same page again.
        this.refreshLayout=refreshApi;
        ((DynamicPresenter) presenter).loadDynamicList(page+1,clickSource);
    }

    @Override
    protected void initView() {
        recyclerView=rootView.findViewById(R.id.recyclerview);
        dynamicList=new ArrayList<>();
        focusList=new ArrayList<>();
        videoList=new ArrayList<>();
        Bundle bundle=getArguments();
        if(bundle!=null){
            homePage=(HomePage)bundle.getSerializable("key_homepage");
            if(homePage!=null){
                String type=homePage.Type;
                if(type.equals("news")){
                    LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    dynamicAdapter=new HomeDynamicAdapter(getContext(),dynamicList,null);
                    recyclerView.setAdapter(dynamicAdapter);
                    dynamicAdapter.setOnItemClickListener(new HomeDynamicAdapter.OnDynamicActionListener() {
                        @Override
                        public void onRecommendFollow(String targetUserId,int position) {
                             // A user cannot follow their own id, so that case is stopped here
                             // before any request is sent.
                             if(Prefs.getString("userid").equals(targetUserId)){
                                ToastUtil.showToast(getContext(),"不能关注自己");
                                return;
                            }
                              ((DynamicPresenter) presenter).followUser(targetUserId,position);
                        }

                        @Override
                        public void onFollow(DynamicBeanResponse.DynamicBean item,int position) {
                            if(Prefs.getString("userid").equals(item.getUserinfo().getUserid())){
                                ToastUtil.showToast(getContext(),"不能关注自己");
                                return;
                            }
                            ((DynamicPresenter) presenter).followDynamicAuthor(item,position);
                        }

                        @Override
                        public void onShare(DynamicBeanResponse.DynamicBean item) {
                            ((DynamicPresenter) presenter).shareNews(item.getUserinfo().getUserid());
                        }

                        @Override
                        public void onGift(String targetUserId) {
                            if(Prefs.getString("userid").equals(targetUserId)){
                                ToastUtil.showToast(getContext(),"不能给自己送礼");
                                return;
                            }
                             // Opens the gift picker from the cached gift list, or starts loading
                             // that list when the cache is empty.
                             HomeChildFragment.this.showGiftDialog(targetUserId);
                        }

                        @Override
                        public void onLike(DynamicBeanResponse.DynamicBean item,String likeType,int position) {
                             ((DynamicPresenter) presenter).praiseDynamic(item,likeType,position);
                        }

                        @Override
                        public void onRecommendRefresh() {
                            ((DynamicPresenter) presenter).loadRecommendList();
                        }

                        @Override
                        public void onRecommendChanged() {
                              ((DynamicPresenter) presenter).loadDynamicList(0,clickSource);
                        }
                    });
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // The adapter's current position is used as the last visible item. A
                            // finger-up scroll (dy>0) past item 4 shows the tab bar, and a
                            // finger-down scroll (dy<0) at item 4 or earlier hides it. Other cases
                            // leave the bar as it is; for example, dy>0 at item 3 changes nothing.
                            final int lastVisibleItemPosition=dynamicAdapter.getCurrentPosition();
                            if(dy>0){
                                //向上滚动
                                if(lastVisibleItemPosition>4){
                                    // This tab sits inside a parent fragment, so the activity is
                                    // reached through that parent; the tab bar changes only when
                                    // it is a MainActivity.
                                    FragmentActivity activity=getParentFragment().getActivity();
                                    if(activity instanceof MainActivity)
                                    ((MainActivity)activity).setTabBarVisible(true);
                                }
                            }else if(dy<0){
                                //向下滚动
                                if(lastVisibleItemPosition<=4){
                                    FragmentActivity activity=getParentFragment().getActivity();
                                    if(activity instanceof MainActivity)
                                        ((MainActivity)activity).setTabBarVisible(false);
                                }
                            }

                        }
                    });
                }else if(type.equals("video")){
                    // The cast requires the RecyclerView's parent to be a FrameLayout. It adds 5dp
                    // on the left and right so the grid has side gutters.
                    FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.leftMargin= DensityUtil.dpToPx(5.0F);
                    layoutParams.rightMargin= DensityUtil.dpToPx(5.0F);
                    recyclerView.setLayoutParams(layoutParams);
                    StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                    // LinearLayoutManager.VERTICAL has the same value as
                    // StaggeredGridLayoutManager.VERTICAL, so the grid stays vertical.
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    videoAdapter=new HomeVideoAdapter(getContext(),videoList);
                    recyclerView.setAdapter(videoAdapter);
                    videoAdapter.setOnItemClickListener(new HomeVideoAdapter.OnVideoClickListener() {
                        @Override
                        public void onItemClick(DynamicBeanResponse.DynamicBean item) {
                            // Items with no content entries, or with a null first entry, do
                            // nothing when clicked.
                            if(item.getContentinfo()!=null&&item.getContentinfo().size()>0){
                                if(item.getContentinfo().get(0)==null) return;
                            }else return;
                            // Type "1" opens the picture gallery for the author's id. Any other
                            // type plays the first content entry's original source. Each item is
                            // posted as a sticky EventBus event, which stays available to
                            // subscribers that register after the post.
                            if(item.getType().equals("1")){
                                PicGalleryActivity.start(getContext(),item.getUserinfo().getUserid());
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(item);
                            }else{
                                VideoPlayerActivity.start(getContext(),item.getContentinfo().get(0).getOriginal());
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(item);
                            }
                        }
                        @Override
                        public void onLikeClick(DynamicBeanResponse.DynamicBean item,String likeType,int position) {
                            ((DynamicPresenter) presenter).praiseDynamic(item,likeType,position);
                        }
                    });
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // The grid uses a threshold of 8 instead of the list's 4. Otherwise
                            // the tab bar logic is the same.
                            final int lastVisibleItemPosition=videoAdapter.getPosition();
                            if(dy>0){
                                //向上滚动
                                if(lastVisibleItemPosition>8){
                                    FragmentActivity activity=getParentFragment().getActivity();
                                    if(activity instanceof MainActivity)
                                        ((MainActivity)activity).setTabBarVisible(true);
                                }
                            }else if(dy<0){
                                //向下滚动
                                if(lastVisibleItemPosition<=8){
                                    FragmentActivity activity=getParentFragment().getActivity();
                                    if(activity instanceof MainActivity)
                                        ((MainActivity)activity).setTabBarVisible(false);
                                }
                            }

                        }
                    });
                }else{
                    // With an unknown type nothing is loaded into a list. Only the empty state's
                    // button text depends on whether the link is "focus".
                    if(homePage.Link.equals("focus"))
                       stateView.showEmpty(R.drawable.default_page_data,"暂无相关数据","去关注");
                    else stateView.showEmpty(R.drawable.default_page_data,"暂无相关数据","去发布");
                }

            }else stateView.showEmpty(7);
        }else stateView.showEmpty(7);
        // For a tab that is not "focus", a tap on the empty state goes to phone binding when
        // "isbind" is "0". Otherwise it opens the publish screen, first asking for camera and
        // storage permissions if needed. The "focus" tab instead switches the MainActivity tab.
        stateView.setOnEmptyClickListener(new StateView.OnEmptyClickListener() {
            @Override
            public void onEmptyClick() {
                if(!homePage.Link.equals("focus")){
                    if(Prefs.getString("isbind").equals("0"))
                        BindPhoneActivity.start(getContext());
                    else {
                        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        if(PermissionCheckUtil.checkPermissions(getContext(), perms)){
                            DynamicPublishActivity.start(getContext());
                        }else{
                            // The request code 102 is what onRequestPermissionsResult checks
                            // before opening the publish screen.
                            PermissionCheckUtil.requestPermissions(HomeChildFragment.this, perms,102);
                        }
                    }
                }else{
                    FragmentActivity activity=HomeChildFragment.this.getActivity();
                    if(activity instanceof MainActivity){
                        ((MainActivity) activity).selectTab(2,0);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Success is judged by checking the returned permissions again rather than by
        // grantResults. Any denial shows the alert, whatever the request code.
        if(PermissionCheckUtil.checkPermissions(getContext(), permissions)){
            if(requestCode==102){
                DynamicPublishActivity.start(getContext());
            }
        }else PermissionCheckUtil.showRequestPermissionFailedAlter(getContext(),"不开启权限无法正常使用");
    }
    /**
     * createPresenter returns this, and every presenter call in this class casts back to
     * DynamicPresenter.
     */
    protected DynamicPresenter newPresenter(){return new DynamicPresenter();}

    @Override
    protected void initData() {
        if(homePage!=null){
            // The request uses the current page. On the first run that is 0, but a retry from
            // finishRefresh after page 2 loaded asks for page 2 again.
            clickSource=homePage.getClickSource();
            ((DynamicPresenter) presenter).loadDynamicList(page,clickSource);
            // Only the "focus" tab also fetches recommended users.
            if(homePage.Link.equals("focus")){
                ((DynamicPresenter) presenter).loadRecommendList();
            }
        }
    }

    public void scrollToTop(){
        recyclerView.smoothScrollToPosition(0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    /**
     * Both finish calls run because the same answer can come from a pull or from a load-more. A
     * page-0 response replaces the lists. The end of data assumes 10 items per page: with total
     * 25, after page 1 (1+1)*10=20 leaves more, and after page 2, 30>=25 turns further loading
     * off.
     */
    @Override
    public void showDynamicList(int page, DynamicBeanResponse response) {
        if(refreshLayout!=null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if(response!=null&&response.getList()!=null){
            this.page=page;
            if(page==0){
                if(dynamicList!=null)dynamicList.clear();
                if(videoList!=null)videoList.clear();
            }
            List<DynamicBeanResponse.DynamicBean> dynamicBeanList=response.getList();
            if(dynamicBeanList.size()>0){
                if(dynamicList!=null)dynamicList.addAll(dynamicBeanList);
                if(videoList!=null)videoList.addAll(dynamicBeanList);
                if(response.getTotal()<=(page+1)*10){
                    if(refreshLayout!=null){
                        refreshLayout.setNoMoreData(true);
                    }
                }
            }else {
                if(refreshLayout!=null){
                    refreshLayout.setNoMoreData(true);
                }
            }
            if(dynamicAdapter!=null)dynamicAdapter.notifyDataSetChanged();
            if(videoAdapter!=null)videoAdapter.notifyDataSetChanged();
        }else {
            if(refreshLayout!=null){
                refreshLayout.setNoMoreData(true);
            }
        }
        // When nothing is loaded, a non-focus tab shows its empty page. The focus tab does so only
        // if it has no recommended users either; otherwise the state view is left unchanged.
        if(videoList.size()==0&&dynamicList.size()==0){
            if(!homePage.Link.equals("focus"))
                stateView.showEmpty(R.drawable.default_page_data,"暂无相关数据","去发布");
            else if(focusList.size()==0){
                stateView.showEmpty(R.drawable.default_page_focus,"暂无相关数据","去关注");
            }
        }else stateView.showContent();
    }

    /**
     * Used when a request fails. It shows the retry view, and a retry runs initData again with the
     * current page and clickSource.
     */
    @Override
    public void finishRefresh() {
        if(refreshLayout!=null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
               initData();
            }
        });
    }

    @Override
    public void showRecommend(RecommendResponse response) {
         if(response!=null){
             List<RecommendResponse.FocuspushBean> list=response.getFocuspush();
             if(list!=null&&list.size()>0){
                 focusList.clear();
                 focusList.addAll(list);
                 if(dynamicAdapter!=null)dynamicAdapter.setRecommends(focusList);
                 stateView.showContent();
             }
         }
    }

    /**
     * Answers a follow. The item is marked followed and redrawn only when a real position was
     * given. The "follow" broadcast is sent in every case.
     */
    @Override
    public void showDynamicLike(DynamicBeanResponse.DynamicBean item,int position) {
        if(position!=-1&&dynamicAdapter!=null){
            item.setIsfollow("1");
            dynamicAdapter.notifyItemChanged(position);
        }
        BroadcastManager.getInstance(getContext()).sendAction("follow");
    }
    @Override
    public void showResult(String message,int page) {
        // A failed load-more keeps the last loaded page. A failed page 0 clears both lists, so
        // the empty state appears below.
        if(page==0){
            this.page=0;
            videoList.clear();
            dynamicList.clear();
            if(dynamicAdapter!=null)dynamicAdapter.notifyDataSetChanged();
            if(videoAdapter!=null)videoAdapter.notifyDataSetChanged();
        }
        if(refreshLayout!=null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // The message "300" only turns off further loading, with no toast; any other message is
        // shown to the user.
        if(message.equals("300")){
            if(refreshLayout!=null){
                refreshLayout.setNoMoreData(true);
            }
        }else{
            ToastUtil.showToast(getContext(),message);
        }
        if(videoList.size()==0&&dynamicList.size()==0){
            if(!homePage.Link.equals("focus"))
                stateView.showEmpty(R.drawable.default_page_data,"暂无相关数据","去发布");
            else if(focusList.size()==0){
                stateView.showEmpty(R.drawable.default_page_focus,"暂无相关数据","去关注");
            }
        }else stateView.showContent();
    }

    @Override
    public void showDynamicRemoved(int position) {
        // position is the card's index in the recommend row, so the row after the feed items is
        // the one redrawn.
        if(position!=-1&&dynamicAdapter!=null){
            dynamicAdapter.notifyItemChanged(dynamicList.size());
        }
        // Sent whether or not the row was redrawn.
        BroadcastManager.getInstance(getContext()).sendAction("follow");
    }

    /**
     * Only stops the refresh spinners and shows the error; the lists and the state view keep what
     * they had.
     */
    @Override
    public void showError(String error) {
         if(refreshLayout!=null){
             refreshLayout.finishRefresh();
             refreshLayout.finishLoadMore();
         }
         ToastUtil.showToast(getContext(),error);
    }

    /**
     * A new bottom sheet is built for each share answer and replaces the reference, which
     * onDestroy dismisses if it is still showing.
     */
    @Override
    public void showShare(ShareResponse response) {
        if(response!=null){
            shareDialog=new ShareDialog(getContext(),1.0F,Gravity.BOTTOM);
            shareDialog.init();
            shareDialog.setShareData(response);
            shareDialog.show();
        }
    }

    @Override
    public void showGiftSent(String targetUserId,GiftBean bean,String giftNum) {
        // The locally stored "rent_money" balance is reduced by the price of one gift and never
        // goes below 0. For example, a balance of 5 with a price of 8 stores 0.
        float rentMoney=Prefs.getFloat("rent_money",0.0f);
        rentMoney-=Float.parseFloat(bean.getPrice());
        if(rentMoney<0)rentMoney=0.0f;
        Prefs.putFloat("rent_money",rentMoney);
         GiftMessage giftMessage=GiftMessage.obtain(bean.getGiftid(),bean.getTitle(),bean.getPrice(),giftNum,bean.getPicurl(),System.currentTimeMillis()+"");
        // The gift goes as a private IM message to the target id with "youzu" in front of it, and
        // its push text names the gift.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "youzu" + targetUserId, giftMessage, "收到礼物" + bean.getTitle(), null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }
            @Override
            public void onSuccess(Message message) {
            }
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // A blacklist rejection gets its own toast; any other error code is shown inside
                // the failure message.
                if(errorCode!= RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST){
                    ToastUtil.showToast(getContext(),"发送失败:"+errorCode);
                }else {
                    ToastUtil.showToast(getContext(),"礼物已送达，消息被拒收");
                }
            }
        });
    }

    @Override
    public void showGiftFailed(String targetUserId,GiftBean bean,String giftNum) {
        // The cost is unit price times count, cut to an int for the pay dialog. For example, price
        // "2.5" with count "3" gives 7.5, which passes 7.
        float cost=Float.parseFloat(bean.getPrice())*Integer.parseInt(giftNum);
        coinDialog=new PayDialog(getContext(),1.0F,Gravity.CENTER,(int)cost,"咖币不足哦，无法送礼");
        coinDialog.show();
    }

    @Override
    public void showDynamicComment(DynamicBeanResponse.DynamicBean item,String likeType,int position) {
        // Despite its name, this applies a like toggle. The likes string is parsed as an int,
        // "unlike" subtracts one, "like" adds one, and any other type only redraws the item.
        int likeNum=Integer.parseInt(item.getLikes());
        if(likeType.equals("unlike")){
            item.setIslike("0");
            likeNum-=1;
            item.setLikes(likeNum+"");
        }else if(likeType.equals("like")){
            item.setIslike("1");
            likeNum+=1;
            item.setLikes(likeNum+"");
        }
        // Each adapter redraws the item only when the position is inside its own item count.
        if(dynamicAdapter!=null&&position<dynamicAdapter.getItemCount()){
            dynamicAdapter.notifyItemChanged(position);
        }
        if(videoAdapter!=null&&position<videoAdapter.getItemCount()){
            videoAdapter.notifyItemChanged(position);
        }
    }

    public void showGiftDialog(String targetUserId){
        // The gift list is read from the cache as a List<GiftBean> through the TypeToken's generic
        // type.
        Type type = new TypeToken<List<GiftBean>>() {}.getType();
        List<GiftBean> list=(List<GiftBean>) CacheManager.getInstance(getContext()).get("cache_giftlist",type);
        if(list!=null&&list.size()>0){
            // The cached list is shuffled, so the gifts appear in a new order each time the picker
            // opens.
            Collections.shuffle(list);
            giftDialog =new GiftDialog(getContext(),1.0F,Gravity.BOTTOM,list);
            giftDialog.init();
            giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                @Override
                public void send(GiftBean bean) {
                    ((DynamicPresenter) presenter).sendGift(targetUserId,bean,"1");
                    giftDialog.dismiss();
                }
                @Override
                public void recharge() {
                    Intent intent=new Intent(getContext(),VirtualMoneyActivity.class);
                    startActivity(intent);
                }
            });
            giftDialog.show();
        }else{
            ((DynamicPresenter) presenter).loadGiftList();
        }
    }

    @Override
    public void onDestroy() {
        // Any dialog still showing is dismissed before the fragment is destroyed, so none is left
        // attached to its window.
        if(coinDialog!=null&&coinDialog.isShowing()){
            coinDialog.dismiss();
            coinDialog=null;
        }
        if(giftDialog!=null&&giftDialog.isShowing()){
            giftDialog.dismiss();
            giftDialog =null;
        }
        if(shareDialog!=null&&shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog=null;
        }
        super.onDestroy();
    }
}
