/*
 * Wraps one intro string in a UTF-8 JSON body under app:intro: obtain builds it, encode writes it
 * and the byte[] constructor reads it back. ISPERSISTED stores the message without counting it as
 * unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The chat partner's self introduction, put into the chat when it opens.
 */
@MessageTag(value = "app:intro", flag = MessageTag.ISPERSISTED)
public class SelfIntroductionMessage extends MessageContent {
    private String intro;

    private SelfIntroductionMessage() {
    }

    /**
     * A missing key gives ""; a body that is not JSON leaves intro null.
     */
    public SelfIntroductionMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            intro = o.optString("intro");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public static SelfIntroductionMessage obtain(String intro) {
        SelfIntroductionMessage m = new SelfIntroductionMessage();
        m.intro = intro;
        return m;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // With a null intro, putOpt writes no key and the encoded body is an empty object.
            o.putOpt("intro", intro);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
