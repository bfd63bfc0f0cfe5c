/*
 * Sends user text, or a list of image URLs, to a remote moderation API and reports the verdict
 * through CheckListener. Each check reads credentials and a business id from Prefs, builds a
 * parameter map, and signs it with SignUtil. It then posts the same fields as a form, and the
 * reply is handled on an OkHttp background thread, so listener callbacks do not run on the
 * caller's thread. When the ischeck preference is false, both methods pass at once. A separate
 * static timestamp for each kind drops any request made within one second of the last one sent.
 */
package com.syrevan.xianka.util.moderation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.util.log.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ContentChecker {
    /**
     * Starts two seconds in the past so that the first check after the class loads is never
     * throttled. Text and image checks keep separate timestamps, so one kind never throttles the
     * other.
     */
    private static long lastTextCheckTime = System.currentTimeMillis() - 2000;
    private static long lastImageCheckTime = System.currentTimeMillis() - 2000;

    public static void checkText(String dataId, String content, CheckListener listener) {
        // ischeck defaults to true, so moderation runs unless it has been switched off explicitly.
        if (Prefs.getBoolean("ischeck", true)) {
            Map<String, String> params = new HashMap<>();
            // The timestamp and nonce are created once and used both in the signed map and in the
            // form, so the signature covers exactly the values that are sent.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String nonce = String.valueOf(new Random().nextInt());
            params.put("secretId", Prefs.getString("secretid", ""));
            params.put("businessId", Prefs.getString("businessid_text", ""));
            params.put("version", "v3.2");
            params.put("timestamp", timestamp);
            params.put("nonce", nonce);
            // Concatenating with "" turns a null dataId into the text "null".
            params.put("dataId", dataId + "");
            params.put("content", content);
            String signature = null;
            try {
                // The signature covers every parameter put so far, and the signature is added to
                // the map only afterwards.
                signature = SignUtil.sign(Prefs.getString("secretkey", ""), params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("signature", signature);

            // Any call within 1000 ms of the last sent text check returns here with no request and
            // no listener callback. For example, with the last send at t=5000, a call at t=5800 is
            // dropped and one at t=6001 is sent.
            if (System.currentTimeMillis()-lastTextCheckTime <= 1000) {
                return ;
            }

            lastTextCheckTime = System.currentTimeMillis();


            ///////////////// 调用易盾文本接口 /////////////////////
            OkHttpClient client = new OkHttpClient();
            // The form repeats the signed fields one by one. A field added here must also be put
            // into params before signing, or the signature will not cover it.
            RequestBody formBody = new FormBody.Builder()
                    .add("secretId", Prefs.getString("secretid", ""))
                    .add("businessId", Prefs.getString("businessid_text", ""))
                    .add("version", "v3.2")
                    .add("timestamp", timestamp)
                    .add("nonce", nonce)
                    .add("dataId", dataId + "")
                    .add("content", content)
                    .add("signature", signature)
                    .build();

            Request request = new Request.Builder()
                    .url("https://as.dun.163yun.com/v3/text/check")
                    .post(formBody)
                    .build();

            // enqueue returns at once, and the callbacks below run later on an OkHttp worker
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is reported as a rejection.
                    LogUtil.log("ERROR: " + e.getMessage());
                    if (listener != null) {
                        listener.onReject();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultString = response.body().string();
                    JsonParser parser = new JsonParser();
                    // The reply is parsed as a JSON object carrying an int code and a string msg.
                    JsonObject json = parser.parse(resultString).getAsJsonObject();

                    ///////////////// 解析易盾文本反垃圾的返回值 /////////////////////
                    int code = json.get("code").getAsInt();
                    String msg = json.get("msg").getAsString();

                    if (code == 200) {
                        JsonObject result = json.getAsJsonObject("result");
                        int action = result.get("action").getAsInt();
                        JsonArray labels = result.getAsJsonArray("labels");
                        // An action of 0 or 1 passes and 2 rejects. Any other action value calls
                        // neither listener method.
                        if (action == 0 || action == 1) {
                            LogUtil.log("文本查询结果：通过");
                            if (listener != null) {
                                listener.onPass();
                            }
                        } else if (action == 2) {
                            LogUtil.log("文本查询结果：不通过，分类信息如下" + labels.toString());
                            if (listener != null) {
                                listener.onReject();
                            }
                        }
                    } else {
                        // A non-200 code from the service is reported as a rejection.
                        LogUtil.log("ERROR: code=" + code + ", msg=" + msg);
                        if (listener != null) {
                            listener.onReject();
                        }
                    }
                }
            });

        } else {
            // Moderation is off, so onPass runs synchronously on the caller's thread.
            if (listener != null) {
                listener.onPass();
            }
        }
    }

    /**
     * Receives the verdict. When a request was sent, it is called from the OkHttp callback thread;
     * when checking is off, it is called inline.
     */
    public interface CheckListener {
        void onPass();

        void onReject();
    }

    public static void checkImages(String dataId, List<String> images, CheckListener listener) {
        if (Prefs.getBoolean("ischeck", true)) {
            Map<String, String> params = new HashMap<String, String>();

            params.put("secretId", Prefs.getString("secretid", ""));
            params.put("businessId", Prefs.getString("businessid_image", ""));
            params.put("version", "v3.2");
            String timestamp = String.valueOf(System.currentTimeMillis());
            params.put("timestamp", timestamp);
            String nonce = String.valueOf(new Random().nextInt());
            params.put("nonce", nonce);

            // Each URL becomes one entry, and all entries share dataId as their name. The whole
            // array is serialized to one JSON string, which is signed and sent as the single
            // images field.
            JsonArray imgArray = new JsonArray();
            for (String url : images) {
                JsonObject imgA = new JsonObject();
                imgA.addProperty("name", dataId+"");
                imgA.addProperty("type", 2);
                imgA.addProperty("data", url);
                imgArray.add(imgA);
            }

            params.put("images", imgArray.toString());

            String signature = null;
            try {
                signature = SignUtil.sign(Prefs.getString("secretkey", ""), params);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure here ends the call with no request and no callback.
                return;
            }
            params.put("signature", signature);


            // Uses the same one-second throttle as checkText, but against its own timestamp. A
            // dropped call again gets no callback.
            if (System.currentTimeMillis()-lastImageCheckTime <= 1000) {
                return ;
            }

            lastImageCheckTime = System.currentTimeMillis();

            ///////////////// 调用易盾图片接口 /////////////////////
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("secretId", Prefs.getString("secretid", ""))
                    .add("businessId", Prefs.getString("businessid_image", ""))
                    .add("version", "v3.2")
                    .add("timestamp", timestamp)
                    .add("nonce", nonce)
                    .add("images", imgArray.toString())
                    .add("signature", signature)
                    .build();

            Request request = new Request.Builder()
                    .url("https://as.dun.163yun.com/v3/image/check")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.log("ERROR: " + e.getMessage());
                    if (listener != null) {
                        listener.onReject();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    /////////////////////////解析返回的JSON////////////////////////
                    String resultString = response.body().string();

                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(resultString).getAsJsonObject();

                    int code = json.get("code").getAsInt();
                    String msg = json.get("msg").getAsString();

                    if (code == 200) {
                        JsonArray result = json.getAsJsonArray("result");
                        Iterator<JsonElement> iter = result.iterator();
                        // Holds the highest label level seen across every image and every label.
                        // It starts at -1, so a batch with no labels at all falls through to
                        // default.
                        int labelIter = -1;
                        // If the result array is empty, this loop never runs and no listener
                        // method is called.
                        while (iter.hasNext()) {
                            JsonObject resultItem = iter.next().getAsJsonObject();
                            String name = resultItem.get("name").getAsString();
                            // 查询状态码
                            int status = resultItem.get("status").getAsInt();
                            String taskId = resultItem.get("taskId").getAsString();
                            JsonArray labels = resultItem.get("labels").getAsJsonArray();
                            for (JsonElement labelItem : labels) {
                                JsonObject labelItemObject = labelItem.getAsJsonObject();
                                int label = labelItemObject.get("label").getAsInt();
                                int level = labelItemObject.get("level").getAsInt();
                                double rate = labelItemObject.get("rate").getAsDouble();
                                if (level > labelIter) {
                                    labelIter = level;
                                }
                            }

                            // The verdict is reached only after the last result item, so a single
                            // image at level 2 rejects the whole batch. For example, images with
                            // levels [0, 1] and [2] give a maximum of 2, which leads to onReject.
                            if (iter.hasNext()) {
                                continue;
                            }
                            // Level 0 or 1 passes and 2 rejects. -1 and any other value pass
                            // through default.
                            switch (labelIter) {
                                case 0:
                                    LogUtil.log("#图片机器检测结果：最高等级为\"正常\"\n");
                                    if (listener != null) {
                                        listener.onPass();
                                    }
                                    break;
                                case 1:
                                    LogUtil.log("#图片机器检测结果：最高等级为\"嫌疑\"\n");
                                    if (listener != null) {
                                        listener.onPass();
                                    }
                                    break;
                                case 2:
                                    LogUtil.log("#图片机器检测结果：最高等级为\"确定\"\n");
                                    if (listener != null) {
                                        listener.onReject();
                                    }
                                    break;
                                default:
                                    if (listener != null) {
                                        listener.onPass();
                                    }
                                    break;
                            }
                        }
                    } else {
                        // For a non-200 code only the error is logged, and no listener method is
                        // called.
                        LogUtil.log("ERROR: code=" + code + ", msg=" + msg);
                    }
                }
            });



        } else {
            // Moderation is off, so onPass runs synchronously on the caller's thread.
            if (listener != null) {
                listener.onPass();
            }
        }
    }

}
