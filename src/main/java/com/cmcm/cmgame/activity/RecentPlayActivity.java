/*
 * Shows the stored recent-play list in a four-column grid built in code, reading the list once
 * when the screen is created.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cmcm.cmgame.GameManager;
import com.cmcm.cmgame.R;

/**
 * All the games played last, the latest first.
 */
public class RecentPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cmgame_sdk_play_history);
        RecyclerView list = new RecyclerView(this);
        // Gives the code-built list the layout's list id, so the system has an id to use when
        // saving view state.
        list.setId(R.id.cmgame_sdk_game_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        GameListAdapter adapter = new GameListAdapter(getString(R.string.cmgame_sdk_play_history));
        // Read once here; games played later appear only after the screen is recreated.
        adapter.setGames(GameManager.getRecentPlayGames());
        list.setAdapter(adapter);
        setContentView(list);
    }
}
