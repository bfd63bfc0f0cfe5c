// Stands in for RongCloud's IM SDK (not served): a row of the conversation list.
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** Title and icon come from the known UserInfo of the target (else the target id); the content from its provider's summary. */
public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final Uri iconUrl;
    private final Spannable conversationContent;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

    private UIConversation(Conversation conversation, String title, Uri iconUrl, Spannable conversationContent) {
        this.conversation = conversation;
        this.title = title;
        this.iconUrl = iconUrl;
        this.conversationContent = conversationContent;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static UIConversation obtain(Context context, Conversation conversation) {
        UserInfo user = RongIM.getUserInfo(conversation.getTargetId());
        MessageContent content = conversation.getLatestMessage();
        Spannable summary = null;
        if (content != null) {
            IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
            summary = provider == null ? null : provider.getContentSummary(context, content);
        }
        return new UIConversation(conversation,
                user != null && user.getName() != null ? user.getName() : conversation.getTargetId(),
                user == null ? null : user.getPortraitUri(),
                summary != null ? summary : new SpannableString(""));
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    /** Conversations are not pinned here. */
    public boolean isTop() {
        return false;
    }

    /**
     * Stored, but nothing in this class reads it back, so it changes nothing shown; in the real
     * SDK it chooses between showing an unread count and only a dot.
     */
    public void setUnreadType(UnreadRemindType type) {
        unreadType = type;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public Message.SentStatus getSentStatus() {
        return conversation.getSentStatus();
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public enum UnreadRemindType {
        REMIND_ONLY, REMIND_WITH_COUNTING
    }
}
