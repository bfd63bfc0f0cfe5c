/*
 * Builds the common request body, hashes it and posts it asynchronously through one shared OkHttp
 * client, with replies coming back through HttpCallback. The digest and the body are separate
 * arguments of post, so the digest must come from the same string the body carries.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.KeyValueStore;
import com.cmcm.cmgame.account.AccountManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to the SDK server: a JSON body naming the app, the device and the account, signed by its
 * SHA-256 digest in the header "X-Digest".
 */
public class HttpUtils {

    public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every post so connections are pooled; a connect over 10 seconds or a read over 15
     * ends in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface HttpCallback {
        void onSuccess(String netData);

        void onFailure(Throwable throwable);
    }

    public static String buildParams() {
        // A HashMap gives no fixed key order, so digest the exact string this returns rather than
        // rebuilding the JSON.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", AppUtils.getAppId());
        params.put("device_id", KeyValueStore.getDeviceId(AppUtils.getAppContext()));
        params.put("uid", AccountManager.getInstance().getUid());
        params.put("token", AccountManager.getInstance().getToken());
        params.put("restore_payload", AccountManager.getInstance().getRestorePayLoad());
        return JsonUtils.toJson(params);
    }

    public static String getDigest(String param) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(param.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "%02x" gives two lowercase hex digits per byte, a -1 byte as "ff" and 10 as
                // "0a", so the 32-byte SHA-256 hash becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /** The callback runs on OkHttp's thread; an HTTP error status counts as a failure. */
    public static void post(String url, String digest, RequestBody body, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).header("X-Digest", digest).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed in finally even when the callback throws, which frees the
                // connection.
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().string());
                    } else {
                        callback.onFailure(new IOException("HTTP " + response.code() + " for " + url));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
