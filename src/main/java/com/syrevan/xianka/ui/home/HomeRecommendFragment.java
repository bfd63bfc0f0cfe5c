/*
 * Drives the recommendation home tab: a banner web page, a paged horizontal game-category menu,
 * shortcut entries, and a two-column feed of picture and video posts filtered by a sex value. The
 * fragment asks GameCategoryPresenter for the menu and for feed pages, and results come back
 * through the HomeDynamicView methods it implements. Pull-to-refresh requests page 0, load-more
 * requests the next page, and the sort popup changes sexFilter and reloads from page 0. The
 * dynamics list is shared by reference with the feed adapter, so each change to it is followed by
 * a notify call. A Handler delays opening the popup until the app bar has collapsed, and onDestroy
 * clears that Handler and tears down the banner WebView.
 */
package com.syrevan.xianka.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.FindPersonMatchActivity;
import com.syrevan.xianka.ui.home.presenter.GameCategoryPresenter;
import com.syrevan.xianka.ui.home.adapter.HomeMenuAdapter;
import com.syrevan.xianka.ui.home.adapter.HomeVideoAdapter;
import com.syrevan.xianka.ui.home.view.HomeDynamicView;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.GridPagerSnapHelper;
import com.syrevan.xianka.wdiget.RecyclerViewScrollBar;
import com.syrevan.xianka.wdiget.RoundWebView;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomeRecommendFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadMoreListener, HomeDynamicView {

    private SmartRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    //菜单区
    private RoundWebView bannerWebView;
    private FrameLayout contentFrame;
    private RecyclerView menuRecycler;
    private RecyclerViewScrollBar scrollBar;
    private LinearLayout personMatchLayout;
    private LinearLayout applyGodLayout;
    private LinearLayout fastMatchLayout;
    private LinearLayout rankLayout;
    private RelativeLayout siftLayout;
    private ImageView siftBoyImage;
    private ImageView siftGirlImage;
    //视频区
    private RecyclerView videoRecycler;
    private View coverView;

    private StateView stateView2;
    private HomeVideoAdapter videoAdapter;
    private List<DynamicBeanResponse.DynamicBean> dynamics;
    /**
     * Index of the last feed page that showDynamicList applied; onLoadMore builds the next request
     * from it.
     */
    private int currentPage;
    private PopupWindow sortPopup;
    /**
     * Starts at "3", the value the popup maps to its "all" button, so the first load is unfiltered
     * by that choice.
     */
    private String sexFilter = "3";

    @Override
    protected Presenter createPresenter() {
        // Every call site casts presenter to GameCategoryPresenter, so an override of
        // createRecommendPresenter must keep returning that type or a subclass.
        return createRecommendPresenter();
    }

    protected GameCategoryPresenter createRecommendPresenter() {
        return new GameCategoryPresenter();
    }

    @Override
    protected void initView() {
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        appBarLayout = rootView.findViewById(R.id.appbar);
        bannerWebView = rootView.findViewById(R.id.banner);
        contentFrame = rootView.findViewById(R.id.fl_content);
        menuRecycler = rootView.findViewById(R.id.recycler_menu);
        scrollBar = rootView.findViewById(R.id.sbar_indicator);
        personMatchLayout = rootView.findViewById(R.id.ll_person_match);
        applyGodLayout = rootView.findViewById(R.id.ll_apply_god);
        fastMatchLayout = rootView.findViewById(R.id.ll_fast_match);
        rankLayout = rootView.findViewById(R.id.ll_rank);
        siftLayout = rootView.findViewById(R.id.ll_sift);
        siftBoyImage = rootView.findViewById(R.id.iv_sift_boy);
        siftGirlImage = rootView.findViewById(R.id.iv_sift_girl);
        videoRecycler = rootView.findViewById(R.id.recycler);
        coverView = rootView.findViewById(R.id.cover);
        // Separate from the base class stateView: this one covers only contentFrame and switches
        // between empty and content after each feed result.
        stateView2 = StateView.inject(contentFrame);

        initBanner();

        refreshLayout.setOnRefreshLoadMoreListener(this);

        personMatchLayout.setOnClickListener(this);
        applyGodLayout.setOnClickListener(this);
        fastMatchLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        siftLayout.setOnClickListener(this);

        //游戏分类适配器
        GridLayoutManager manager1 = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        // Two rows laid out horizontally, so menu items fill column by column and the snap helper
        // pages the strip sideways.
        menuRecycler.setLayoutManager(manager1);
        GridPagerSnapHelper snapHelper = new GridPagerSnapHelper(2, 4);
        snapHelper.attachToRecyclerView(menuRecycler);

        //视频适配器
        StaggeredGridLayoutManager manager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager2.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        videoRecycler.setLayoutManager(manager2);
        // The adapter holds this same list object, so showDynamicList changes it in place instead
        // of assigning a new list.
        dynamics = new ArrayList<>();
        videoAdapter = new HomeVideoAdapter(getContext(), dynamics);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new HomeVideoAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(DynamicBeanResponse.DynamicBean bean) {
                // A click acts only when the post has at least one non-null content entry. Type
                // "1" opens the gallery by the author's user id; any other type plays the first
                // entry's original URL. The bean is posted as a sticky event so the new activity
                // can read it after it starts.
                if (bean.getContentinfo() != null && bean.getContentinfo().size() > 0 && bean.getContentinfo().get(0) != null) {
                    if (bean.getType().equals("1")) {
                        PicGalleryActivity.start(getContext(), bean.getUserinfo().getUserid());
                        EventBus.getDefault().postSticky(bean);
                    } else {
                        VideoPlayerActivity.start(getContext(), bean.getContentinfo().get(0).getOriginal());
                        EventBus.getDefault().postSticky(bean);
                    }
                }
            }

            @Override
            public void onLikeClick(DynamicBeanResponse.DynamicBean bean, String type, int position) {
                ((GameCategoryPresenter) presenter).praiseDynamic(bean, type, position);
            }
        });
        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button follows the scroll direction: scrolling down with position above 8
                // (for example 9) shows the scroll-to-top button, scrolling up at 8 or below hides
                // it, and dy of 0 changes nothing.
                int firstPosition = videoAdapter.getPosition();
                if (dy > 0) {
                    if (firstPosition > 8) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showScrollTop(true);
                        }
                    }
                } else if (dy < 0) {
                    if (firstPosition <= 8) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showScrollTop(false);
                        }
                    }
                }
            }
        });

        // Only the value "1" swaps the entries; any other stored value leaves the visibility set
        // by the layout.
        if (Prefs.getString("kucool").equals("1")) {
            personMatchLayout.setVisibility(View.VISIBLE);
            applyGodLayout.setVisibility(View.GONE);
        }
    }

    private void initBanner() {
        bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = bannerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        bannerWebView.setWebChromeClient(new WebChromeClient());
        // This plain client is replaced by the one set below once the load has started, and the
        // later client handles this load's navigations and errors.
        bannerWebView.setWebViewClient(new WebViewClient());
        String bannerUrl = buildBannerUrl("homeview/");
        Map<String, String> map = new HashMap();
        map.put("User-Agent", AppUtils.getUserAgent());
        bannerWebView.loadUrl(bannerUrl, map);
        bannerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.log("home banner url: " + url);
                AppUtils.openLink(getContext(), url, "");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images are ignored; only a failed main page is
                // swapped for a blank one.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The status code is read only on API 23 and above. Only 404 and 500 for the main
                // frame blank the banner; other HTTP errors leave the page as loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int errorCode = errorResponse.getStatusCode();
                    if (request.isForMainFrame() && (404 == errorCode || 500 == errorCode)) {
                        view.loadUrl("about:blank");
                    }
                }
            }
        });
    }

    private String buildBannerUrl(String page) {
        // The sid is the user id, login phone, the literal "Android", version name, channel id and
        // app name joined with "#", passed through CryptoUtils.aesEncryptHex with the stored token
        // as its second argument.
        String sid = CryptoUtils.aesEncryptHex(Prefs.getString("userid") + "#" + Prefs.getString("login_phone") + "#Android#" + AppUtils.getVersionName(getContext()) + "#" + MyApplication.channelId + "#" + MyApplication.appName, Prefs.getString("token"));
        // The host comes from the "host" preference with RetrofitClient.baseUrl as the fallback;
        // for "homeview/" the result is host + "homeview/?token=" + token + "&sid=" + sid.
        return Prefs.getString("host", RetrofitClient.baseUrl) + page + "?token=" + Prefs.getString("token") + "&sid=" + sid;
    }

    @Override
    public void onDestroy() {
        // Drops a pending message 100 so toggleSortPopup cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (bannerWebView != null) {
            // The WebView is detached from its parent before it is stopped, cleared and destroyed,
            // and destroy comes last because the object cannot be used after it.
            ViewParent parent = bannerWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(bannerWebView);
            }
            bannerWebView.stopLoading();
            bannerWebView.getSettings().setJavaScriptEnabled(false);
            bannerWebView.clearHistory();
            bannerWebView.clearView();
            bannerWebView.removeAllViews();
            bannerWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Created without a Looper argument, so it runs messages on the thread that built the
     * fragment. Only what == 100, sent by the sift click, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                toggleSortPopup();
            }
        }
    };

    @Override
    protected void initData() {
        ((GameCategoryPresenter) presenter).loadGameMenu();
        // The page count starts at 0 and the feed is requested from the first page, with the
        // current sex filter, in the same step as the menu.
        currentPage = 0;
        ((GameCategoryPresenter) presenter).loadDynamicBySex(currentPage, sexFilter);
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_recommend;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        ((GameCategoryPresenter) presenter).loadDynamicBySex(dynamics == null || dynamics.isEmpty() ? currentPage : currentPage + 1, sexFilter);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        ((GameCategoryPresenter) presenter).loadDynamicBySex(0, sexFilter);
    }

    @Override
    public void showDynamicList(int page, DynamicBeanResponse homeDynamicBean) {
        // Both spinners are stopped whatever started the request, because one callback serves both
        // refresh and load-more.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (homeDynamicBean != null && homeDynamicBean.getList() != null) {
            // currentPage only moves when the response has a list, so a null response leaves the
            // next request on the same page.
            currentPage = page;
            // Page 0 replaces the content and clears any earlier no-more-data flag so load-more
            // works again.
            if (page == 0 && dynamics != null) {
                dynamics.clear();
                refreshLayout.setNoMoreData(false);
            }
            List<DynamicBeanResponse.DynamicBean> list = homeDynamicBean.getList();
            if (list.size() > 0) {
                if (dynamics != null) {
                    dynamics.addAll(list);
                }
                // Pages are taken to hold 10 items: with total 25, page 1 gives 20 < 25 and
                // loading goes on, while page 2 gives 30 >= 25 and ends it.
                if (homeDynamicBean.getTotal() <= (page + 1) * 10) {
                    if (refreshLayout != null) {
                        refreshLayout.setNoMoreData(true);
                    }
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setNoMoreData(true);
                }
            }
            if (videoAdapter != null) {
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
            }
        }
        // This runs even after a null response, so a failed first load shows the empty state.
        if (dynamics.size() == 0) {
            stateView2.showEmpty(View.GONE);
        } else {
            stateView2.showContent();
        }
    }

    @Override
    public void finishRefresh() {
        // The TypeToken keeps the generic element type so the cache can rebuild a List of
        // GameCategoryResponse under "cache_game_menu". A cache with items is shown as the menu;
        // otherwise the "lm_menu" preference is set to an empty string.
        Type type = new TypeToken<List<GameCategoryResponse>>() {
        }.getType();
        List<GameCategoryResponse> gamesCache = (List<GameCategoryResponse>) CacheManager.getInstance(MyApplication.appContext).get("cache_game_menu", type);
        if (gamesCache != null && gamesCache.size() != 0) {
            showGameCategories(gamesCache);
        } else {
            Prefs.putString("lm_menu", "");
        }
    }

    @Override
    public void finishLoadMore() {
        // Shows the retry view on the base class stateView. Retry rebuilds the banner URL from
        // current preferences, then reloads feed page 0 and the game menu.
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                //初始化Banner
                String bannerUrl2 = buildBannerUrl("homeview/");
                Map<String, String> map = new HashMap();
                map.put("User-Agent", AppUtils.getUserAgent());
                bannerWebView.loadUrl(bannerUrl2, map);
                //重试加载列表和游戏分类
                ((GameCategoryPresenter) presenter).loadDynamicBySex(0, sexFilter);
                ((GameCategoryPresenter) presenter).loadGameMenu();
            }
        });
    }

    @Override
    public void showGameCategories(List<GameCategoryResponse> gameListResponse) {
        // A null or empty result leaves any earlier menu adapter in place. A non-empty one gets a
        // new adapter, and the scroll bar is attached again each time.
        if (gameListResponse != null && gameListResponse.size() > 0) {
            HomeMenuAdapter gameCategoryAdapter = new HomeMenuAdapter(getContext(), gameListResponse);
            menuRecycler.setAdapter(gameCategoryAdapter);
            scrollBar.attachToRecyclerView(menuRecycler);
            gameCategoryAdapter.setOnItemClickListener(new HomeMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GameCategoryResponse category, int position) {
                    Intent intent = new Intent(getContext(), ClassifyDetailActivity.class);
                    // The category travels as an extra, so GameCategoryResponse has to be
                    // Serializable or Parcelable for this putExtra call to compile.
                    intent.putExtra("game", category);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showError(String msg) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The message "300" is taken as the end of data and only stops load-more; any other text
        // is shown to the user as a toast.
        if (msg.equals("300")) {//到底了
            refreshLayout.setNoMoreData(true);
        } else {
            ToastUtil.showToast(getContext(), msg);
        }
    }

    @Override
    public void showDynamicComment(DynamicBeanResponse.DynamicBean dynamic, String type, int position) {
        // The like count is stored as a string and parsed here, so a value that is not a number
        // throws NumberFormatException. For example, "12" with "like" becomes "13" and islike
        // becomes "1". A type other than "like" or "unlike" changes nothing but still refreshes
        // the row.
        int islike = Integer.parseInt(dynamic.getLikes());
        if (type.equals("unlike")) {
            dynamic.setIslike("0");
            islike -= 1;
            dynamic.setLikes("" + islike);
        } else if (type.equals("like")) {
            dynamic.setIslike("1");
            islike += 1;
            dynamic.setLikes("" + islike);
        }
        if (videoAdapter != null) {
            // The position comes from the click before the request, so it is checked against the
            // current item count in case a reload shrank the list meanwhile.
            if (position < videoAdapter.getItemCount()) {
                videoAdapter.notifyItemChanged(position);
            }
        }
    }

    public void scrollToTop() {
        // Public so the host activity can send the feed back to its first item.
        videoRecycler.smoothScrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_person_match:
                Intent intent1 = new Intent(getContext(), FindPersonMatchActivity.class);
                getContext().startActivity(intent1);
                break;
            case R.id.ll_apply_god:
                // Unbound accounts are first sent to bind a phone. After that, "master" equal to
                // "0" opens the base-info form and any other value opens the skill page.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(getContext());
                } else if (Prefs.getString("master").equals("0")) {
                    Intent intent3 = new Intent(getContext(), GodBaseInfoActivity.class);
                    startActivity(intent3);
                } else {
                    Intent intent4 = new Intent(getContext(), MySkillActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.ll_fast_match:
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(getContext());
                } else {
                    Intent intent2 = new Intent(getContext(), FastMatchActivity.class);
                    getContext().startActivity(intent2);
                }
                break;
            case R.id.ll_rank:
                Intent intent = new Intent(getContext(), RankingActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.ll_sift:
                // Collapses the app bar without animation, then waits 500 ms before message 100
                // opens the popup, giving the collapse time to settle before the popup is anchored
                // under siftLayout.
                appBarLayout.setExpanded(false, false);
                handler.sendEmptyMessageDelayed(100, 500);
                break;
        }
    }

    private void toggleSortPopup() {
        // Toggles the popup: an open one is dismissed, otherwise a new popup is inflated and built
        // each time.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View popupView = layoutInflater.inflate(R.layout.popwindow_home_sex_sort, null);
            sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            RadioGroup radioGroup = popupView.findViewById(R.id.rg_sex_sort);
            RadioButton sexAllRadioButton = popupView.findViewById(R.id.rb_sex_all);
            RadioButton boyRadioButton = popupView.findViewById(R.id.rb_boy);
            RadioButton girlRadioButton = popupView.findViewById(R.id.rb_girl);
            // The matching button is checked before the change listener is attached, so this
            // preset does not start a reload.
            if (sexFilter.equals("3")) {
                sexAllRadioButton.setChecked(true);
            } else if (sexFilter.equals("2")) {
                boyRadioButton.setChecked(true);
            } else if (sexFilter.equals("1")) {
                girlRadioButton.setChecked(true);
            }

            // Selecting "all" sets "3", boy sets "2" and girl sets "1". Every choice reloads from
            // page 0 and closes the popup.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_sex_all:
                            siftBoyImage.setVisibility(View.VISIBLE);
                            siftGirlImage.setVisibility(View.VISIBLE);
                            sexFilter = "3";
                            break;
                        case R.id.rb_boy:
                            siftBoyImage.setVisibility(View.VISIBLE);
                            siftGirlImage.setVisibility(View.GONE);
                            sexFilter = "2";
                            break;
                        case R.id.rb_girl:
                            siftBoyImage.setVisibility(View.GONE);
                            siftGirlImage.setVisibility(View.VISIBLE);
                            sexFilter = "1";
                            break;
                    }
                    ((GameCategoryPresenter) presenter).loadDynamicBySex(0, sexFilter);
                    // Dismissing also fires the dismiss listener below, which hides the cover
                    // view.
                    sortPopup.dismiss();
                }
            });

            //设置背景色
            coverView.setVisibility(View.VISIBLE);
            // The dim cover stays up only while the popup is open and is hidden on every
            // dismissal, whether by selection, outside touch or toggle.
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    coverView.setVisibility(View.GONE);
                }
            });

            //设置外部可触摸
            sortPopup.setOutsideTouchable(true);
            //设置背景,不然点击外部或PopWindow本身无法消失
            sortPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
            // Shown directly below siftLayout, whose position is taken after the app bar has
            // collapsed.
            sortPopup.showAsDropDown(siftLayout);
        }
    }

}
