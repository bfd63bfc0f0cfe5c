/*
 * Keeps its own copy of the games and binds each one to a cell showing its icon and name. A tap
 * reports the click with the screen label given at construction, then launches the game through
 * GameLaunchHelper.
 */
package com.cmcm.cmgame.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad.helper.GameLaunchHelper;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.UserActionReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Games as icon and name; a tap starts the game.
 */
class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.Holder> {
    private final List<GameInfo> games = new ArrayList<>();
    private final String where;

    GameListAdapter(String where) {
        this.where = where;
    }

    /**
     * Copies the given list, so later changes to the caller's list are not shown until setGames is
     * called again.
     */
    void setGames(List<GameInfo> list) {
        games.clear();
        games.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_last_play_game, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final GameInfo gameInfo = games.get(position);
        // Shows the default game drawable as a placeholder while the square icon loads.
        ImageLoader.loadWithPlaceholder(holder.itemView.getContext(), gameInfo.getIconUrlSquare(), holder.icon, R.drawable.cmgame_sdk_game_default);
        holder.name.setText(gameInfo.getName());
        // The listener captures the game bound at this position, so a recycled cell gets its new
        // game's listener on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserActionReporter().reportGameClick(gameInfo.getName(), where);
                GameLaunchHelper.startGame(v.getContext(), gameInfo, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_icon_img);
            name = itemView.findViewById(R.id.game_name_tv);
        }
    }
}
