/*
 * Lists users from FooterResponse as rows with avatar, VIP badge, nickname, tags, gender/age
 * badge, verification mark and a formatted time. The adapter copies the beans into vipList in the
 * constructor and replaces them in updateData. RecyclerView creates rows through
 * createItemViewHolder and fills them through bindItem. Tapping a row opens a RongIM private chat
 * with that user, which is refused when the id is missing or belongs to the signed-in user;
 * tapping the avatar opens PersonActivity.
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
import com.syrevan.xianka.bean.response.FooterResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class FooterVipAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Private copy of the rows; changes to the caller's list only show after updateData.
     */
    private List<FooterResponse.ListBean> vipList = new ArrayList<>();
    /**
     * Built once and reused for every avatar load; the default avatar covers both loading and
     * failed loads.
     */
    private RequestOptions requestOptions;

    public FooterVipAdapter(Context context, List<FooterResponse.ListBean> list) {
        this.context = context;
        this.vipList.addAll(list);
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private CircleImageView avatar;
        private ImageView vipIcon;
        private TextView nicknameText;
        private TextView genderText;
        private ImageView authIcon;
        private TextView signText;
        private TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_content);
            avatar = itemView.findViewById(R.id.iv_header);
            vipIcon = itemView.findViewById(R.id.iv_vip);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            genderText = itemView.findViewById(R.id.tv_gender);
            authIcon = itemView.findViewById(R.id.iv_auth);
            signText = itemView.findViewById(R.id.tv_sign);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory and always returns
        // ViewHolder.
        bindItem((ViewHolder)holder, position);
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_vip, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        FooterResponse.ListBean item = vipList.get(position);
        if(item != null){
            // Set on every bind so that a recycled holder's click always refers to the item
            // currently bound.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user id ends the click silently, before the equals call below could
                    // throw.
                    if(item.getUserid() == null){

                        return;
                    }
                    // On a match with the id saved in Prefs under "userid", it shows a toast and
                    // stops, so a user cannot chat with themselves.
                    if(item.getUserid().equals(Prefs.getString("userid"))){
                        ToastUtil.showToast(context,"不能咨询自己哟~");
                        return;
                    }
                    // The target id is "youzu" followed by the user id, e.g. 42 becomes "youzu42";
                    // the nickname is the conversation title.
                    RongIM.getInstance().startPrivateChat(context,"youzu"+item.getUserid(),item.getNickname());
                }
            });

            Glide.with(context).load(item.getIcon()).apply(requestOptions).into(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonActivity.start(context, item.getUserid());
                }
            });
            // Comma separated tags are displayed with spaces; getTag() must not be null.
            holder.signText.setText(item.getTag().replace(",", " "));
            holder.nicknameText.setText(item.getNickname());
            // Only "2" picks the blue male style, and every other sex value gets the pink female
            // style; getSex() must not be null.
            if(item.getSex().equals("2")){
                holder.genderText.setBackgroundResource(R.drawable.bg_gender_man);
                holder.genderText.setTextColor(context.getResources().getColor(R.color.blue));
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);
                // Compound drawables need explicit bounds to be drawn, so the drawable's minimum
                // size is used.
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
            holder.genderText.setText(item.getAge());
            // AppUtils decides the VIP badge state from the item's isvip value.
            AppUtils.setVipIcon(holder.vipIcon, item.getIsvip());
            // "1" shows the verified icon and anything else hides it; both branches run so
            // recycled rows do not keep old state. getIsauth() must not be null.
            if(item.getIsauth().equals("1")){
                holder.authIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.authIcon.setVisibility(View.GONE);
            }
            // DateUtil turns the item's date string into milliseconds, and AppUtils turns those
            // into the text shown in the time field.
            String timeStr = AppUtils.formatPostTime(DateUtil.parseToMillis(item.getDate()));
            holder.timeText.setText(timeStr);

        }
    }

    @Override
    public int getItemCount() {
        return vipList.size();
    }

    /**
     * Replaces all rows and redraws the whole list; an empty list clears it.
     */
    public void updateData(List<FooterResponse.ListBean> list) {
        vipList.clear();
        vipList.addAll(list);
        notifyDataSetChanged();
    }

}
