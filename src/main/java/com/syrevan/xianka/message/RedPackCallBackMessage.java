/*
 * Carries a red pack id and its new status as a UTF-8 JSON body under app:redpackback. obtain
 * builds it for sending, encode writes both fields and the byte[] constructor reads them back. The
 * STATUS flag tells the IM library neither to store it nor to count it as unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Tells the sender of a red pack its new status; it is not shown, ImManager updates the red pack
 * with it.
 */
@MessageTag(value = "app:redpackback", flag = MessageTag.STATUS)
public class RedPackCallBackMessage extends MessageContent {
    private String redPacketId;
    private String status;

    private RedPackCallBackMessage() {
    }

    /**
     * A missing key reads as ""; a body that is not JSON leaves both fields null.
     */
    public RedPackCallBackMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            redPacketId = o.optString("redPacketId");
            status = o.optString("status");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public static RedPackCallBackMessage obtain(String redPacketId, String status) {
        RedPackCallBackMessage m = new RedPackCallBackMessage();
        m.redPacketId = redPacketId;
        m.status = status;
        return m;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt leaves a null field out, and the receiving side then reads it as "".
            o.putOpt("redPacketId", redPacketId);
            o.putOpt("status", status);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
