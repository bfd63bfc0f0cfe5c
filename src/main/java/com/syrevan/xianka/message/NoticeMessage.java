package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A notice from a service account. type is "txt" or "imagetxt"; data is a JSON string (name, msg,
 * fromid, target, image).
 */
@MessageTag(value = "app:notice", flag = MessageTag.ISCOUNTED)
public class NoticeMessage extends MessageContent {
    private String type;
    private String data;

    public NoticeMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = o.optString("type");
            this.data = o.optString("data");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            o.putOpt("type", type);
            o.putOpt("data", data);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
