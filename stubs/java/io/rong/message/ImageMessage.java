// Stands in for RongCloud's IM SDK (not served): an image message, JSON {"imageUri","content"(base64),"extra","full"}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The backend stores no files, so "imageUri" carries the sender's own Uri (a file Uri from the same device in
 * tests); on the receiving side it is the remote Uri and the thumbnail.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String base64;
    private String extra;
    private boolean full;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String uri = o.optString("imageUri", null);
            remoteUri = uri == null ? null : Uri.parse(uri);
            thumUri = remoteUri;
            base64 = o.optString("content", null);
            extra = o.optString("extra", null);
            full = o.optBoolean("full");
        } catch (JSONException e) {
            // an unreadable body leaves an empty image
        }
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage m = new ImageMessage();
        m.thumUri = thumUri;
        m.localUri = localUri;
        m.full = isFull;
        return m;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public String getBase64() {
        return base64;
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
            Uri uri = remoteUri != null ? remoteUri : localUri;
            JSONObject o = new JSONObject().put("full", full);
            o.putOpt("imageUri", uri == null ? null : uri.toString());
            o.putOpt("content", base64);
            o.putOpt("extra", extra);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
