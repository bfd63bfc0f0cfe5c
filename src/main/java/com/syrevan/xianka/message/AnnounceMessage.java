/*
 * A Rong IM message content that carries invitation fields as JSON: the byte constructor decodes a
 * UTF-8 JSON body into four strings, and encode writes the same four keys back. The two directions
 * share the key names, so renaming one key means changing both.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An invitation notice from the announcement account. fromuserinfo is a JSON string (Fromuserid,
 * Fromname, Fromicon, Fromage, Fromsex, Fromisauth, Fromisvip).
 */
@MessageTag(value = "app:announce", flag = MessageTag.ISCOUNTED)
public class AnnounceMessage extends MessageContent {
    private String fromuserinfo;
    private String gamename;
    private String gamearea;
    private String gamelevel;

    public AnnounceMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // For a missing key, optString returns the empty string, not null, so a body without
            // gamearea still makes getGamearea() return "".
            fromuserinfo = o.optString("fromuserinfo");
            gamename = o.optString("gamename");
            gamearea = o.optString("gamearea");
            gamelevel = o.optString("gamelevel");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public String getFromuserinfo() {
        return fromuserinfo;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGamearea() {
        return gamearea;
    }

    public String getGamelevel() {
        return gamelevel;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            // putOpt skips null values, so fields left null after a failed parse are left out of
            // the output rather than written as null.
            o.putOpt("fromuserinfo", fromuserinfo);
            o.putOpt("gamename", gamename);
            o.putOpt("gamearea", gamearea);
            o.putOpt("gamelevel", gamelevel);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // putOpt throws only for a null key or a non-finite number, and the keys here are
            // literals and the values strings, so this wrap into IllegalStateException marks a
            // case these four fields do not reach.
            throw new IllegalStateException(e);
        }
    }
}
