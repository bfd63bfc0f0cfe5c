/*
 * Fills the nested game list shown inside each recommendation card. Every row shows one skill's
 * game name and a one-line summary of its level, area and roles. The parent card passes in the
 * user's sex code, which picks pink colours and a pink name background when it is "1" and blue
 * ones for any other value.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.util.AppUtils;

import java.util.List;

/**
 * 推荐页面的游戏列表的适配器
 */

public class FindGameInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FindRecommendResponse.ListBean.SkillinfoBean> skills;
    private String userSex;

    /**
     * The skill list is used by reference; the recommendation adapter hands in a fresh copy for
     * each card.
     */
    public FindGameInfoAdapter(List<FindRecommendResponse.ListBean.SkillinfoBean> skills, Context context, String userSex) {
        this.skills = skills;
        this.context = context;
        this.userSex = userSex;
    }

    @NonNull
    @Override
    public GameInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_info, parent, false);
        GameInfoViewHolder holder = new GameInfoViewHolder(view);
        return holder;    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((GameInfoViewHolder) holder, position);
    }

    public void populateItem(@NonNull GameInfoViewHolder holder, int position){

        FindRecommendResponse.ListBean.SkillinfoBean skillinfoBean = skills.get(position);
        // Both branches set the same three properties, so a recycled row never keeps the other
        // colour scheme.
        if(userSex.equals("1")){
            holder.gameName.setTextColor(context.getResources().getColor(R.color.pink));
            holder.gameName.setBackgroundResource(R.drawable.bg_pink_rect);
            holder.gameInfo.setTextColor(context.getResources().getColor(R.color.pink));
        }else {
            holder.gameName.setTextColor(context.getResources().getColor(R.color.blue));
            holder.gameName.setBackgroundResource(R.drawable.bg_blue_rect);
            holder.gameInfo.setTextColor(context.getResources().getColor(R.color.blue));
        }
        holder.gameName.setText(skillinfoBean.getGamename());
        // Each non-empty part is appended in order: level and area are each followed by a space,
        // and every '#' in the roles becomes a space. Level Gold, area East and roles a#b give
        // "Gold East a b".
        StringBuffer info = new StringBuffer();
        String level = skillinfoBean.getGamelevel();
        if(!AppUtils.isEmptyString(level)){
            info.append(level);
            info.append(" ");
        }
        String area = skillinfoBean.getGamearea();
        if(!AppUtils.isEmptyString(area)){
            info.append(area);
            info.append(" ");
        }
        String role = skillinfoBean.getGameoodrole();
        if(!AppUtils.isEmptyString(role)){
            info.append(role.replace("#", " "));
        }
        holder.gameInfo.setText(info.toString());

    }

    @Override
    public int getItemCount() {
        // One row per skill with no repetition; an empty list shows nothing.
        return skills.size();
    }

    class GameInfoViewHolder extends RecyclerView.ViewHolder{
        private TextView gameName;
        private TextView gameInfo;
        public GameInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            gameName = itemView.findViewById(R.id.tv_game_name);
            gameInfo = itemView.findViewById(R.id.tv_game_info);
        }
    }
}
