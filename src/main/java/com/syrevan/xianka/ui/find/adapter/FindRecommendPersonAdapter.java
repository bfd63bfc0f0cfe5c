/*
 * Shows a list of image sources as skill icons, one row per string, each loaded through Glide into
 * the row's icon view. The context used for loading is captured from the parent in
 * onCreateViewHolder. Binding therefore relies on RecyclerView creating a holder before it binds
 * one, which RecyclerView does.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 另外一种推荐适配器
 */

public class FindRecommendPersonAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty, and the row count is exactly its size.
     */
    private List<String> skills = new ArrayList<>();
    /**
     * Default options with no placeholder, error image or transformation.
     */
    private RequestOptions requestOptions = new RequestOptions();

    @NonNull
    @Override
    public PersonSkillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The context is taken here because the class declares no constructor to receive one.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_skill, parent, false);
        PersonSkillViewHolder holder = new PersonSkillViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((PersonSkillViewHolder) holder, position);
    }

    public void populateItem(@NonNull PersonSkillViewHolder holder, int position) {
        String skill = skills.get(position);
        // Glide replaces any earlier request into the same view, so a recycled row does not end up
        // with a stale icon once this load runs.
        Glide.with(context).load(skill).apply(requestOptions).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    class PersonSkillViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private ImageView icon;
        private TextView titleView;
        private TextView levelView;
        private TextView scoreView;
        private TextView priceView;
        private TextView hireView;
        private View bottomLine;

        /**
         * Finds each row view once per holder, so binding does not search the view tree again.
         */
        public PersonSkillViewHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rl_item);
            icon = itemView.findViewById(R.id.iv_header);
            titleView = itemView.findViewById(R.id.tv_title);
            levelView = itemView.findViewById(R.id.tv_level);
            scoreView = itemView.findViewById(R.id.tv_score);
            priceView = itemView.findViewById(R.id.tv_price);
            hireView = itemView.findViewById(R.id.tv_hire);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
}
