/*
 * Shows up to five recently played games as a single grid row and hides itself when there are
 * none. Construction inflates the layout, wires the grid and runs a first refresh. While the view
 * is attached, a local broadcast with action "cmgamesdk_notifychange" schedules another refresh
 * 500 ms later. Each refresh pulls the list from GameManager, trims or pads it to maxItems and
 * hands a copy to the inner adapter. Tapping a cell reports the click and launches that game,
 * while the more button opens RecentPlayActivity.
 */
package com.cmcm.cmgame.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.activity.RecentPlayActivity;
import com.cmcm.cmgame.ad.helper.GameLaunchHelper;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.UserActionReporter;
import com.cmcm.cmgame.tracker.PageTracker;
import com.cmcm.cmgame.utils.GridSpacingItemDecoration;
import com.cmcm.cmgame.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CmGameRecentPlayView extends RelativeLayout {
    private Context context;

    private RecyclerView recyclerView;
    private RecentPlayAdapter adapter;
    private View moreButton;

    /**
     * Three things must agree and all come from this value: the grid span count, the spacing
     * decoration's column count and the trim/pad length in refreshData.
     */
    private int maxItems = 5;

    /**
     * Refreshes on a 500 ms delay through postDelayed, so the reload runs later on the view's
     * message queue rather than inside onReceive.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //接收到刷新信号，更新数据
                    refreshData();
                }
            }, 500);
        }
    };

    public CmGameRecentPlayView(Context context) {
        this(context, null);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: initViews must bind the views and the adapter before refreshData uses the
     * adapter and toggles visibility.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_item_last_play, this, true);
        initViews();
        refreshData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so only an attached
        // view reacts to the change broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("cmgamesdk_notifychange"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
        moreButton = findViewById(R.id.cmgame_sdk_recent_play_more_btn);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserActionReporter().reportClick(13);
                Intent intentReportWelcome = new Intent(context, RecentPlayActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity, and Android rejects an activity start from a non-Activity context
                // without it.
                intentReportWelcome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentReportWelcome);
            }
        });

        adapter = new RecentPlayAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), maxItems);
        // Spacing of 7 dp converted to pixels, with the column count equal to the span so the gaps
        // line up across all maxItems cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) ScreenUtils.dp2px(context, 7.0F), maxItems));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void refreshData() {
        List<GameInfo> gameInfos = GameManager.getRecentPlayGames();
        // A null or empty list hides the whole view (GONE) instead of showing a row of blank
        // cells.
        if (gameInfos != null && gameInfos.size() != 0) {
            setVisibility(View.VISIBLE);
            ArrayList<GameInfo> games = new ArrayList<>();

            // With maxItems 5, eight games keep the first five, and three games become those three
            // plus two empty GameInfo cells, so the row is always full.
            if (gameInfos != null && gameInfos.size() > 0) {
                if (gameInfos.size() > maxItems) { // 只显示前 maxItems 个数据
                    games.addAll(gameInfos.subList(0, maxItems));
                } else {
                    games.addAll(gameInfos);
                    // 补满数量
                    for (int i = gameInfos.size(); i < maxItems; i++) {
                        games.add(new GameInfo());
                    }
                }

                // Tracks the page with the id of the first entry of the unpadded list.
                PageTracker.track("favorite_page", gameInfos.get(0).getGameId());
            } else {
                for (int i = 0; i < maxItems; i++) {
                    games.add(new GameInfo());
                }
            }

            adapter.updateGames(games);
        } else {
            setVisibility(View.GONE);
        }
    }

    // Game holder
    private class GameViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView icon;
        TextView nameText;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.game_icon_img);
            nameText = itemView.findViewById(R.id.game_name_tv);
        }
    }

    // adapter
    private class RecentPlayAdapter extends RecyclerView.Adapter {
        private ArrayList<GameInfo> games = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list don't reach
         * the grid, then redraws everything.
         */
        public void updateGames(ArrayList<GameInfo> games) {
            this.games.clear();
            this.games.addAll(games);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_last_play_game, null);
            return new GameViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GameInfo gameInfo = games.get(position);

            GameViewHolder gameHolder = (GameViewHolder) holder;
            // The placeholder alternates by position parity: cells 0, 2 and 4 use
            // cmgame_sdk_game_default, and cells 1 and 3 use cmgame_sdk_game_default_2.
            ImageLoader.loadWithPlaceholder(gameHolder.icon.getContext(), gameInfo.getIconUrlSquare(), gameHolder.icon, position % 2 == 0 ? R.drawable.cmgame_sdk_game_default : R.drawable.cmgame_sdk_game_default_2);

            // An empty name clears the text view.
            if (!TextUtils.isEmpty(gameInfo.getName())) {
                gameHolder.nameText.setText(gameInfo.getName());
            } else {
                gameHolder.nameText.setText("");
            }

            // The listener captures this cell's GameInfo and is replaced on every bind, so a
            // recycled holder launches the game now bound to it.
            gameHolder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserActionReporter().reportGameClick(gameInfo.getName(), v.getContext().getString(R.string.cmgame_sdk_play_history));
                    GameLaunchHelper.startGame(v.getContext(), gameInfo, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }
    }
}
