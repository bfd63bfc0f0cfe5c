/*
 * Opens from an intent carrying a tab id and a recent-row flag. It sets up a four-column grid,
 * then triggers auto-login and a game-data load. When the load succeeds, it filters the games to
 * the tab's ids and requests a list ad. The tab lookup and the game data both come from
 * GameManager's static state, so this screen shows whatever the latest load stored.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.feedad.ExpressFeedAdManager;
import com.cmcm.cmgame.feedad.FeedAdListManager;
import com.cmcm.cmgame.gamedata.AdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.view.CmGameRecentPlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game center: one page of the SDK server's games (challenge, welfare, lottery; all games when
 * the page is empty), the recent-play row on top when asked for, and a game-list ad below.
 */
public class GameCenterActivity extends Activity {
    /**
     * Intent extra keys: start writes them, and onCreate and showGames read them back.
     */
    private static final String EXTRA_TAB = "tab";
    private static final String EXTRA_SHOW_RECENT = "show_recent";

    private TextView titleView;
    private GameListAdapter adapter;
    private ViewGroup adContainer;

    public static void start(Activity activity, String tab, boolean showRecentPlay) {
        Intent intent = new Intent(activity, GameCenterActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        intent.putExtra(EXTRA_SHOW_RECENT, showRecentPlay);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_activity_game_center);
        titleView = findViewById(R.id.cmgame_sdk_title);
        adContainer = findViewById(R.id.cmgame_sdk_list_ad_container);
        // The recent-play row is added only when the flag was set; a missing extra counts as
        // false.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_RECENT, false)) {
            ((LinearLayout) findViewById(R.id.cmgame_sdk_header)).addView(new CmGameRecentPlayView(this));
        }
        RecyclerView list = findViewById(R.id.cmgame_sdk_game_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        // This label is sent with every click report as the place where the game was tapped.
        adapter = new GameListAdapter(getString(R.string.cmgame_sdk_game_center));
        list.setAdapter(adapter);

        AccountManager.getInstance().autoLogin();
        GameManager.loadGameData(new GameManager.LoadCallback() {
            @Override
            public void onLoaded(boolean ok) {
                // Nothing is shown after a failed load or once the screen has begun closing, and
                // the grid then stays empty.
                if (ok && !isFinishing()) {
                    showGames();
                }
            }
        });
    }

    private void showGames() {
        String tabId = getIntent().getStringExtra(EXTRA_TAB);
        // Treats a game list that is not yet loaded as empty rather than null.
        List<GameInfo> all = GameManager.getGameInfoList() != null ? GameManager.getGameInfoList() : Collections.<GameInfo>emptyList();
        List<GameInfo> games = new ArrayList<>();
        CmGameClassifyTabsInfo.Tab tab = findTab(tabId);
        // An empty id, or an id not found among the tabs, falls back to all games under the
        // all-games title. For example, "fuli" with no matching tab shows every game.
        if (tab == null) {
            titleView.setText(R.string.cmgame_sdk_all_games);
            games.addAll(all);
        } else {
            titleView.setText(tab.getName());
            for (GameInfo game : all) {
                // Keeps the order of the full list; a tab with null game ids yields an empty page.
                if (tab.getGameIds() != null && tab.getGameIds().contains(game.getGameId())) {
                    games.add(game);
                }
            }
        }
        adapter.setGames(games);
        showListAd();
    }

    private CmGameClassifyTabsInfo.Tab findTab(String tabId) {
        CmGameClassifyTabsInfo tabs = GameManager.getTabsInfo();
        // Returns null when the id is empty or the tabs were not loaded.
        if (TextUtils.isEmpty(tabId) || tabs == null || tabs.getTabs() == null) {
            return null;
        }
        for (CmGameClassifyTabsInfo.Tab tab : tabs.getTabs()) {
            if (tabId.equals(tab.getId())) {
                return tab;
            }
        }
        return null;
    }

    /** A template feed ad when the app has that slot, else a plain feed ad; none leaves the space hidden. */
    private void showListAd() {
        // The template slot id decides which ad manager is used, and both are asked for index 0.
        // The container becomes visible only through onAdReady, so it stays hidden when no ad
        // arrives.
        if (!TextUtils.isEmpty(AdConfig.getGameListExpressFeedId())) {
            ExpressFeedAdManager.getInstance().showAd(0, new ExpressFeedAdManager.ExpressAdListener() {
                @Override
                public void onAdReady(TTNativeExpressAd ad) {
                    showAdView(ad.getExpressAdView());
                }
            });
        } else {
            FeedAdListManager.getInstance().showAd(0, new FeedAdListManager.FeedAdListener() {
                @Override
                public void onAdReady(TTFeedAd ad) {
                    TextView title = new TextView(GameCenterActivity.this);
                    title.setText(ad.getTitle());
                    showAdView(title);
                    // The title is registered both as the click view and as the creative view, so
                    // taps on it count as ad interactions.
                    ad.registerViewForInteraction(adContainer, Collections.<View>singletonList(title),
                            Collections.<View>singletonList(title), null);
                }
            });
        }
    }

    private void showAdView(View adView) {
        // Clears any earlier ad first, so repeated loads do not stack views.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Both managers are released regardless of which one was used.
        FeedAdListManager.getInstance().destroyAd();
        ExpressFeedAdManager.getInstance().destroyAd();
        super.onDestroy();
    }
}
