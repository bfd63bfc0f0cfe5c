/*
 * Hosts the server's invite page in a WebView and connects the page's share buttons to native
 * sharing. initView first binds and configures the views. It then builds the page URL from the
 * stored host, the login token and a session string encrypted through CryptoUtils with the token,
 * and loads it with a custom User-Agent. It also installs clients that drive the progress bar,
 * keep the WebView on that one URL and blank the page when the main frame fails. Page script calls
 * AndroidJs.share, which builds a UMWeb into shareMedia and sends it to one platform through
 * Umeng's ShareAction, or hands the raw fields to a ShareDialog.
 */
package com.syrevan.xianka.ui.enter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.Dialog.ShareDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.log.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请好友
 */
public class InviteActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Holds the media from the latest share call. It survives between bridge calls, so a call
     * without a share URL reuses the earlier media, or leaves it null if none was built.
     */
    private UMWeb shareMedia;
    private ShareDialog shareDialog;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initView() {
        // Must run first: the loading and client setup below use the webView and progressBar
        // fields that initViews assigns.
        initViews();
        // The final URL has the form {host}invite/?token={token}&sid={sid}. The sid joins user id,
        // login phone, the literal Android, version name, channel id and app name with '#', in
        // that order, before encryption.
        String path = "invite/";
        // sid 加密字符串拼接
        String sid = CryptoUtils.aesEncryptHex(Prefs.getString("userid") + "#" +
                Prefs.getString("login_phone") + "#Android#" + AppUtils.getVersionName(this) + "#" +
                MyApplication.channelId + "#" + MyApplication.appName, Prefs.getString("token"));
        // The host comes from the "host" preference and falls back to RetrofitClient.baseUrl when
        // none is stored. The path is appended directly, with no separator added.
        String url = Prefs.getString("host", RetrofitClient.baseUrl) + path + "?token=" + Prefs.getString("token") + "&sid=" + sid;
        // http请求的头信息
        Map<String, String> header = new HashMap<>();
        // Extra headers passed to loadUrl go only with this initial request, not with the page's
        // later sub-requests.
        header.put("User-Agent",AppUtils.getUserAgent());
        // 加载网页
        webView.loadUrl(url,header);
        // 加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only on exactly 100; every other value shows it and mirrors the
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // 对网页的操作
        webView.setWebViewClient(new WebViewClient() {
            // 重写url的true，表示返回的true不再由系统处理。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Every navigation the page attempts passes through here. Any URL different from
                // the initial one is handed to AppUtils.openLink for the app to handle.
                LogUtil.log("url: " + target);
                // 页面加载时url不为规定的首页则需要跳转
                if (!target.equals(url)) {
                    AppUtils.openLink(InviteActivity.this, target, "");
                }
                // Returning true for every URL, including the initial one, means the WebView
                // itself never follows a link and stays on the invite page.
                return true;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures are handled: the page is replaced with about:blank so
                // the WebView's error page is not shown. Failing sub-resources are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int statusCode = errorResponse.getStatusCode();
                    // Only 404 and 500 on the main frame blank the page; other HTTP error codes
                    // leave the returned page visible.
                    if (request.isForMainFrame() && (404 == statusCode || 500 == statusCode)) {
                        view.loadUrl("about:blank");
                    }
                }
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webview);

        // 关于WebView的配置
        webView.requestFocus();//获取焦点
        // Both scroll bars are enabled so that pages wider or taller than the screen can be
        // scrolled.
        webView.setHorizontalScrollBarEnabled(true);//水平滚动条
        webView.setVerticalScrollBarEnabled(true); //垂直滚动条
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to run at all and to reach the AndroidJs bridge
        // registered below.
        webSettings.setJavaScriptEnabled(true);//启用JS

        webSettings.setBuiltInZoomControls(true);//显示放大缩小按钮
        webSettings.setSupportZoom(true);//触摸放大缩小
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        //设置JS接口类，供JS调用,参数1是实例化的接口类，参数2是接口类自定义的名称，该名称用来与js代码映射，在JS里通过该名称调用类
        webView.addJavascriptInterface(new AndroidJs(), "AndroidJs");

        // The back arrow closes the activity outright rather than stepping back through WebView
        // history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 与js交互的类
    @SuppressLint("JavascriptInterface")
    public class AndroidJs {

        /**
         * @param type 分享平台 weixin 微信;qq QQ;weibo 新浪微博;more 更多
         */
        @JavascriptInterface
        public void share(String type, String sharetitle, String sharepic, String sharecontent, String shareurl) {
            // Called by page script with the target platform and the share fields. The fields are
            // copied into a ShareResponse, which serves both the UMWeb built below and the "more"
            // dialog.
            LogUtil.log("share type: " + type);
            LogUtil.log("share shareurl: " + shareurl);
            final ShareResponse shareResponse = new ShareResponse();
            shareResponse.setSharetitle(sharetitle);
            shareResponse.setSharepic(sharepic);
            shareResponse.setSharecontent(sharecontent);
            shareResponse.setShareurl(shareurl);

            // 网址分享
            if(shareurl != null && !AppUtils.isEmptyString(shareResponse.getShareurl())){
                shareMedia = new UMWeb(shareResponse.getShareurl());
                if(!AppUtils.isEmptyString(shareResponse.getSharetitle())){
                    shareMedia.setTitle(shareResponse.getSharetitle());//分享的标题
                }
                if(!AppUtils.isEmptyString(shareResponse.getSharepic())){
                    // The thumbnail is built from the picture string as given, with the activity
                    // as context.
                    shareMedia.setThumb( new UMImage(InviteActivity.this, shareResponse.getSharepic()));
                }
                if(!AppUtils.isEmptyString(shareResponse.getSharecontent())){
                    shareMedia.setDescription(shareResponse.getSharecontent());//分享描述
                }
            }
            // Values other than the four listed fall to default and do nothing.
            switch (type) {
                case "weixin":
                    // Each platform case first checks that the matching client app is installed
                    // and shows a toast if it is not. If the app is installed but no media was
                    // ever built, nothing happens and no message is shown.
                    boolean isinstall = AppUtils.isPackageInstalled(InviteActivity.this, "com.tencent.mm");
                    if (isinstall){
                        if (shareMedia != null) {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(shareMedia)
                                    .share();
                        }
                    }else{
                        ToastUtil.showToast(InviteActivity.this,"您还没有安装微信");
                    }
                    break;

                case "weibo":
                    boolean isinstall1 = AppUtils.isPackageInstalled(InviteActivity.this, "com.sina.weibo");
                    if (isinstall1){
                        if (shareMedia != null) {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(SHARE_MEDIA.SINA)
                                    .withMedia(shareMedia)
                                    .share();
                        }
                    }else{
                        ToastUtil.showToast(InviteActivity.this,"您还没有安装新浪微博");
                    }
                    break;

                case "qq":
                    boolean isinstall2 = AppUtils.isPackageInstalled(InviteActivity.this, "com.tencent.mobileqq");
                    if (isinstall2){

                        if (shareMedia != null) {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(SHARE_MEDIA.QQ)
                                    .withMedia(shareMedia)
                                    .share();
                        }

                    }else{
                        ToastUtil.showToast(InviteActivity.this,"您还没有安装QQ");
                    }
                    break;
                case "more":
                    // A new dialog replaces the field on every "more" call. It receives the raw
                    // ShareResponse instead of shareMedia and performs no install check here.
                    shareDialog = new ShareDialog(InviteActivity.this, 1f, Gravity.BOTTOM);
                    shareDialog.init();
                    shareDialog.setShareData(shareResponse);
                    shareDialog.show();
                    break;

                default:
                    break;
            }
        }
    }




}
