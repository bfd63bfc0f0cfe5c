// Stands in for RongCloud's IM SDK (not served): a message as a conversation row shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    /** Media are sent as they are (no upload), so there is no progress to report. */
    public int getProgress() {
        return 0;
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    /** The backend keeps one time per message. */
    public long getReceivedTime() {
        return message.getSentTime();
    }

    public int getMessageId() {
        return message.getMessageId();
    }
}
