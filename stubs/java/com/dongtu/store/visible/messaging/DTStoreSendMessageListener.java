// Stand-in for the Dongtu sticker SDK's DTStoreSendMessageListener (what to send when a sticker or image is picked).
package com.dongtu.store.visible.messaging;

import com.dongtu.sdk.model.DTImage;

public interface DTStoreSendMessageListener {
    void onSendSticker(DTStoreSticker sticker);

    void onSendDTImage(DTImage image);
}
