/*
 * Lists other users' skill offers as cards, each showing an avatar, game name, level, rating and
 * order count, price, city and an online badge. onBindViewHolder fills one card from the list
 * entry and wires two taps. A tap on the card opens a RongIM private chat with the offering user,
 * and a tap on the avatar opens that user's profile page. The current user id is read from Prefs
 * once, in the constructor, and compared on each card tap, so users cannot start an order chat
 * with themselves.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.ClassifySkillResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

public class ClassifySkillAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ClassifySkillResponse.SkillBean> skills;
    private RequestOptions requestOptions;
    private String currentUserId;

    public ClassifySkillAdapter(Context context, List<ClassifySkillResponse.SkillBean> skills) {
        this.context = context;
        this.skills = skills;
        // Avatars get 10-pixel rounded corners and are loaded at 200 by 200 pixels; the
        // placeholder and error image are set on the same options object.
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10)).override(200, 200);
        requestOptions.placeholder(R.drawable.user_default);
        requestOptions.error(R.drawable.user_default);
        // Read only once, so if the stored user id changes while this adapter exists, card taps
        // still compare against the old value.
        currentUserId = Prefs.getString("userid");
    }

    @NonNull
    @Override
    public SkillViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_classify_skill, viewGroup, false);
        return new SkillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SkillViewHolder holder=(SkillViewHolder)viewHolder;
        final ClassifySkillResponse.SkillBean skill=skills.get(i);
        // A null entry is skipped, so its holder keeps the content and click listeners from its
        // previous binding.
        if (skill==null) return;
        Glide.with(context).load(skill.getUsericon()).apply(requestOptions).into(holder.headerView);
        holder.titleView.setText(skill.getGamename());
        holder.levelView.setText(skill.getSkilllevel());
        // Rating and order count share one text line, each after its own Chinese label.
        holder.scoreView.setText("评分："+skill.getUserpraise()+" 接单量："+skill.getUserorder());
        holder.priceView.setText(skill.getGameprice());
        holder.locationView.setText(skill.getUsercity());
        // The badge is visible only when the flag equals the string "0"; any other value hides it.
        // Because equals is called on the flag itself, a null flag would throw here.
        if (skill.getIsonline().equals("0")){
            holder.onlineView.setVisibility(View.VISIBLE);
        }else {
            holder.onlineView.setVisibility(View.GONE);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User ids are compared as strings; tapping one's own card shows a toast saying
                // you cannot order from yourself, and no chat is opened.
                if (!skill.getUserid().equals(currentUserId)){
                    // The chat target id is the offering user's id with a fixed text prefix in
                    // front of it.
                    RongIM.getInstance().startPrivateChat(context,"youzu"+skill.getUserid(),"");
                }else {
                    ToastUtil.showToast(context,"不能给自己下单");
                }
            }
        });
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatar taps open the profile on every card, the user's own included.
                PersonActivity.start(context,skill.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    class SkillViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private ImageView headerView;
        private ImageView onlineView;
        private LinearLayout contentLayout;
        private TextView titleView;
        private TextView levelView;
        private TextView scoreView;
        private TextView priceView;
        private TextView statusView;
        private TextView locationView;

        public SkillViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            headerView = itemView.findViewById(R.id.iv_header);
            onlineView = itemView.findViewById(R.id.iv_online);
            contentLayout = itemView.findViewById(R.id.ll_content);
            titleView = itemView.findViewById(R.id.tv_title);
            levelView = itemView.findViewById(R.id.tv_level);
            scoreView = itemView.findViewById(R.id.tv_score);
            priceView = itemView.findViewById(R.id.tv_price);
            statusView = itemView.findViewById(R.id.tv_status);
            locationView = itemView.findViewById(R.id.tv_location);
        }
    }
}
