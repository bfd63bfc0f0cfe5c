/*
 * An OkHttp interceptor that adds a User-Agent to every outgoing request and, once a token and
 * user id are stored, also adds an Authorization value and the token and user headers. It logs the
 * request, sends it, and times the call. When the server answers with status 888, it holds the
 * Prefs lock and logs in again with the stored phone and password or open id. It saves the
 * returned session to SharedPreferences and resends the original request with the new token.
 * Last-Modified is saved from the response it returns, and logResponse may hand back a copy
 * rebuilt from the body bytes it read for logging.
 */
package com.syrevan.xianka.config;

import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.bean.BaseEntity;
import com.syrevan.xianka.bean.response.LoginResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.ui.enter.login.LoginActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.log.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

import retrofit2.Call;

public class AuthInterceptor implements Interceptor {

    /**
     * Fallback charset for getCharset when a content type is missing or names no charset.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public AuthInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();
        // Both values are read again on every call, so the headers always follow whatever
        // saveLoginInfo last committed under "token" and "httpid".
        String token = Prefs.getString("token");
        String userId = Prefs.getString("httpid");

        Request.Builder builder;

        // Both values must be non-empty. Before the first login, or when either is missing, only
        // the User-Agent is added.
        if (!AppUtils.isEmptyString(token) && !AppUtils.isEmptyString(userId)) {
            // header() replaces any existing value with the same name. The else branch uses
            // addHeader(), which appends a second User-Agent if the caller had already set one.
            builder = originalRequest.newBuilder()
                    .header("User-Agent", buildUserAgent())
                    .header("Authorization", buildAuthorization())
                    .header("YOUZU-TOKEN", token)
                    .header("YOUZU-USERS", userId);
        } else {
            builder = originalRequest.newBuilder()
                    .addHeader("User-Agent", buildUserAgent());
        }

        Request request = builder.build();

        // This runs as an application interceptor, where chain.connection() can be null;
        // logRequest then labels the request HTTP/1.1.
        logRequest(request, chain.connection());

        // The same start time is used for the retry path, so tookMsNew there includes the first
        // call, the re-login and the second call.
        long startTime = System.nanoTime();

        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);

        // 888: log in again and retry the request with the new token
        if (response.code() == 888) {
            // The lock serializes re-logins across threads. Each thread that receives 888 still
            // performs its own login once it holds the lock.
            Prefs.getLock().lock();
            try {
                String tokenNew;
                try {
                    // This is a blocking Retrofit call through RetrofitClient's client, so the
                    // login request also passes through this interceptor and carries the old
                    // headers.
                    tokenNew = loginAndGetToken();
                } catch (IOException e) {
                    // The 888 response is closed before the IOException propagates, so its
                    // connection is released.
                    response.close();
                    throw e;
                }


                // A null or empty token means the login returned no usable values. The login
                // screen is opened, and the 888 response goes back to the caller unchanged.
                if (AppUtils.isEmptyString(tokenNew)) {
                    LoginActivity.start(MyApplication.appContext);
                    return response;
                }

                // Read again because saveLoginInfo has just committed the new users value under
                // "httpid".
                userId = Prefs.getString("httpid");

                // Built from originalRequest rather than request so that every auth header is set
                // fresh, and buildAuthorization is recomputed with the current time.
                Request newRequest = originalRequest.newBuilder()
                        .header("User-Agent", buildUserAgent())
                        .header("Authorization", buildAuthorization())
                        .header("YOUZU-TOKEN", tokenNew)
                        .header("YOUZU-USERS", userId)
                        .build();
                // Releases the first response before proceed is called a second time on the same
                // chain.
                response.body().close();
                Response newResponse = chain.proceed(newRequest);
                long tookMsNew = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
                if (!AppUtils.isEmptyString(newResponse.header("Last-Modified"))) {
                    Prefs.saveLastModified(newResponse.header("Last-Modified"));
                }
                // Only the retried response is logged here; the 888 response was never passed to
                // logResponse.
                return logResponse(newResponse, tookMsNew);
            } finally {
                Prefs.getLock().unlock();
            }
        } else {

            // Saved for any status other than 888, including error responses, whenever the header
            // is present and non-empty.
            if (!AppUtils.isEmptyString(response.header("Last-Modified"))) {
                Prefs.saveLastModified(response.header("Last-Modified"));
            }

            return logResponse(response, tookMs);
        }
    }

    @SuppressWarnings("unchecked")
    private String loginAndGetToken() throws IOException {
        // An empty stored open id selects phone and password login; otherwise the open id login
        // below is used.
        String phone = Prefs.getString("login_phone");
        String password = Prefs.getString("login_password");
        String openId = Prefs.getString("login_openid");

        Call<?> call;

        BaseEntity<LoginResponse> response = null;

        if (AppUtils.isEmptyString(openId)) {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("user", phone);
            requestMap.put("upwd", password);
            call = RetrofitClient.getService().loginUserCall(requestMap);


            // execute() blocks the interceptor's thread. body() is null for unsuccessful HTTP
            // responses, which ends at the null return below.
            response = (BaseEntity<LoginResponse>) call.execute().body();

            if (null != response) {
                LoginResponse loginResponse = response.getValues();

                if (null != loginResponse) {
                    saveLoginInfo(loginResponse);

                    // Sent only after the session is saved, so receivers read the new values from
                    // Prefs.
                    BroadcastManager.getInstance(MyApplication.appContext).sendAction("update_money");
                    BroadcastManager.getInstance(MyApplication.appContext).sendBroadcast("person", loginResponse.getImuserid());

                    return loginResponse.getToken();
                }
            }

        } else {
            // Defaults when nothing is stored: city "" and coordinates "0,0". Further down, open
            // id type defaults to "weixin", gender to "0" and nickname to "".
            String location = Prefs.getString("city", "");
            String lnglat = Prefs.getString("location", "0,0");


            Map<String, String> value = new HashMap<>();
            value.put("udid", AppUtils.getUniqueId(MyApplication.appContext));
            value.put("openid", openId);
            value.put("openidtype", Prefs.getString("login_opentype", "weixin"));
            value.put("gender", Prefs.getString("sex", "0"));
            value.put("location", location);
            value.put("lnglat", lnglat);
            value.put("nickname", Prefs.getString("nickname", ""));

            call = RetrofitClient.getService().openIdLoginCall(value);

            response = (BaseEntity<LoginResponse>) call.execute().body();

            if (null != response) {
                LoginResponse loginResponse = response.getValues();

                if (null != loginResponse) {
                    saveLoginInfo(loginResponse);

                    BroadcastManager.getInstance(MyApplication.appContext).sendAction("update_money");
                    BroadcastManager.getInstance(MyApplication.appContext).sendBroadcast("person", loginResponse.getImuserid());

                    return loginResponse.getToken();
                }
            }
        }
        // Reached when the body or its values are null. intercept treats this exactly like an
        // empty token.
        return null;
    }

    /**
     * Writes the whole login reply through one editor in a single commit, including "token" and
     * "httpid", which intercept and buildAuthorization read.
     */
    @SuppressWarnings("all")
    private void saveLoginInfo(LoginResponse loginResponse) {
        if (loginResponse != null) {
            SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
            //用户是否完善信息状态1 0
            editor.putString("isfull", loginResponse.getIsfull());
            editor.putString("isbind", loginResponse.getIsbind());
            editor.putString("httpid", loginResponse.getUsers());
            editor.putString("token", loginResponse.getToken());

            editor.putString("im_id", loginResponse.getImuserid());
            editor.putString("im_token", loginResponse.getImtoken());

            LoginResponse.SystemBean systemBean = loginResponse.getSystem();

            if (systemBean != null) {
                editor.putInt("moneyrate", systemBean.getMoneyrate());

                // Gson serializes a null list as the text "null", which is what gets stored under
                // "chattips" in that case.
                List<LoginResponse.SystemBean.ChattipsBean> chattipsBeans = systemBean.getChattips();

                Gson gson = new Gson();
                String chattips = gson.toJson(chattipsBeans);

                editor.putString("chattips", chattips);

                LoginResponse.SystemBean.PiccheckBean piccheckBean = systemBean.getPiccheck();
                if (piccheckBean != null) {
                    // Status "0" turns the image and text check on and stores its ids. Any other
                    // status, or a missing piccheck bean, stores ischeck as false.
                    if (piccheckBean.getStatus().equals("0")) {
                        editor.putBoolean("ischeck", true);
                        editor.putString("secretid", piccheckBean.getSecretid());
                        editor.putString("secretkey", piccheckBean.getSecretkey());
                        editor.putString("businessid_image", piccheckBean.getImageid());
                        editor.putString("businessid_text", piccheckBean.getTextid());

                    } else {
                        editor.putBoolean("ischeck", false);
                    }
                } else {
                    editor.putBoolean("ischeck", false);
                }

                String keywords = systemBean.getKeywords();
                if (keywords != null) {
                    // The keyword list is decrypted with the new login token as the key. Non-empty
                    // text is trimmed and split on '#', so "a#b#c" becomes three filters saved to
                    // the database.
                    String keywordsNew = CryptoUtils.aesDecryptHex(keywords, loginResponse.getToken());
                    if (!AppUtils.isEmptyString(keywordsNew)) {
                        List<String> filters = Arrays.asList(keywordsNew.trim().split("#"));
                        DatabaseManager.getInstance().saveFilters(filters);
                    }
                }
            }


            LoginResponse.IconBean iconBean = loginResponse.getIcon();
            if (iconBean != null) {
                // icon_update is true only when an icon bean came back, and then all five icon
                // strings are stored.
                editor.putBoolean("icon_update", true);
                editor.putString("icon_1", iconBean.getOne());
                editor.putString("icon_2", iconBean.getTwo());
                editor.putString("icon_3", iconBean.getThree());
                editor.putString("icon_4", iconBean.getFour());
                editor.putString("icon_5", iconBean.getFive());
            } else {
                editor.putBoolean("icon_update", false);
            }


            // commit() stores the values synchronously before returning, so the retry in intercept
            // sees the new "httpid".
            editor.commit();
        }
    }


    /**
     * Builds a Mozilla-style string, for example "Mozilla/5.0 (Platform/Android; Brand/xianka;
     * Version/…; … Model/Pixel_7)", with the app version, channel and OS release filled in.
     */
    public String buildUserAgent() {
        String model = Build.MODEL;


        // Spaces become underscores, so "Pixel 7" becomes "Pixel_7". Any model name containing
        // Chinese characters is replaced by a fixed string.
        model = model.replaceAll(" ", "_");
        if (AppUtils.containsChinese(model)) {
            model = "zwpinpai";
        }

        StringBuilder userAgent = new StringBuilder();
        userAgent.append("Mozilla/5.0 (");
        userAgent.append("Platform/Android; ");
        userAgent.append("Brand/xianka; ");
        userAgent.append("Version/").append(AppUtils.getVersionName(MyApplication.appContext)).append("; ");
        userAgent.append("Language/zh-cn; ");
        userAgent.append("Channels/").append(MyApplication.channelId).append("; ");
        userAgent.append("Category/0; ");
        userAgent.append("OS/").append(Build.VERSION.RELEASE).append("; ");
        userAgent.append("Model/").append(model);
        userAgent.append(")");

        return userAgent.toString();
    }

    /**
     * Returns Base64 of "<id>$<now>", where id is the stored open id if any, else the login phone.
     * For example, phone "123" encodes "123$" followed by DateUtil's current time. getBytes() uses
     * the platform default charset.
     */
    public String buildAuthorization() {
        String now = DateUtil.formatNow();
        String signature;


        String openid = Prefs.getString("login_openid", "");

        if (!AppUtils.isEmptyString(openid)) {
            signature = CryptoUtils.base64Encode((openid + "$" + now).getBytes());
        } else {
            String account = Prefs.getString("login_phone", "");
            signature = CryptoUtils.base64Encode((account + "$" + now).getBytes());

        }

        return signature;
    }


    private void logRequest(Request request, Connection connection) throws IOException {
        RequestBody requestBody = request.body();


        boolean hasRequestBody = requestBody != null;

        // Falls back to HTTP/1.1 only for the log line when no connection is available.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        try {

            LogUtil.log("--> " + request.method() + " " + request.url() + " " + protocol);

            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    LogUtil.log("\tContent-Type: " + requestBody.contentType());
                }
                // -1 means the length is unknown, so the line is skipped.
                if (requestBody.contentLength() != -1) {
                    LogUtil.log("\tContent-Length: " + requestBody.contentLength());
                }
            }
            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Content-Type and Content-Length were already logged from the body above, so they
                // are skipped here to avoid duplicates.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    // credentials are not written to the log
                    String value = "Authorization".equalsIgnoreCase(name) || "YOUZU-TOKEN".equalsIgnoreCase(name)
                            ? "***" : headers.value(i);
                    LogUtil.log("\t" + name + ": " + value);
                }
            }

            LogUtil.log(" ");

            if (hasRequestBody) {
                // Only text-like bodies are written out. Binary bodies are never read.
                if (isReadableMediaType(requestBody.contentType())) {
                    logRequestBody(request);
                } else {
                    LogUtil.log("\tbody: maybe [binary body], omitted!");
                }
            }
        } catch (Exception ex) {
            // Logging failures are swallowed so they never stop the request from being sent.
            LogUtil.log(ex.toString());
        } finally {
            LogUtil.log("--> END " + request.method());
        }
    }

    private Response logResponse(Response response, long tookMs) {
        // The copy shares the same ResponseBody object. Reading it consumes the original stream,
        // which is why the readable path returns a response rebuilt from the buffered bytes.
        Response resp = response.newBuilder().build();
        ResponseBody responseBody = resp.body();

        try {
            LogUtil.log("<-- " + resp.code() + " " + resp.message() + " "
                            + resp.request().url() + " (" + tookMs + "ms\uff09");

            Headers headers = resp.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                LogUtil.log("\t" + headers.name(i) + ": " + headers.value(i));
            }
            LogUtil.log(" ");

            // hasBody is false for responses such as HEAD replies, 204 and 304. Those are returned
            // untouched.
            if (!HttpHeaders.hasBody(resp) || null == responseBody) {
                return response;
            }

            if (isReadableMediaType(responseBody.contentType())) {

                // The whole body is buffered in memory, whatever its size.
                byte[] data = AppUtils.readAllBytes(responseBody.byteStream());

                MediaType contentType = responseBody.contentType();
                String bodyString = new String(data, getCharset(contentType));

                bodyString = AppUtils.unescapeUnicode(bodyString);

                // the login reply's tokens and image-check key are not written to the log
                LogUtil.log("\tbody:" + bodyString.replaceAll("(?i)(\"(token|imtoken|secretkey)\"\\s*:\\s*\")[^\"]*", "$1***"));

                // Replaces the consumed stream with the buffered bytes so the caller can still
                // read the full body.
                responseBody = ResponseBody.create(responseBody.contentType(), data);
                return response.newBuilder().body(responseBody).build();
            } else {
                LogUtil.log("\tbody: maybe [binary body], omitted!");
            }
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
        } finally {
            LogUtil.log("<-- END HTTP");
        }
        return response;
    }


    /**
     * A type counts as readable when its type is "text" or its lower-cased subtype contains
     * form-urlencoded, json, xml or html. For example, application/json; charset=utf-8 is
     * readable, image/png and a null type are not.
     */
    private static boolean isReadableMediaType(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }

        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }

        String subType = mediaType.subtype();
        if (subType != null) {
            subType = subType.toLowerCase();
            if (subType.contains("x-www-form-urlencoded") || subType.contains("json") || subType.contains("xml") || subType.contains("html")) {
                return true;
            }
        }
        return false;
    }

    private static Charset getCharset(MediaType mediaType) {
        // charset(default) already returns UTF-8 when none is named; the null check covers a null
        // result anyway.
        Charset charset = mediaType != null ? mediaType.charset(UTF8_CHARSET) : UTF8_CHARSET;
        if (charset == null) {
            charset = UTF8_CHARSET;
        }
        return charset;
    }

    private void logRequestBody(Request request) {
        try {
            // The body is written into a separate Buffer for the log, so the request passed to
            // proceed is not consumed here.
            Request copyRequest = request.newBuilder().build();
            RequestBody requestBody = copyRequest.body();
            if (null == requestBody) return;
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            Charset charset = getCharset(requestBody.contentType());
            // Masks the value of a JSON-style "upwd" key, turning "upwd":"x" into "upwd":"***",
            // before logging.
            LogUtil.log("\tbody:" + buffer.readString(charset).replaceAll("(\"upwd\"\\s*:\\s*\")[^\"]*", "$1***"));
        } catch (Exception ex) {
            LogUtil.log(ex.toString());
        }
    }

}
