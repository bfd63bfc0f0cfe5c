// Stand-in for the Dongtu sticker SDK's DTStoreSticker (a store sticker, sent by its code).
package com.dongtu.store.visible.messaging;

public class DTStoreSticker {
    public String code;
}
