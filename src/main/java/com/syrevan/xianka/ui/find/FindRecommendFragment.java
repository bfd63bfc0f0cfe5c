/*
 * Shows a discovery tab: a header with a web banner and three entry buttons, a sort popup, and a
 * paged recommendation list filled by a presenter. initView finds the views, sets up the banner
 * WebView, and attaches pull-to-refresh and load-more, both of which call loadRecommend with the
 * current sortKey. The presenter answers through showRecommend on success, showFollowResult with a
 * result string where "300" means no more data, or refresh, which shows a retry state that reruns
 * initData. pageIndex and items are shared by these callbacks: page 0 replaces the list and later
 * pages append to it. Tapping the sort bar collapses the app bar and opens the popup half a second
 * later through a Handler.
 */
package com.syrevan.xianka.ui.find;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.a_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.find.adapter.FindRecommendAdapter;
import com.syrevan.xianka.ui.find.presenter.FindRecommendPresenter;
import com.syrevan.xianka.ui.find.view.RecommendView;
import com.syrevan.xianka.ui.home.FastMatchActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.RoundWebView;
import com.syrevan.xianka.wdiget.StateView.StateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   :发现tab
 */
public class FindRecommendFragment extends BaseFragment implements View.OnClickListener,RecommendView {

    private SmartRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    private RoundWebView banner;
    private TextView tvWish;
    private TextView tvPersonMatch;
    private TextView tvFastMatch;
    private RelativeLayout llSift;
    private TextView tvSift;
    private RecyclerView recycler;
    /**
     * Dimming view that is shown while the sort popup is open and hidden again by the popup's
     * dismiss listener.
     */
    private View cover;
    /**
     * Index of the last page the presenter delivered. Load-more asks for pageIndex+1, or for
     * pageIndex itself while nothing has loaded, so a failed request is retried for the same page
     * next time.
     */
    private int pageIndex;
    /**
     * Last popup created; tapping the sort bar while it is showing dismisses it instead of opening
     * a second one.
     */
    private PopupWindow popWindow;
    /**
     * Backing list handed to the adapter once; it is changed in place and the adapter notified, so
     * replacing the reference would leave the adapter on the old list.
     */
    private List<FindRecommendResponse.ListBean> items;
    private FindRecommendAdapter adapter;
    /**
     * Starts empty, so no radio button is preselected and requests carry an empty sort until the
     * user picks one.
     */
    private String sortKey="";//全部=all  人气=hits  好评=praise  包上分=toppoint

    @Override
    protected Presenter createPresenter() {
        // Returns newPresenter(), which is protected and can be overridden; the casts to
        // FindRecommendPresenter elsewhere require that type.
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_recommend;
    }

    @Override
    protected void initView() {

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        appBar = rootView.findViewById(R.id.appbar);
        tvWish = rootView.findViewById(R.id.tv_wish);
        tvPersonMatch = rootView.findViewById(R.id.tv_person_match);
        tvFastMatch = rootView.findViewById(R.id.tv_fast_match);
        banner = rootView.findViewById(R.id.banner);
        llSift = rootView.findViewById(R.id.ll_sift);
        tvSift = rootView.findViewById(R.id.tv_sift);
        recycler = rootView.findViewById(R.id.recycler);
        cover = rootView.findViewById(R.id.cover);

        // Runs only after banner has been looked up, because it configures that view and starts
        // its load.
        initBanner();
        tvWish.setOnClickListener(this);
        tvPersonMatch.setOnClickListener(this);
        tvFastMatch.setOnClickListener(this);
        llSift.setOnClickListener(this);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(lm);
        items = new ArrayList<>();
        adapter = new FindRecommendAdapter(items,getContext());
        recycler.setAdapter(adapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            // Example: with items empty and pageIndex 0, load-more asks for page 0 again; after
            // page 2 has loaded it asks for page 3.
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {//上拉加载更多
                ((FindRecommendPresenter) presenter).loadRecommend(items.isEmpty() ? pageIndex : pageIndex+1,sortKey);
            }

            // Refresh always restarts at page 0; showRecommend clears items when a page-0 result
            // arrives.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {//下拉刷新
                ((FindRecommendPresenter) presenter).loadRecommend(0,sortKey);
            }
        });

    }

    /**
     * 初始化广告条 webview
     */
    private void initBanner(){

        //使用软件绘制层
        banner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings settings = banner.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");//设置编码

        banner.setWebChromeClient(new WebChromeClient());
        banner.setWebViewClient(new WebViewClient());

        // The URL carries the stored token and an encrypted sid built from prefs, so it reflects
        // the login state at the time initView runs.
        String url = buildBannerUrl("discview/");
        Map<String,String> headers = new HashMap<>();
        headers.put("User-Agent", AppUtils.getUserAgent());
        //不记录带 token 的查询参数
        LogUtil.log("find url:"+url.substring(0, url.indexOf('?')));
        banner.loadUrl(url,headers);

        // Set after loadUrl; this client intercepts every navigation from the banner page and
        // returns true, so the WebView itself never follows a link.
        banner.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.log("find banner url: "+url);
                // Links with this scheme are routed by the first keyword found, checked in this
                // order, so a URL containing both tiaozhan and fuli takes the first branch; one
                // matching none of the four does nothing. Any other URL is handed to
                // AppUtils.openLink.
                if(url.startsWith("youzu://gameform")){
                    if(url.contains("tiaozhan"))
                        a_2.b(getActivity(),true);
                    else if(url.contains("fuli"))
                        a_2.a(getActivity(),true);
                    else if(url.contains("choujiang"))
                        a_2.c(getActivity(),false);
                    else if(url.contains("gengduo"))
                        a_2.a(getActivity());
                } else
                    AppUtils.openLink(getContext(),url,"");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On a main-frame load error the banner is blanked rather than left showing the error page.
                if (request.isForMainFrame())
                    view.loadUrl("about:blank");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final int statusCode = errorResponse.getStatusCode();
                    // Only 404 and 500 on the main frame blank the banner; other statuses and
                    // subresource errors leave the page as loaded.
                    if (request.isForMainFrame() && (404 == statusCode || 500 == statusCode))
                        view.loadUrl("about:blank");
                }
            }
        });

    }

    /**
     * Joins six fields with '#': userid, login phone, "Android", version name, channel and app
     * name. For example "u1#p1#Android#d1#c1#n1" has five separators. Any field containing '#'
     * would shift the later fields.
     */
    private String buildBannerUrl(String url){

        StringBuilder param = new StringBuilder();
        String userId = Prefs.getString("userid");
        String phone = Prefs.getString("login_phone");
        String versionName = AppUtils.getVersionName(getContext());
        String app = "Android";

        param.append(userId).append("#").append(phone).append("#")
                .append(app).append("#")
                .append(versionName).append("#")
                .append(MyApplication.channelId).append("#")
                .append(MyApplication.appName);

        // The joined fields are encrypted with the stored token as key into a hex string used as
        // sid; the same token is also sent as its own query parameter.
        String sign = CryptoUtils.aesEncryptHex(param.toString(),Prefs.getString("token"));

        // The host pref overrides RetrofitClient.baseUrl and url is appended as a path, so
        // "discview/" yields host + "discview/?token=…&sid=…"; initBanner's log cuts the string at
        // this '?'.
        url = Prefs.getString("host", RetrofitClient.baseUrl)+url+"?token="
                +Prefs.getString("token")+"&sid="+sign;

        return url;
    }

    protected FindRecommendPresenter newPresenter(){
        return new FindRecommendPresenter();
    }

    @Override
    protected void initData() {
        // Restarts at page 0 with the current sortKey; the retry button set in refresh() also
        // calls this.
        pageIndex = 0;
        ((FindRecommendPresenter) presenter).loadRecommend(pageIndex,sortKey);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tv_wish://许愿井
                // Wish and fast match both open the phone binding screen while isbind is "0";
                // person match opens without that check.
                if(Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(getContext());
                }else {
                    //许愿井
                    Intent intent = new Intent(getContext(), FindLetterActivity.class);
                    getContext().startActivity(intent);
                }
                break;

            case R.id.tv_person_match://匹配
                Intent intent = new Intent(getContext(), FindPersonMatchActivity.class);
                getContext().startActivity(intent);
                break;

            case R.id.tv_fast_match://快速匹配
                if(Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(getContext());
                }else {
                    Intent intent1 = new Intent(getContext(), FastMatchActivity.class);
                    getContext().startActivity(intent1);
                }
                break;

            case R.id.ll_sift://筛选
                // Collapses the app bar without animation, then waits 500 ms through the handler
                // before showing the popup anchored under llSift.
                appBar.setExpanded(false,false);
                handler.sendEmptyMessageDelayed(500,500);
                break;
        }

    }

    /**
     * Acts only on what == 500, the message posted by the sort bar tap.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 500){
                showSortPopup();
            }
        }
    };

    /**
     * 展示筛选列表
     */
    private void showSortPopup(){

        // Second tap closes the open popup; its dismiss listener then hides cover.
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.popwindow_find_home_sort,null);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , true);

        RadioGroup rgSort = view.findViewById(R.id.rg_sort);
        RadioButton rbHaoping = view.findViewById(R.id.rb_haopin);
        RadioButton rbRenqi = view.findViewById(R.id.rb_renqi);
        RadioButton rbShangfen = view.findViewById(R.id.rb_shangfen);
        RadioButton rbQuanbu = view.findViewById(R.id.rb_all);

        // Preselects the button matching sortKey; an empty key leaves all unchecked. This runs
        // before the change listener is attached, so it triggers no reload.
        if(sortKey.equals("praise")){
            rbHaoping.setChecked(true);
        }else if(sortKey.equals("hits")){
            rbRenqi.setChecked(true);
        }else if(sortKey.equals("toppoint")){
            rbShangfen.setChecked(true);
        }else if(sortKey.equals("all")){
            rbQuanbu.setChecked(true);
        }

        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each option sets the key and the sort bar label, then the list is reloaded from
                // page 0 with the new key and the popup closed.
                switch (checkedId){

                    case R.id.rb_haopin:
                        sortKey = "praise";
                        tvSift.setText("好评大咖");
                        break;
                    case R.id.rb_renqi:
                        sortKey = "hits";
                        tvSift.setText("人气大咖");
                        break;
                    case R.id.rb_shangfen:
                        sortKey = "toppoint";
                        tvSift.setText("包上分");
                        break;

                    case R.id.rb_all:
                        sortKey = "all";
                        tvSift.setText("全部");
                        break;
                }

                ((FindRecommendPresenter) presenter).loadRecommend(0,sortKey);
                popWindow.dismiss();
            }
        });

        // Shown before the popup appears; the dismiss listener hides it on every dismissal,
        // including outside taps and the toggle above.
        cover.setVisibility(View.VISIBLE);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cover.setVisibility(View.GONE);
            }
        });
        // Outside touches dismiss the popup, which also hides cover through the dismiss listener.
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));

        popWindow.showAsDropDown(llSift);

    }

    @Override
    public void showRecommend(int pageIndex, FindRecommendResponse response) {
        // Both spinners are stopped whichever gesture started the request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        stateView.showContent();
        // A null response or list sets no-more-data and leaves pageIndex unchanged, so the next
        // load-more targets the same page as before.
        if(response != null && response.getList() != null){

            this.pageIndex = pageIndex;

            // Page 0 replaces the list and re-enables load-more that an earlier end may have
            // disabled.
            if(pageIndex == 0){
                items.clear();
                refreshLayout.setNoMoreData(false);
            }

            List<FindRecommendResponse.ListBean> list = response.getList();
            items.addAll(list);
            adapter.notifyDataSetChanged();
            // Assumes 10 items per page. Example: total 25 — after page 1, 20 < 25 keeps loading;
            // after page 2, 30 ≥ 25 ends it.
            if(response.getTotal() <= (pageIndex + 1) * 10){
                refreshLayout.setNoMoreData(true);
            }

        }else{
            if(refreshLayout != null){
                refreshLayout.setNoMoreData(true);
            }
        }
    }

    @Override
    public void refresh() {

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // Shows the retry state; its button reruns initData, which reloads page 0.
        stateView.showRetry();
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {

            @Override
            public void onRetryClick() {
                initData();
            }
        });
    }

    @Override
    public void showFollowResult(String result, int pageIndex) {

        // pageIndex moves only for page 0 or "300"; another error on a later page keeps the old
        // value, so the next load-more asks for the same failed page again.
        if(pageIndex == 0 || result.equals("300")){
            this.pageIndex = pageIndex;
        }

        // Page 0 clears the list and tells the adapter.
        if(pageIndex == 0){
            items.clear();
            adapter.notifyDataSetChanged();
        }

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        // "300" ends paging; any other result text is shown to the user as a toast.
        if(result.equals("300")){//没有更多数据了
            refreshLayout.setNoMoreData(true);
        }else{//提示错误信息
            ToastUtil.showToast(getContext(),result);
        }
    }

}
