/*
 * Sends an empty help card under app:help: encode always yields the bytes of an empty JSON object,
 * and the byte[] constructor ignores the body it is given. ISPERSISTED stores the message without
 * counting it as unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The customer-service help card; it carries no fields.
 */
@MessageTag(value = "app:help", flag = MessageTag.ISPERSISTED)
public class HelpMessage extends MessageContent {
    private HelpMessage() {
    }

    public HelpMessage(byte[] data) {
    }

    public static HelpMessage obtain() {
        return new HelpMessage();
    }

    @Override
    public byte[] encode() {
        return new JSONObject().toString().getBytes(StandardCharsets.UTF_8);
    }
}
