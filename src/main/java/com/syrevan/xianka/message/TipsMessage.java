/*
 * Carries a hint as a UTF-8 JSON body under app:tips with three strings: the text, the part of it
 * to highlight and the click target. obtain builds it, encode writes it and the byte[] constructor
 * reads it back. ISPERSISTED stores the message without an unread count.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A centred hint in a chat: txt with name highlighted; a click opens target.
 */
@MessageTag(value = "app:tips", flag = MessageTag.ISPERSISTED)
public class TipsMessage extends MessageContent {
    private String txt;
    private String name;
    private String target;

    private TipsMessage() {
    }

    /**
     * Missing keys read as ""; a body that is not JSON leaves all three fields null.
     */
    public TipsMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            txt = o.optString("txt");
            name = o.optString("name");
            target = o.optString("target");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public static TipsMessage obtain(String txt, String name, String target) {
        TipsMessage m = new TipsMessage();
        m.txt = txt;
        m.name = name;
        m.target = target;
        return m;
    }

    public String getTxt() {
        return txt;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt omits null fields, so a tip built without a target decodes with target "".
            o.putOpt("txt", txt);
            o.putOpt("name", name);
            o.putOpt("target", target);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
