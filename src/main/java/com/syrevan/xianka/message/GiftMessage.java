/*
 * Carries a gift message as a UTF-8 JSON body under the app:gift tag: obtain fills it for sending,
 * encode serialises it and the byte[] constructor reads a received body. Every field travels as a
 * string, price and count included. ISCOUNTED has the IM library store the message and count it as
 * unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A gift sent in a private chat: the gift, its price, the count and the sending time.
 */
@MessageTag(value = "app:gift", flag = MessageTag.ISCOUNTED)
public class GiftMessage extends MessageContent {
    private String giftId;
    private String giftName;
    private String price;
    private String giftNum;
    private String giftUrl;
    private String time;

    private GiftMessage() {
    }

    /**
     * Missing keys read as ""; a body that is not JSON leaves every field null.
     */
    public GiftMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            giftId = o.optString("giftId");
            giftName = o.optString("giftName");
            price = o.optString("price");
            giftNum = o.optString("giftNum");
            giftUrl = o.optString("giftUrl");
            time = o.optString("time");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    /**
     * Values are stored unchanged; nothing checks that price or giftNum are numeric.
     */
    public static GiftMessage obtain(String giftId, String giftName, String price, String giftNum, String giftUrl, String time) {
        GiftMessage m = new GiftMessage();
        m.giftId = giftId;
        m.giftName = giftName;
        m.price = price;
        m.giftNum = giftNum;
        m.giftUrl = giftUrl;
        m.time = time;
        return m;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftNum() {
        return giftNum;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt omits null fields, so a null giftUrl is sent without the key and arrives as
            // "".
            o.putOpt("giftId", giftId);
            o.putOpt("giftName", giftName);
            o.putOpt("price", price);
            o.putOpt("giftNum", giftNum);
            o.putOpt("giftUrl", giftUrl);
            o.putOpt("time", time);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
