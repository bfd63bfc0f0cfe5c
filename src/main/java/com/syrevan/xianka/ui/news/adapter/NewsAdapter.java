/*
 * Customizes the RongIM conversation list: it inflates its own row layout and fills it from a
 * UIConversation. The other party's name and avatar come, in order of preference, from the last
 * message's sender info, the local user database, or the conversation's own title and icon. Target
 * ids of app users carry a "youzu" prefix, which is stripped to get the user id. Rows for the
 * signed-in user, or for targets without the prefix, use the conversation's title and icon
 * directly. newView stores a NewsViewHolder as the view tag and bindView reads it back, so the two
 * must stay in step.
 */
package com.syrevan.xianka.ui.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.db.entity.User;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.wdiget.CircleImageView;
import com.syrevan.xianka.wdiget.DragPointView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class NewsAdapter extends ConversationListAdapter {

    /**
     * Callback for a long-press on a row's avatar; this adapter ignores the boolean it returns.
     */
    public interface ItemLongClickListener {
        boolean onItemLongClick(View view, UIConversation conversation);
    }

    /**
     * While this is null, long-presses are consumed without any action.
     */
    private ItemLongClickListener listener;
    private Context context;

    public NewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View newView(Context context, final int position, ViewGroup group) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_news, group, false);
        final NewsViewHolder viewHolder = new NewsViewHolder();
        viewHolder.avatar = view.findViewById(R.id.iv_header);
        viewHolder.onlineIcon = view.findViewById(R.id.iv_online);
        viewHolder.nicknameView = view.findViewById(R.id.tv_nickname);
        viewHolder.setTopIcon = view.findViewById(R.id.iv_settop);
        viewHolder.failIcon = view.findViewById(R.id.iv_fail);
        viewHolder.messageView = view.findViewById(R.id.tv_msg);
        viewHolder.timeView = view.findViewById(R.id.tv_time);
        viewHolder.unreadBadge = view.findViewById(R.id.tv_unread);
        // The holder is stored as the tag so that bindView can reach the row's views without
        // looking them up again.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(final View itemView, int position, final UIConversation conversation) {
        NewsAdapter.NewsViewHolder holder = (NewsAdapter.NewsViewHolder) itemView.getTag();
        // Nothing is bound when the conversation is null or the view has no NewsViewHolder tag.
        if(conversation == null || holder == null) {
            return;
        }
        // For a conversation with yourself, or a target without the "youzu" prefix, the set-top
        // icon is hidden and the conversation's own title and icon are shown.
        if(conversation.getConversationTargetId().replace("youzu", "").equals(Prefs.getString("userid")) || !conversation.getConversationTargetId().startsWith("youzu")){
            holder.setTopIcon.setVisibility(View.INVISIBLE);
            holder.nicknameView.setText(conversation.getUIConversationTitle());
            ImageLoader.getInstance().displayImage(conversation.getIconUrl() == null ? null : conversation.getIconUrl().toString(), holder.avatar, MyApplication.getDisplayImageOptions());
        }else{
            MessageContent content = conversation.getMessageContent();
            // Sender info from the last message is used only when it names someone other than the
            // signed-in user. When you sent the last message yourself, the other party is looked
            // up by target id instead.
            if(content != null && content.getUserInfo() != null && content.getUserInfo().getUserId() != null && !content.getUserInfo().getUserId().replace("youzu", "").equals(Prefs.getString("userid"))) {
                // Both name and portrait are required. If either is missing, the conversation
                // title is shown, and the avatar is changed only when the conversation has an icon
                // URL.
                if(content.getUserInfo().getName() != null && content.getUserInfo().getPortraitUri() != null) {
                    holder.nicknameView.setText("" + content.getUserInfo().getName());
                    ImageLoader.getInstance().displayImage(content.getUserInfo().getPortraitUri().toString(), holder.avatar, MyApplication.getDisplayImageOptions());
                }else{
                    holder.nicknameView.setText(conversation.getUIConversationTitle());
                    if(conversation.getIconUrl() != null){
                        ImageLoader.getInstance().displayImage(conversation.getIconUrl().toString(), holder.avatar, MyApplication.getDisplayImageOptions());
                    }
                }
            }else{
                // The local user record is looked up by the prefix-stripped target id; for
                // example, "youzu123" gives "123".
                User user = DatabaseManager.getInstance().findUserById(conversation.getConversationTargetId().replace("youzu", ""));
                if(user != null){
                    holder.nicknameView.setText(user.getNickname());
                    ImageLoader.getInstance().displayImage(user.getIcon(), holder.avatar, MyApplication.getDisplayImageOptions());
                }else {
                    // If the user is not found locally, the title is shown with the prefix
                    // removed, and a "person" broadcast carrying the full prefixed target id is
                    // sent.
                    holder.nicknameView.setText(conversation.getUIConversationTitle().replace("youzu", ""));
                    if(conversation.getIconUrl() != null){
                        ImageLoader.getInstance().displayImage(conversation.getIconUrl().toString(), holder.avatar, MyApplication.getDisplayImageOptions());
                    }
                    BroadcastManager.getInstance(itemView.getContext()).sendBroadcast("person", conversation.getConversationTargetId());
                }
            }
            // The pinned icon can appear only for other app users, because the first branch always
            // hides it.
            if(conversation.isTop()) {
                holder.setTopIcon.setVisibility(View.VISIBLE);
            }else {
                holder.setTopIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Discussion conversations are switched to the remind-only unread type before the badge is
        // drawn.
        if(conversation.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            conversation.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
        }
        // Counts above 99 show as "99+", so 150 gives "99+" and 42 gives "42". A count of zero or
        // less hides the badge.
        if(conversation.getUnReadMessageCount() > 0) {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            if (conversation.getUnReadMessageCount() > 99) {
                holder.unreadBadge.setText("99+");
            } else {
                holder.unreadBadge.setText(Integer.toString(conversation.getUnReadMessageCount()));
            }
        }else {
            holder.unreadBadge.setVisibility(View.GONE);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only prefixed targets open a profile, using the id without the prefix. Other
                // avatars ignore taps.
                if(conversation.getConversationTargetId().startsWith("youzu")){
                    PersonActivity.start(itemView.getContext(), conversation.getConversationTargetId().replace("youzu", ""));
                }
            }
        });
        holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // After the listener runs, the whole list is redrawn. Returning true consumes the
                // long-press even when no listener is set.
                if (listener != null) {
                    listener.onItemLongClick(itemView, conversation);
                    notifyDataSetChanged();
                }
                return true;
            }
        });
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(AppUtils.formatPostTime(Long.valueOf(conversation.getUIConversationTime())));
        // The fail icon is shown only when the last message's sent status is FAILED.
        if(conversation.getSentStatus().equals(Message.SentStatus.FAILED)) {
            holder.failIcon.setVisibility(View.VISIBLE);
        }else {
            holder.failIcon.setVisibility(View.GONE);
        }
        // The content is turned into a string by concatenation before the emptiness check, and the
        // text is cleared when the check reports it empty.
        if(!AppUtils.isEmptyString("" + conversation.getConversationContent())) {
            holder.messageView.setText("" + conversation.getConversationContent());
        } else {
            holder.messageView.setText("");
        }
        // The badge text is set again here with the same 99 cap. When the count is zero, the
        // hidden badge receives "0".
        if(conversation.getUnReadMessageCount() > 99) {
            holder.unreadBadge.setText("99+");
        } else {
            holder.unreadBadge.setText("" + conversation.getUnReadMessageCount());
        }
    }

    /**
     * Holds the views of one row, filled in by newView and reused by every later bindView on that
     * row.
     */
    public class NewsViewHolder{
        private CircleImageView avatar;
        private ImageView onlineIcon;
        private TextView nicknameView;
        private ImageView setTopIcon;
        private ImageView failIcon;
        private TextView messageView;
        private TextView timeView;
        private DragPointView unreadBadge;
    }
}
