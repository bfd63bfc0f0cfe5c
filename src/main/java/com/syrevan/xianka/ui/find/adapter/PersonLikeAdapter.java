/*
 * Lists people from PersonLikeResponse, one row per ListBean with a circular avatar, name, tags
 * and gender/age badge. Unlike the copying adapters, it keeps the caller's list itself and has no
 * update method. Changes the caller makes to that list therefore appear only when the caller
 * notifies this adapter. RecyclerView creates rows with createItemViewHolder and fills them with
 * bindItem. Each row opens PersonActivity from the avatar and a RongIM private chat from the row
 * body, refusing a chat with the signed-in user.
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
import com.syrevan.xianka.bean.response.PersonLikeResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

public class PersonLikeAdapter extends RecyclerView.Adapter {

    private Context context;
    private RequestOptions requestOptions;
    /**
     * The caller's own list object; this adapter never copies it.
     */
    private List<PersonLikeResponse.ListBean> likeList;

    public PersonLikeAdapter(Context context, List<PersonLikeResponse.ListBean> likeList) {
        this.context = context;
        this.likeList = likeList;
        // Avatars are requested at 100 by 100 pixels and cropped to a circle, with the circular
        // default image as both placeholder and error image.
        requestOptions = new RequestOptions().override(100, 100);
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    class PersonLikeViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout contentLayout;
        private ImageView avatar;
        private TextView nameText;
        private TextView genderText;
        private TextView signText;
        private TextView timeText;

        public PersonLikeViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.rl_item);
            avatar = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_name);
            genderText = itemView.findViewById(R.id.tv_gender);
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
        // The cast holds because createItemViewHolder is this adapter's only holder factory.
        bindItem((PersonLikeViewHolder)holder, position);
    }

    @NonNull
    public PersonLikeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_like, parent, false);
        PersonLikeViewHolder holder = new PersonLikeViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull PersonLikeViewHolder holder, int position) {
        // There is no null check, so a null bean at this position makes the calls below throw.
        PersonLikeResponse.ListBean item = likeList.get(position);
        Glide.with(context).load(item.getIcon()).apply(requestOptions).into(holder.avatar);
        holder.nameText.setText(item.getNickname());
        // Tags show with spaces instead of commas; getTag() must not be null.
        holder.signText.setText(item.getTag().replace(",", " "));
        // Sex "2" selects the blue male style and every other value the pink female one; getSex()
        // must not be null.
        if(item.getSex().equals("2")){
            holder.genderText.setBackgroundResource(R.drawable.bg_gender_man);
            holder.genderText.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);
            // Bounds must be set before setCompoundDrawables will draw the icon, so the drawable's
            // minimum size is used.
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

        // Click listeners are set again on every bind so that a recycled holder acts on the bean
        // now shown.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, item.getUserid());

            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a match with the Prefs "userid", it shows a toast and returns; getUserid()
                // must not be null.
                if(item.getUserid().equals(Prefs.getString("userid"))){
                    ToastUtil.showToast(context,"不能咨询自己哟~");
                    return;
                }
                // The target id is the user id with the "youzu" prefix, and the nickname is the
                // chat title.
                RongIM.getInstance().startPrivateChat(context,"youzu"+item.getUserid(),item.getNickname());
            }
        });
    }

    @Override
    public int getItemCount() {
        return likeList.size();
    }
}
