/*
 * Builds the recommended-player cards. Each row shows a rounded avatar, a starting price from the
 * first skill, nickname, order stats, tags, a nested vertical list of skills and a collapsible
 * intro. The nested list is rebuilt on every bind with a fresh layout manager and a
 * FindGameInfoAdapter over a copy of the skills, tinted by the user's sex code. Tapping the card
 * starts a RongIM private chat with that user, except when the user id matches the one stored
 * under "userid" in Prefs.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.ExpandTextView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐信息列表适配器
 */

public class FindRecommendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FindRecommendResponse.ListBean> recommends;
    private final RequestOptions requestOptions;

    /**
     * The list is kept by reference. Avatar options give 6 dp rounded corners on a 200 by 200
     * load, with a default image on error and while loading.
     */
    public FindRecommendAdapter(List<FindRecommendResponse.ListBean> recommends, Context context) {
        this.recommends = recommends;
        this.context = context;

        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(6)));
        requestOptions.override(200, 200);
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);

    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_recommend, parent, false);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((RecommendViewHolder) holder, position);
    }

    public void populateItem(@NonNull final RecommendViewHolder holder, int position) {
        final FindRecommendResponse.ListBean bean = recommends.get(position);
        // The list is untyped here, so elements are cast back to SkillinfoBean wherever they are
        // read.
        List skills = bean.getSkillinfo();
        final FindRecommendResponse.ListBean.UserinfoBean userinfo = bean.getUserinfo();
        Glide.with(context).load(userinfo.getUsericon()).apply(requestOptions).into(holder.avatar);

        // Only the first skill sets the price. A show price of "0", or no skills at all, leaves
        // the field blank; otherwise a price of "25" reads ￥25起.
        if (skills.size() > 0) {
            if(((FindRecommendResponse.ListBean.SkillinfoBean) skills.get(0)).getShowprice().equals("0")){
                holder.priceView.setText("");
            }else {
                holder.priceView.setText("￥" + ((FindRecommendResponse.ListBean.SkillinfoBean) skills.get(0)).getShowprice() + "起");
            }
        } else {
            holder.priceView.setText("");
        }
        holder.nameView.setText(userinfo.getNickname());

        // With 12 orders, praise 4.9 and 3 reviews, the line reads 接单:12  评分:4.9  评价:3条.
        StringBuffer score = new StringBuffer();
        score.append("接单:");
        score.append(userinfo.getOrdersum());
        score.append("  ");
        score.append("评分:");
        score.append(userinfo.getOrderpraise());
        score.append("  ");
        score.append("评价:");
        score.append(userinfo.getPraisecount());
        score.append("条");
        holder.scoreView.setText(score.toString());
        // Tags arrive as one '#'-separated string, so a#b shows as "a b".
        holder.tagView.setText(userinfo.getUsertag().replace("#", " "));

        // Each bind sets a new layout manager and adapter, so a recycled holder's nested list
        // shows only this user's skills.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.gameList.setLayoutManager(layoutManager);

        // The copy keeps the nested adapter from sharing the bean's own list.
        List<FindRecommendResponse.ListBean.SkillinfoBean> skillinfoBeans = new ArrayList<>();
        skillinfoBeans.addAll(skills);
        FindGameInfoAdapter adapter = new FindGameInfoAdapter(skillinfoBeans, context, userinfo.getUsersex());
        holder.gameList.setAdapter(adapter);

        // Line breaks become two spaces so the intro reads as one run of text. An empty result
        // hides the whole intro frame.
        String intro = userinfo.getUserintro().replace("\n", "  ");
        if (AppUtils.isEmptyString(intro)) {
            holder.introLayout.setVisibility(View.GONE);
        } else {
            holder.introLayout.setVisibility(View.VISIBLE);
        }
        holder.introText.setText(intro);


        // The arrow toggles the text between expanded and retracted and swaps its icon to match:
        // down when retracted, up when expanded.
        holder.expandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.introText.isExpand()) {
                    holder.introText.retract();
                    holder.expandArrow.setImageResource(R.drawable.expand_down);
                } else {
                    holder.introText.expand();
                    holder.expandArrow.setImageResource(R.drawable.expand_up);
                }
            }
        });


        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing against the stored user id stops a user from opening a chat with
                // themselves and shows a toast instead.
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己哟~");
                } else {
                    // The chat target id is the user id with the fixed prefix "youzu", and the
                    // nickname is passed as the chat title.
                    RongIM.getInstance().
                            startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(),
                                    bean.getUserinfo().getNickname());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView priceView;
        private TextView nameView;
        private TextView scoreView;
        private TextView tagView;
        private RecyclerView gameList;
        private FrameLayout introLayout;
        private ExpandTextView introText;
        private ImageView expandArrow;
        private RelativeLayout rootLayout;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_header);
            priceView = itemView.findViewById(R.id.tv_price);
            nameView = itemView.findViewById(R.id.tv_name);
            scoreView = itemView.findViewById(R.id.tv_score);
            tagView = itemView.findViewById(R.id.tv_tag);
            gameList = itemView.findViewById(R.id.recycler_game);
            introLayout = itemView.findViewById(R.id.fl_intro);
            introText = itemView.findViewById(R.id.expand_tv);
            expandArrow = itemView.findViewById(R.id.iv_arrow);
            rootLayout = itemView.findViewById(R.id.rl_item);


        }
    }
}
