// Stands in for RongCloud's IM SDK (not served): a conversation of the user's list.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final Message latest;

    public Conversation(ConversationType conversationType, String targetId, int unreadMessageCount, Message latest) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latest = latest;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** The newest message's content (null when the backend had none or of an unknown type). */
    public MessageContent getLatestMessage() {
        return latest == null ? null : latest.getContent();
    }

    public long getSentTime() {
        return latest == null ? 0 : latest.getSentTime();
    }

    public Message.SentStatus getSentStatus() {
        return latest == null ? Message.SentStatus.SENT : latest.getSentStatus();
    }

    /** The value is the "type" number on the backend's /im/ paths; the name is the lower-case constant. */
    public enum ConversationType {
        PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase(Locale.US);
        }

        public static ConversationType setValue(int value) {
            for (ConversationType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return PRIVATE;
        }
    }
}
