// Stands in for RongCloud's IM SDK (not served): sends picked images, one ImageMessage each.
package io.rong.imkit.manager;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.List;

public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> imageList, boolean isFull) {
        sendImages(type, targetId, imageList, isFull, null);
    }

    /** extra (the app's price of a private photo) goes on each ImageMessage. */
    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> imageList, boolean isFull, String extra) {
        for (Uri uri : imageList) {
            ImageMessage content = ImageMessage.obtain(uri, uri, isFull);
            content.setExtra(extra);
            RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, type, content), "[图片]", null, null);
        }
    }
}
