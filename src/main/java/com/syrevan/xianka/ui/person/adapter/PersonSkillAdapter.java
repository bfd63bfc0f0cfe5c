/*
 * Builds the rows of a person's profile list in a RecyclerView: the person's skills, then a title
 * row and recommended users, or a score row when there are no skills. getItemViewType and
 * getItemCount together split the positions into four cases, depending on whether the skill list
 * and the recommendation list are empty. onCreateViewHolder inflates a layout for the view type,
 * and onBindViewHolder turns a position back into an index in skills or recommends. bindSkill and
 * bindRecommend then fill the views and set click listeners that open an RongIM private chat or
 * another profile. The recommendation list can be replaced later through setRecommendList.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * The view types are 0 score, 1 skill row, 2 title and 3 recommendation card. getItemViewType,
 * getItemCount and the index arithmetic in onBindViewHolder all describe the same position layout
 * and must be changed together.
 */
public class PersonSkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<SkillResponse> skills;
    /**
     * Stays null when the constructor receives null; every reader checks for null and for an empty
     * list, and treats both as "no recommendations".
     */
    private List<FindRecommendResponse.ListBean> recommends;
    private String userId;
    /**
     * Read from Prefs once, at construction; bindSkill compares it with userId to decide whether
     * the hire button is shown.
     */
    private String myUserId;

    private RequestOptions roundOptions;

    private RequestOptions circleOptions;

    public PersonSkillAdapter(Context context, List<SkillResponse> skills,
                              List<FindRecommendResponse.ListBean> recommends,String userId){
        this.context = context;
        this.skills = skills;
        this.userId = userId;
        // Used for recommendation avatars: 10 px rounded corners, a 300x300 target size, and the
        // default avatar while loading and on error.
        roundOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
        roundOptions.override(300,300);
        roundOptions.error(R.drawable.user_default);
        roundOptions.placeholder(R.drawable.user_default);

        // Used for the game icons in skill rows; it only sets the circular default image as
        // placeholder and error drawable.
        circleOptions = new RequestOptions();
        circleOptions.error(R.drawable.user_default_circle);
        circleOptions.placeholder(R.drawable.user_default_circle);
        if(recommends != null){
            this.recommends = recommends;
        }
        myUserId = Prefs.getString("userid");
    }

    /**
     * Returns null for any view type outside 0 to 3, but getItemViewType only ever returns those
     * four values.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_person_skill_score,parent,false);
            holder = new ScoreHolder(view);
        }else if(1 == viewType){
            View view = inflater.inflate(R.layout.item_person_skill,parent,false);
            holder = new SkillHolder(view);
        }else if(2 == viewType){
            View view = inflater.inflate(R.layout.item_person_skill_title,parent,false);
            holder = new TitleHolder(view);
        }else if(3 == viewType){
            View view = inflater.inflate(R.layout.item_person_skill_recommend,parent,false);
            holder = new RecommendHolder(view);
        }
        return holder;
    }

    /**
     * Score and title rows have nothing to bind; only skill and recommendation rows use the
     * position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder == null) return;
        if(holder instanceof ScoreHolder){

        }else if(holder instanceof SkillHolder){
            SkillResponse skillResponse = skills.get(position);
            bindSkill((SkillHolder) holder,skillResponse,position);
        }else if(holder instanceof RecommendHolder){
            // Turns the adapter position into an index in recommends by skipping the rows above.
            // With 3 skills, positions 0-2 are skills and 3 is the title, so position 4 gives
            // index 4-3-1 = 0. With no skills, the score and title rows take positions 0 and 1, so
            // position 2 gives index 0.
            int index = 0;
            if(skills.size()>0){
                index = position - skills.size() - 1;
            }else{
                index = position - 2;
            }

            RecommendHolder recommendHolder = (RecommendHolder) holder;
            // The cast needs the card's parent to be a FrameLayout. Each branch also zeroes the
            // margin on the other side, because a recycled holder may carry the margin from a card
            // in the other column.
            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) recommendHolder.itemLayout.getLayoutParams();
            if(index % 2 == 0){
                // 是0，则在左侧
                itemParams.leftMargin = DensityUtil.dpToPx(10.0F);
                itemParams.rightMargin = 0;
                recommendHolder.itemLayout.setLayoutParams(itemParams);
            }else{
                // 在右侧
                itemParams.rightMargin = DensityUtil.dpToPx(10.0F);
                itemParams.leftMargin = 0;
                recommendHolder.itemLayout.setLayoutParams(itemParams);
            }
            bindRecommend(recommendHolder,recommends.get(index));
        }
    }

    /**
     * 绑定推荐
     * @param holder
     * @param listBean
     */
    private void bindRecommend(RecommendHolder holder,FindRecommendResponse.ListBean listBean){
        // Shows one recommended user: the first skill's game name and price, the avatar, the score
        // line and the nickname. The avatar opens that user's profile, and the skill button starts
        // a private chat with them.
        FindRecommendResponse.ListBean.UserinfoBean userinfo = listBean.getUserinfo();
        List<FindRecommendResponse.ListBean.SkillinfoBean> skillinfo = listBean.getSkillinfo();
        // Only the first skill is shown; with an empty list the game name and price are cleared.
        if(skillinfo.size()>0){
            FindRecommendResponse.ListBean.SkillinfoBean skill = skillinfo.get(0);
            holder.gameName.setText(skill.getGamename());
            holder.price.setText(skill.getGameprice());
        }else{
            holder.gameName.setText("");
            holder.price.setText("");
        }

        Glide.with(context).load(userinfo.getUsericon()).apply(roundOptions).into(holder.avatar);
        holder.score.setText("评分："+userinfo.getOrderpraise()+"  接单量"+userinfo.getOrdersum());
        // Listeners are set again on every bind, so each captures the current listBean; a recycled
        // card never acts on a user it showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context,userinfo.getUserid());
            }
        });
        holder.nickname.setText(userinfo.getNickname());
        holder.skillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored user ID at click time, not from myUserId, and refuses to open a
                // chat with yourself.
                if(listBean.getUserinfo().getUserid().equals(Prefs.getString("userid"))){
                    ToastUtil.showToast(context,"不能咨询自己");
                    return;
                }
                // The chat target ID is the user ID with a fixed prefix. bindSkill's hire button
                // builds the same prefix, so the two must stay identical.
                RongIM.getInstance().startPrivateChat(context,"youzu"+listBean.getUserinfo().getUserid(),listBean.getUserinfo().getNickname());
            }
        });
    }

    /**
     * Fills one skill row of the profile owner and decides whether the hire button and the divider
     * are shown. position can index skills directly because skill rows always start at position 0.
     */
    private void bindSkill(SkillHolder holder, SkillResponse skillResponse,int position){
        Glide.with(context).load(skillResponse.getGameicon()).apply(circleOptions).into(holder.gameIcon);
        holder.title.setText(skillResponse.getGamename());
        holder.level.setText(skillResponse.getSkilllevel());

        // Builds the info line from area, roles and mode, each followed by a space. For example,
        // area "A", roles ["x","y"] and mode "1" give "A x y " followed by the assist label. A
        // missing part adds nothing, and a mode other than "1" or "2" adds no label.
        StringBuffer buffer = new StringBuffer();
        // 区域 擅长角色 技能模式
        String skillarea = skillResponse.getSkillarea();
        if(!AppUtils.isEmptyString(skillarea)){
            buffer.append(skillarea+" ");
        }
        List<String> skillgoodrole = skillResponse.getSkillgoodrole();
        if(skillgoodrole != null && skillgoodrole.size()>0){
            for(String role:skillgoodrole){
                buffer.append(role+" ");
            }
        }

        String skillmode = skillResponse.getSkillmode();

        if(!AppUtils.isEmptyString(skillmode)){
            if(skillmode.equals("2")){
                buffer.append("游戏上分 "); // 1、游戏辅助 2、游戏上分
            }else if(skillmode.equals("1")){
                buffer.append("游戏辅助 ");
            }
        }
        holder.info.setText(buffer.toString());

        // Hides the divider under the last skill row, so the row before the title or the end of
        // the list has no line.
        if(position == skills.size()-1){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Opens a private chat with the profile owner (userId) and an empty title.
        holder.hireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().startPrivateChat(context,"youzu"+userId,"");
            }
        });
        // Hides the hire button when the profile being viewed is the signed-in user's own.
        if(myUserId.equals(userId)){
            holder.hireButton.setVisibility(View.GONE);
        }else{
            holder.hireButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same four cases as getItemCount. With 2 skills and 3 recommendations, positions 0-1
     * are type 1, position 2 is type 2, and 3-5 are type 3. With no recommendations, every
     * position is a skill, or the only position is the score row.
     */
    @Override
    public int getItemViewType(int position) {
        if(recommends != null && recommends.size()>0){
            if(skills.size()>0){
                if(position < skills.size()){
                    return 1;  // 技能 + 标题头 + 推荐
                }else{
                    if(position == skills.size()){
                        return 2;
                    }
                }
                return 3;
            } else {
                if(position == 0){
                    return 0;
                }else if(position == 1){
                    return 2;
                }
                return 3;  // 推荐页
            }
        }else{
            if(skills.size()>0){
                return 1;
            }
            return 0;
        }


    }

    /**
     * Skills plus recommendations gives skills + 1 title + recommendations, e.g. 2 + 1 + 3 = 6.
     * Recommendations alone add a score row and a title, giving n + 2. Skills alone give
     * skills.size(). If both are empty, only the score row remains.
     */
    @Override
    public int getItemCount() {
        if(skills.size()>0){
            if(recommends != null && recommends.size()>0){
                return 1 + skills.size() +recommends.size();
            }
            return skills.size();// 只有技能
        }else{
            if(recommends != null && recommends.size()>0){
                return 2 + recommends.size();
            }
            return 1; // 只有评分
        }
    }

    /**
     * A null or empty list switches the layout back to the no-recommendation case. The whole list
     * is redrawn, because every recommendation position depends on the list sizes.
     */
    public void setRecommendList(List<FindRecommendResponse.ListBean> list){
        this.recommends = list;
        notifyDataSetChanged();
    }

    /**
     * Holds no view references; the score row is shown as inflated.
     */
    class ScoreHolder extends RecyclerView.ViewHolder{

        public ScoreHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class SkillHolder extends RecyclerView.ViewHolder{

        private RelativeLayout itemLayout;
        private ImageView gameIcon;
        private LinearLayout contentLayout;
        private TextView title;
        private TextView level;
        private TextView info;
        private TextView hireButton;
        private View bottomLine;

        public SkillHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            gameIcon = itemView.findViewById(R.id.iv_header);
            contentLayout = itemView.findViewById(R.id.ll_content);
            title = itemView.findViewById(R.id.tv_title);
            level = itemView.findViewById(R.id.tv_level);
            info = itemView.findViewById(R.id.tv_info);
            hireButton = itemView.findViewById(R.id.tv_hire);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }


    class TitleHolder extends RecyclerView.ViewHolder{
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }

    // 推荐界面展示的
    class RecommendHolder extends RecyclerView.ViewHolder{

        /**
         * itemLayout's layout params must be FrameLayout.LayoutParams, because onBindViewHolder
         * casts them to set the column margins.
         */
        private LinearLayout itemLayout;
        private ImageView avatar;
        private TextView nickname;
        private FrameLayout skillButton;
        private TextView gameName;
        private TextView price;
        private TextView score;

        public RecommendHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            avatar = itemView.findViewById(R.id.iv_header);
            nickname = itemView.findViewById(R.id.tv_name);
            skillButton = itemView.findViewById(R.id.fl_skill);
            gameName = itemView.findViewById(R.id.tv_skill);
            price = itemView.findViewById(R.id.tv_price);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
