/*
 * Carries a question red pack as a UTF-8 JSON body under app:redpack: obtain builds it, encode
 * writes all six string fields and the byte[] constructor reads them from a received body.
 * setStatus is the only mutator, so status is the one field that can change after the message is
 * built. ISCOUNTED has the IM library store the message and count it as unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A question red pack: the asker pays, the receiver answers by video or text (type
 * "video"|"text"). Status "0" open, "1" claimed.
 */
@MessageTag(value = "app:redpack", flag = MessageTag.ISCOUNTED)
public class RedPackMessage extends MessageContent {
    private String redPacketId;
    private String type;
    private String price;
    private String content;
    private String status;
    private String orderId;

    private RedPackMessage() {
    }

    /**
     * Missing keys read as ""; a body that is not JSON leaves every field null.
     */
    public RedPackMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            redPacketId = o.optString("redPacketId");
            type = o.optString("type");
            price = o.optString("price");
            content = o.optString("content");
            status = o.optString("status");
            orderId = o.optString("orderId");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    /**
     * No field is checked; status and price are kept as the strings passed in.
     */
    public static RedPackMessage obtain(String redPacketId, String type, String price, String content, String status, String orderId) {
        RedPackMessage m = new RedPackMessage();
        m.redPacketId = redPacketId;
        m.type = type;
        m.price = price;
        m.content = content;
        m.status = status;
        m.orderId = orderId;
        return m;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Changes only this object; encode picks up the new value the next time it runs.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt leaves null fields out, so they decode as "" on the other side.
            o.putOpt("redPacketId", redPacketId);
            o.putOpt("type", type);
            o.putOpt("price", price);
            o.putOpt("content", content);
            o.putOpt("status", status);
            o.putOpt("orderId", orderId);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
