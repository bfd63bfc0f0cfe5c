/*
 * Carries one sticker or image message as a UTF-8 JSON body under the app:dtimage tag: obtain
 * builds an outgoing message, encode writes its fields and the byte[] constructor reads a received
 * body back. The ISCOUNTED flag makes the IM library store the message and count it as unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A Dongtu sticker (type "png", content is the sticker code) or image (type "gif": image url, id,
 * size, animated 1|0).
 */
@MessageTag(value = "app:dtimage", flag = MessageTag.ISCOUNTED)
public class DTImageMessage extends MessageContent {
    private String type;
    private String content;
    private String image;
    private String id;
    private int width;
    private int height;
    private int animated;

    private DTImageMessage() {
    }

    /**
     * Keys missing from the body read as "" for the strings and 0 for the three ints; if the body
     * is not JSON at all, the strings stay null instead.
     */
    public DTImageMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = o.optString("type");
            content = o.optString("content");
            image = o.optString("image");
            id = o.optString("id");
            width = o.optInt("width");
            height = o.optInt("height");
            animated = o.optInt("animated");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    /**
     * Fields are stored exactly as given, with no checks; a null string is later left out of the
     * encoded body.
     */
    public static DTImageMessage obtain(String type, String content, String image, String id, int width, int height, int animated) {
        DTImageMessage m = new DTImageMessage();
        m.type = type;
        m.content = content;
        m.image = image;
        m.id = id;
        m.width = width;
        m.height = height;
        m.animated = animated;
        return m;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt drops null values, so a message built with a null id encodes without that key
            // and is read back with id "". The ints go in with put and are always written.
            o.putOpt("type", type);
            o.putOpt("content", content);
            o.putOpt("image", image);
            o.putOpt("id", id);
            o.put("width", width);
            o.put("height", height);
            o.put("animated", animated);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
