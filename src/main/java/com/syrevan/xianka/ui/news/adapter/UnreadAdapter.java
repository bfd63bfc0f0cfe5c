package com.syrevan.xianka.ui.news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.xianka.R;
import com.syrevan.xianka.wdiget.CircleImageView;
import com.syrevan.xianka.wdiget.DragPointView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own copy of the users, so later changes to the caller's list have no effect until
 * setUsers is called.
 */
public class UnreadAdapter extends RecyclerView.Adapter<UnreadAdapter.ViewHolder> {
    private List<UserInfo> users = new ArrayList<>();

    public UnreadAdapter(List<UserInfo> users){
        this.users.addAll(users);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ViewHolder viewHolder;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_unread, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        final UserInfo info = users.get(i);
        if(info != null) {
            // Entries may be null and are then skipped. A non-null entry must have a portrait URI.
            ImageLoader.getInstance().displayImage(info.getPortraitUri().toString(), viewHolder.avatar);
            // The unread count is fetched again on every bind and written into the holder captured
            // here. On error the badge keeps whatever text it already had.
            RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, info.getUserId(), new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    setCount((Integer)o);
                }

                public void setCount(Integer count){
                    viewHolder.badge.setText("" + count);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private DragPointView badge;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_msg);
            badge = itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setUsers(List<UserInfo> users){
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
}
