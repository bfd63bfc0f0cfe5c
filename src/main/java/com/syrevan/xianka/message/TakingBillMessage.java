/*
 * Reads and re-encodes an order notification under app:takingbill as a UTF-8 JSON body. It has
 * only the byte[] constructor, so every instance comes from a received body, and encode writes the
 * same keys back. ordertime is the one numeric field; all the others, price and amount included,
 * are strings. ISCOUNTED has the IM library store the message and count it as unread.
 */
package com.syrevan.xianka.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An order placed with the user, sent by the order account. ordertime is in seconds.
 */
@MessageTag(value = "app:takingbill", flag = MessageTag.ISCOUNTED)
public class TakingBillMessage extends MessageContent {
    private String orderid;
    private long ordertime;
    private String fromusername;
    private String gamename;
    private String gamenprice;
    private String gamenamount;
    private String gamentime;
    private String gamencontent;

    /**
     * Missing string keys read as "", and a missing ordertime, or one that cannot be read as a
     * number, reads as 0. A body that is not JSON leaves the strings null and ordertime 0.
     */
    public TakingBillMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            orderid = o.optString("orderid");
            // optLong also accepts the value as a numeric string; for example, "1500" gives 1500.
            ordertime = o.optLong("ordertime");
            fromusername = o.optString("fromusername");
            gamename = o.optString("gamename");
            gamenprice = o.optString("gamenprice");
            gamenamount = o.optString("gamenamount");
            gamentime = o.optString("gamentime");
            gamencontent = o.optString("gamencontent");
        } catch (JSONException e) {
            // an unreadable body leaves the fields empty
        }
    }

    public String getOrderid() {
        return orderid;
    }

    public long getOrdertime() {
        return ordertime;
    }

    public String getFromusername() {
        return fromusername;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGamenprice() {
        return gamenprice;
    }

    public String getGamenamount() {
        return gamenamount;
    }

    public String getGamentime() {
        return gamentime;
    }

    public String getGamencontent() {
        return gamencontent;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject o = new JSONObject();
            o.putOpt("orderid", orderid);
            // ordertime goes in with put, so it is written even when 0; the strings use putOpt,
            // and a null one is omitted.
            o.put("ordertime", ordertime);
            o.putOpt("fromusername", fromusername);
            o.putOpt("gamename", gamename);
            o.putOpt("gamenprice", gamenprice);
            o.putOpt("gamenamount", gamenamount);
            o.putOpt("gamentime", gamentime);
            o.putOpt("gamencontent", gamencontent);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
