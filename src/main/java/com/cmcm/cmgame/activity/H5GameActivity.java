/*
 * Launch records the game as recently played and opens this screen with the GameInfo in the
 * intent. onCreate loads the game URL in a JavaScript-enabled WebView and exposes GameJs. It also
 * preloads the SDK's ads, the host's IGameAd ads when one is present, and an exit feed ad. Each ad
 * request from the page tries the host ad first and falls back to GameAdManager when the host ad
 * is null or its show returns false. Back presses may be consumed by an interstitial or a one-time
 * exit ad, and onDestroy releases every ad object and the WebView.
 */
package com.cmcm.cmgame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.ad.IGameAd;
import com.cmcm.cmgame.ad.RewardAdCallback;
import com.cmcm.cmgame.ad.helper.GameAdManager;
import com.cmcm.cmgame.ad.helper.GameLaunchHelper;
import com.cmcm.cmgame.feedad.FeedAdController;
import com.cmcm.cmgame.gamedata.AdConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.popup.MorePopupWindow;
import com.cmcm.cmgame.report.GameReport;

/**
 * The game screen: the game's H5 page in a WebView with the JS bridge "GameJs" (BaseGameJs plus the
 * ad calls), the host app's ad network first and the SDK's Pangle ads as fallback, and the
 * refresh/feedback menu.
 */
public class H5GameActivity extends Activity {
    private static final String EXTRA_GAME = "game_info";

    private GameInfo gameInfo;
    private WebView webView;
    private GameAdManager adManager;
    private IGameAd gameAd;
    private FeedAdController exitAd;
    private ViewGroup exitAdContainer;
    private boolean exitAdShown;
    private boolean clearTTRewardFlag;

    public static void launch(Context context, GameInfo gameInfo, GameReport.GameLaunchListener listener) {
        Intent intent = new Intent(context, H5GameActivity.class);
        intent.putExtra(EXTRA_GAME, gameInfo);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The game is recorded when the launch is requested, before the screen exists, and this
        // also broadcasts the change.
        GameManager.addRecentPlay(gameInfo);
        if (listener != null) {
            listener.onGameLaunched(gameInfo);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_activity_h5_game);
        // Read back with getSerializableExtra, so GameInfo must be Serializable; the value is used
        // right away for the URL.
        gameInfo = (GameInfo) getIntent().getSerializableExtra(EXTRA_GAME);
        ViewGroup bannerContainer = findViewById(R.id.cmgame_sdk_banner_container);
        exitAdContainer = findViewById(R.id.cmgame_sdk_exit_ad_container);

        webView = findViewById(R.id.cmgame_sdk_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the bridge as window.GameJs, and only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new GameJs(), "GameJs");
        webView.loadUrl(gameInfo.getGameUrl());

        findViewById(R.id.cmgame_sdk_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MorePopupWindow popup = new MorePopupWindow(H5GameActivity.this);
                popup.setListener(new MorePopupWindow.MoreActionListener() {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }

                    @Override
                    public void onFeedback() {
                        Toast.makeText(H5GameActivity.this, R.string.cmgame_sdk_feedback_thanks, Toast.LENGTH_SHORT).show();
                    }
                });
                popup.showAsDropDown(v);
            }
        });

        AccountManager.getInstance().refreshToken();

        adManager = new GameAdManager(this, gameInfo, bannerContainer, (ViewGroup) findViewById(R.id.cmgame_sdk_interaction_container));
        adManager.loadRewardAd();
        adManager.loadBannerAd();
        // All three SDK ad kinds are preloaded here, so the page's later show calls can fall back
        // to them.
        adManager.loadAd();
        gameAd = GameManager.getGameAd();
        // Host ads are set up only when init was given an IGameAd.
        if (gameAd != null) {
            gameAd.initAd(this, gameInfo, bannerContainer, null);
            gameAd.loadRewardAd();
            gameAd.loadBannerAd();
            gameAd.loadInteractionAd();
        }
        exitAd = new FeedAdController(AdConfig.getGameEndFeedId());
        exitAd.loadAd();
    }

    public boolean isClearTTRewardFlag() {
        return clearTTRewardFlag;
    }

    public void setClearTTRewardFlag(boolean clearTTRewardFlag) {
        this.clearTTRewardFlag = clearTTRewardFlag;
    }

    /**
     * Only a finished video is passed on to the page; show, close, error and skip are ignored.
     */
    private final RewardAdCallback rewardCallback = new RewardAdCallback() {
        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClose() {
        }

        @Override
        public void onVideoEnd() {
            // Calls a global onRewardVideoEnd function that the game page must define.
            webView.loadUrl("javascript:onRewardVideoEnd()");
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onSkippedVideo() {
        }
    };

    /** A visible interstitial closes first; then the exit ad shows once, if there is one. */
    @Override
    public void onBackPressed() {
        if (adManager.hasInteractionAd()) {
            return;
        }
        // exitAdShown limits the exit ad to one appearance: a second back press, or a show that
        // fails, goes on to close the screen.
        if (!exitAdShown && exitAd.showAd(exitAdContainer, getString(R.string.cmgame_sdk_game_exit), gameInfo.getGameId())) {
            exitAdShown = true;
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stores whether a reward video screen was closed; the value can be read through
        // isClearTTRewardFlag.
        clearTTRewardFlag = GameLaunchHelper.closeRewardVideoActivity(getApplication());
        adManager.release();
        if (gameAd != null) {
            gameAd.destroyAd();
        }
        exitAd.dismissAd();
        webView.destroy();
        super.onDestroy();
    }

    /** The bridge the game's page calls: BaseGameJs's questions and the ad requests. */
    public class GameJs extends BaseGameJs {

        @JavascriptInterface
        public void showRewardAd() {
            // JavaScript interface calls arrive on a WebView background thread, so each show is
            // moved to the UI thread before it touches views or ad objects.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the host ad is absent or its show returns false, the SDK's own reward ad
                    // is shown with the same callback.
                    if (gameAd == null || !gameAd.showRewardAd(rewardCallback)) {
                        adManager.showRewardAd(rewardCallback);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showBannerAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameAd == null || !gameAd.showBannerAd()) {
                        adManager.showBannerAd();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showInteractionAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameAd == null || !gameAd.showInteractionAd()) {
                        // Falls back in the same way as the reward and banner calls.
                        adManager.showInteractionOrFullScreen();
                    }
                }
            });
        }
    }
}
