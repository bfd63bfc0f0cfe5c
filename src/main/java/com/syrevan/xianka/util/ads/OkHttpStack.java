/*
 * Carries out the TTAdSdk's HTTP requests over OkHttp. The entry method copies each request's
 * timeout, headers, method and body onto a new OkHttp request. It runs that request synchronously
 * and turns the OkHttp response into the SDK's response object: status, header list, content
 * length and an unread body stream. The configured client is only a template, and each call
 * derives a copy that carries that request's timeout.
 */
package com.syrevan.xianka.util.ads;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("deprecation")
public class OkHttpStack implements com.bytedance.sdk.b.g.a {


  /**
   * Never changed after construction; each request builds its own variant through newBuilder.
   */
  private final OkHttpClient client;

  public OkHttpStack(OkHttpClient client) {
    this.client = client;
  }

  public OkHttpStack() {
    this(
        new OkHttpClient()
    );
  }

  /**
   * If getBody throws, the stack trace is printed and the request goes out with an empty body. A
   * null body also becomes an empty body with no content type.
   */
  private static RequestBody buildBody(com.bytedance.sdk.b.d.c<?> request) {
    byte[] body = null;
    try {
      body = request.getBody();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (body == null) {
      return RequestBody.create((MediaType) null, new byte[0]);
    }
    return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
  }

  private static void applyMethod(Request.Builder builder, com.bytedance.sdk.b.d.c<?> request)
      throws IOException {
    // Maps the request's integer method code: -1 and 0 become GET, 1 POST, 2 PUT, 3 DELETE, 4
    // HEAD, 5 OPTIONS, 6 TRACE and 7 PATCH. Any other code throws IllegalStateException. Only
    // POST, PUT and PATCH read the body.
    switch (request.getMethod()) {
      case -1:
      case 0:
        builder.get();
        break;
      case 1:
        builder.post(buildBody(request));
        break;
      case 2:
        builder.put(buildBody(request));
        break;
      case 3:
        builder.delete();
        break;
      case 4:
        builder.head();
        break;
      case 5:
        builder.method("OPTIONS", null);
        break;
      case 6:
        builder.method("TRACE", null);
        break;
      case 7:
        builder.patch(buildBody(request));
        break;
      default:
        throw new IllegalStateException("Unknown method type.");
    }
  }

  @Override
  public com.bytedance.sdk.b.d.b a(com.bytedance.sdk.b.d.c<?> request, Map<String, String> additionalHeaders)
      throws IOException, com.bytedance.sdk.b.f.a {
    int timeoutMs = request.getTimeoutMs();
    // newBuilder keeps the base client's connection pool and dispatcher, so changing timeouts per
    // request does not open separate pools.
    OkHttpClient.Builder clientBuilder = client.newBuilder();
    // One timeout value covers read, connect and write. For example, 10000 ms gives each phase up
    // to 10 s, and in OkHttp 0 means no timeout.
    clientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    clientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    OkHttpClient client = clientBuilder.build();

    Request.Builder builder = new Request.Builder();
    builder.url(request.getUrl());
    Map<String, String> headers = request.getHeaders();
    // The request's own headers go in before additionalHeaders. addHeader appends rather than
    // replaces, so a name present in both maps is sent twice. Entries whose key or value is null
    // or empty are skipped.
    if (headers != null) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
          builder.addHeader(key, value);
        }
      }
    }
    if (additionalHeaders != null) {
      for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
          builder.addHeader(key, value);
        }
      }
    }

    applyMethod(builder, request);
    Call call = client.newCall(builder.build());
    // execute blocks the calling thread until the response headers arrive or the timeout expires.
    return toResponse(call.execute());
  }

  private com.bytedance.sdk.b.d.b toResponse(Response response) throws IOException {
    int code = response.code();
    // A code of -1 is turned into an IOException instead of being passed to the SDK.
    if (code == -1) {
      throw new IOException("response code error from okhttp." );
    }
    ResponseBody body = response.body();
    // contentLength is -1 when the server gave no length, and that -1 is passed on unchanged.
    int contentLength = Long.valueOf(body.contentLength()).intValue();
    Headers headers = response.headers();
    List<com.bytedance.sdk.b.d.a> list = new ArrayList<>();
    if (headers != null) {
      int size = headers.size();
      for (int i = 0; i < size; i++) {
        String name = headers.name(i);
        String value = headers.value(i);
        // Headers are copied in order, and repeated names stay as separate entries.
        if (name != null) {
          list.add(new com.bytedance.sdk.b.d.a(name, value));
        }
      }
    }
    // The body stream is handed over unread. The caller must read and close it, which also
    // releases the OkHttp response.
    return new com.bytedance.sdk.b.d.b(code, list, contentLength, response.body().byteStream());
  }
}
