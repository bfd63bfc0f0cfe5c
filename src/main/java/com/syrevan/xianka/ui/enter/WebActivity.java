/*
 * Shows a titled in-app web page. start() packs the URL and title into the intent, initView reads
 * them back, bindViews configures the WebView with JavaScript and zoom, and loadPage decides how
 * to load the URL. When the URL is on the app's own host and a token is stored, the token and an
 * AES-encrypted sid are appended to it; every other URL loads unchanged, and all loads carry a
 * custom User-Agent header. Once the page has loaded, every link it navigates to is handed to
 * AppUtils.openLink instead of loading here, and main-frame failures replace the page with
 * about:blank.
 */
package com.syrevan.xianka.ui.enter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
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
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;

    private String targetUrl;
    private String title;

    /**
     * The URL travels under the extra key "tagerUrl", so initView must read the same key.
     */
    public static void start(Context context, String targetUrl, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("tagerUrl", targetUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Both extras may be null when the activity is started without start(); loadPage checks
        // only the URL.
        targetUrl = getIntent().getStringExtra("tagerUrl");
        title = getIntent().getStringExtra("title");
        LogUtil.log("tagerUrl:" + targetUrl);
        LogUtil.log("title:" + title);
        bindViews();
        loadPage();
    }

    private void loadPage() {
        titleView.setText("" + title);
        // With an empty URL nothing loads and no clients are installed, so only the title is
        // shown.
        if (!AppUtils.isEmptyString(targetUrl)) {
            String version = AppUtils.getVersionName(this);
            // sign joins the user id, login phone, platform, version name, channel id and app name
            // with "#", giving a shape like "u#p#Android#v#c#a". It is then AES-encrypted to hex
            // with the stored token as the key to form sid.
            String sign = Prefs.getString("userid") + "#" + Prefs.getString("login_phone") + "#Android#" + version + "#" + MyApplication.channelId + "#" + MyApplication.appName;
            String sid = CryptoUtils.aesEncryptHex(sign, Prefs.getString("token"));
            // URLs that start with "youzu" or already contain "token" load as given, so no second
            // token parameter is appended.
            if (targetUrl.startsWith("youzu") || targetUrl.contains("token")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("User-Agent", AppUtils.getUserAgent());
                webView.loadUrl(targetUrl, extraHeaders);
            } else {
                // the token and sid go to the app's own host only
                if (AppUtils.isEmptyString(Prefs.getString("token")) || !AppUtils.isAppHost(targetUrl)) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", AppUtils.getUserAgent());
                    webView.loadUrl(targetUrl, extraHeaders);
                } else {
                    // 构建最终URL
                    String url = targetUrl + (targetUrl.contains("?") ? "&" : "?") + "token=" + Prefs.getString("token") + "&sid=" + sid;

                    // 创建请求头Map，添加User-Agent
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", AppUtils.getUserAgent());

                    // 发起WebView加载请求，附带请求头
                    webView.loadUrl(url, extraHeaders);
                }
            }
            // Returning true from shouldOverrideUrlLoading keeps every followed link out of this
            // WebView, so openLink alone decides where it opens.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 链接统一交给 openLink 处理，不在当前页面加载
                    AppUtils.openLink(WebActivity.this, url, "");
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError( view, request, error);
                    // Only a failure of the main document replaces the page with about:blank,
                    // while sub-resource failures such as images or scripts are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !request.isForMainFrame()) {
                        return;
                    }
                    view.loadUrl("about:blank");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    int statusCode = 0;
                    // Before M nothing is done. From M on, only a 404 or 500 on the main frame
                    // blanks the page, and other statuses or sub-resource responses leave it
                    // unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusCode = errorResponse.getStatusCode();
                        if ((404 == statusCode || 500 == statusCode) && request.isForMainFrame()) {
                            view.loadUrl("about:blank");
                        }
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar hides once loading reaches 100 and otherwise shows the current
                    // value.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                    } else {
                        progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                        progressBar.setProgress(newProgress);//设置进度值
                    }
                }
            });
        }
    }

    /**
     * Must run before loadPage, which uses webView, titleView and progressBar.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webview);
        webView.requestFocus();
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected Presenter createPresenter() {
        // Returns no presenter because this screen makes no network calls of its own.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

}
