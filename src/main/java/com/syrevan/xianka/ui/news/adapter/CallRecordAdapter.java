/*
 * Binds a list of call records to RecyclerView rows. Each row shows the caller's circular avatar
 * loaded through Glide, the name, an age badge styled by gender, the call duration or a
 * not-connected label, and the start time. The adapter keeps the list it was given and reads it on
 * every bind, so whoever changes that list must call the adapter's notify methods. Tapping the
 * avatar opens the person's profile. Tapping the row opens a private RongIM chat with the user id
 * prefixed by "youzu", unless the id is missing or belongs to the signed-in user.
 */
package com.syrevan.xianka.ui.news.adapter;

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
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.db.entity.CallRecord;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.CallRecordViewHolder> {
    private Context context;
    private List<CallRecord> records;
    /**
     * Glide request options are built once in the constructor and applied to every avatar load.
     */
    private RequestOptions options;

    public CallRecordAdapter(Context context, List<CallRecord> records){
        this.context = context;
        this.records = records;
        // Avatars are loaded at 100x100 and circle-cropped. The same circular default image is
        // used both as the loading placeholder and for failed loads.
        options = new RequestOptions()
                .override(100,100);
        options.placeholder(R.drawable.user_default_circle);
        options.error(R.drawable.user_default_circle);
        options.circleCrop();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @NonNull
    @Override
    public CallRecordViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        CallRecordViewHolder viewHolder;
        // The row is inflated with attachToRoot false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_call_record, viewGroup, false);
        viewHolder = new CallRecordViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CallRecordViewHolder viewHolder, int i) {
        // The record is captured as final so the click listeners created below keep the record
        // bound at this position.
        final CallRecord record = records.get(i);
        Glide.with(context).load(record.header).apply(options).into(viewHolder.avatarView);
        viewHolder.nameView.setText(record.username);
        // activeTime is read as seconds. A value of 0 means the call never connected. Any other
        // value is multiplied by 1000 before formatting, so 90 becomes 90000 ms.
        if(record.activeTime == 0L){
            viewHolder.timeView.setText("未接通");
        }else{
            viewHolder.timeView.setText("通话时长  " + DateUtil.formatMillisSpan(Long.valueOf(record.activeTime * 1000L)));
        }
        // startTime is passed to formatTimestamp unscaled, unlike activeTime above.
        viewHolder.startTimeView.setText(DateUtil.formatTimestamp(Long.valueOf(record.startTime)));
        // A sex code of "2" selects the man badge, blue text and boy icon. Every other value gets
        // the woman badge, pink text and girl icon.
        if(record.sex.equals("2")){
            viewHolder.genderView.setBackgroundResource(R.drawable.bg_gender_man);
            viewHolder.genderView.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable= context.getResources().getDrawable(R.drawable.icon_boy2);
            // setCompoundDrawables draws the drawable with the bounds it already has, so the
            // bounds are set to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.genderView.setCompoundDrawables(drawable, null, null, null);
            viewHolder.genderView.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
        }else{
            viewHolder.genderView.setBackgroundResource(R.drawable.bg_gender_woman);
            viewHolder.genderView.setTextColor(context.getResources().getColor(R.color.pink));
            Drawable drawable= context.getResources().getDrawable(R.drawable.icon_girl2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.genderView.setCompoundDrawables(drawable, null, null, null);
            viewHolder.genderView.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
        }
        // The badge text is the age, shown beside the gender icon.
        viewHolder.genderView.setText(record.age);
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A record without a user id ignores the tap.
                if(record.userid == null){
                    return;
                }
                PersonActivity.start(context, record.userid);
            }
        });
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(record.userid == null){
                    return;
                }
                // The id is compared with the signed-in user's id stored in Prefs. Tapping your
                // own record only shows a toast and starts no chat.
                if(record.userid.equals(Prefs.getString("userid"))){
                    ToastUtil.showToast(context, "不能给自己下单");
                    return;
                }
                // RongIM target ids carry the "youzu" prefix, and the record's username is passed
                // as the chat title.
                RongIM.getInstance().startPrivateChat(context, "youzu" + record.userid, record.username);
            }
        });
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that binding does not
     * search the layout again.
     */
    class CallRecordViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView genderView;
        private TextView timeView;
        private TextView startTimeView;
        public CallRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            avatarView = itemView.findViewById(R.id.iv_header);
            nameView = itemView.findViewById(R.id.tv_name);
            genderView = itemView.findViewById(R.id.tv_gender);
            timeView = itemView.findViewById(R.id.tv_time);
            startTimeView = itemView.findViewById(R.id.tv_start_time);
        }
    }
}
