// Stands in for RongCloud's IM SDK (not served): sends picked videos, one SightMessage each (length unknown: 0).
package io.rong.imkit.manager;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.util.List;

public class SendMediaManager {
    private static final SendMediaManager INSTANCE = new SendMediaManager();

    public static SendMediaManager getInstance() {
        return INSTANCE;
    }

    public void sendMedia(Conversation.ConversationType type, String targetId, List<Uri> mediaList, boolean isFull) {
        for (Uri uri : mediaList) {
            RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, type, SightMessage.obtain(uri, 0)), "[小视频]", null, null);
        }
    }
}
