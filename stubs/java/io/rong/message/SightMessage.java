// Stands in for RongCloud's IM SDK (not served): a short-video message, JSON {"sightUrl","duration","extra"}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend stores no files, so "sightUrl" carries the sender's own Uri; on the receiving side it is the media
 * Url. The video Uri is also the thumbnail Uri (Glide takes a frame of it).
 */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED)
public class SightMessage extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private Uri thumbUri;
    private int duration;
    private String extra;

    private SightMessage() {
    }

    public SightMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String url = o.optString("sightUrl", null);
            mediaUrl = url == null ? null : Uri.parse(url);
            thumbUri = mediaUrl;
            duration = o.optInt("duration");
            extra = o.optString("extra", null);
        } catch (JSONException e) {
            // an unreadable body leaves an empty video
        }
    }

    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage m = new SightMessage();
        m.localPath = localPath;
        m.thumbUri = localPath;
        m.duration = duration;
        return m;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            Uri uri = mediaUrl != null ? mediaUrl : localPath;
            JSONObject o = new JSONObject().put("duration", duration);
            o.putOpt("sightUrl", uri == null ? null : uri.toString());
            o.putOpt("extra", extra);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
