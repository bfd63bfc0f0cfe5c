/*
 * Lists a user's follow entries in a RecyclerView, one inflated row per FollowBean. The adapter
 * keeps its own copy of the beans, which the constructor fills and updateData replaces wholesale.
 * RecyclerView drives it through onCreateViewHolder and onBindViewHolder, which forward to
 * createItemViewHolder and bindItem. Each bind fills the avatar, nickname, tags, gender/age badge,
 * verification mark and zodiac icon. It also wires two clicks: the row opens a RongIM private chat
 * unless the entry is the signed-in user, and the avatar opens PersonActivity for that user.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.syrevan.xianka.bean.response.FollowListResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Private copy of the rows; the constructor and updateData copy into it, so later changes to
     * the caller's list are not seen until updateData is called again.
     */
    private List<FollowListResponse.FollowBean> followList = new ArrayList<>();
    /**
     * Glide options built once in the constructor and shared by every row; the default avatar
     * drawable is shown while loading and when the load fails.
     */
    private RequestOptions requestOptions;

    public FollowAdapter(Context context, List<FollowListResponse.FollowBean> list) {
        this.context = context;
        this.followList.addAll(list);
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    /**
     * Caches the row's child views so binding does not search the view tree on every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private CircleImageView avatar;
        private TextView nicknameText;
        private TextView genderText;
        private ImageView authIcon;
        private ImageView constellationIcon;
        private TextView signText;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_content);
            avatar = itemView.findViewById(R.id.iv_header);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            genderText = itemView.findViewById(R.id.tv_gender);
            authIcon = itemView.findViewById(R.id.iv_auth);
            constellationIcon = itemView.findViewById(R.id.iv_constellation);
            signText = itemView.findViewById(R.id.tv_sign);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindItem((ViewHolder)holder, position);
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView while leaving the attaching to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        FollowListResponse.FollowBean follow = followList.get(position);
        if(follow != null){
            // Listeners are reset on every bind because holders are recycled; setting them here
            // replaces the previous item's listener, so a click always acts on the bean now shown.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the entry's user id with the id stored in Prefs under "userid"; on
                    // a match it shows a toast and stops, so users cannot open a chat with
                    // themselves. getUserid() must not be null here or the click throws.
                    if(follow.getUserid().equals(Prefs.getString("userid"))){
                        ToastUtil.showToast(context,"不能咨询自己哟~");
                        return;
                    }
                    // The chat target id is the user id with the fixed prefix "youzu" in front,
                    // e.g. user 123 becomes "youzu123"; the nickname is passed as the conversation
                    // title.
                    RongIM.getInstance().startPrivateChat(context,"youzu"+follow.getUserid(),follow.getNickname());
                }
            });

            Glide.with(context).load(follow.getIcon()).apply(requestOptions).into(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonActivity.start(context, follow.getUserid());
                }
            });
            // Tags arrive comma separated and are shown space separated, e.g. "music,travel"
            // becomes "music travel"; getTag() must not be null.
            holder.signText.setText(follow.getTag().replace(",", " "));
            holder.nicknameText.setText(follow.getNickname());
            // Sex "2" selects the blue male badge, and any other value, including an unexpected
            // one, falls to the pink female badge; getSex() must not be null.
            if(follow.getSex().equals("2")){
                holder.genderText.setBackgroundResource(R.drawable.bg_gender_man);
                holder.genderText.setTextColor(context.getResources().getColor(R.color.blue));
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are first set to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.genderText.setCompoundDrawables(drawable, null, null, null);
                holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
            }
            else {
                holder.genderText.setBackgroundResource(R.drawable.bg_gender_woman);
                holder.genderText.setTextColor(context.getResources().getColor(R.color.pink));
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_girl2);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.genderText.setCompoundDrawables(drawable, null, null, null);
                holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
            }
            // The badge text is the age string; the icon set above sits to its left with a 3 dp
            // gap.
            holder.genderText.setText(follow.getAge());
            // Only "1" shows the verification icon, and anything else hides it with GONE so the
            // row closes the gap. Both branches are needed because a recycled holder may still
            // show the previous row's state.
            if(follow.getIsauth().equals("1")){
                holder.authIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.authIcon.setVisibility(View.GONE);
            }
            String constell = follow.getConstell();
            // An empty zodiac, as judged by AppUtils, hides the icon; otherwise AppUtils maps the
            // zodiac string to a drawable resource.
            if(AppUtils.isEmptyString(constell)){
                holder.constellationIcon.setVisibility(View.GONE);
            }
            else {
                holder.constellationIcon.setVisibility(View.VISIBLE);
                holder.constellationIcon.setImageResource(AppUtils.getConstellationIcon(constell));
            }

        }
    }

    @Override
    public int getItemCount() {
        return followList.size();
    }

    /**
     * Clears and refills the private copy, then notifyDataSetChanged redraws every row; passing an
     * empty list empties the view.
     */
    public void updateData(List<FollowListResponse.FollowBean> list) {
        followList.clear();
        followList.addAll(list);
        notifyDataSetChanged();
    }

}
