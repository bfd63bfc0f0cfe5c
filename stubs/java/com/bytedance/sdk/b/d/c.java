// Stand-in for the Pangle SDK's internal HTTP request type (obfuscated name as the app's OkHttpStack refers to it).
package com.bytedance.sdk.b.d;

import java.util.Map;

public abstract class c<T> {
    /** -1 get-or-post, 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH. */
    public abstract int getMethod();

    public abstract String getUrl();

    public abstract Map<String, String> getHeaders() throws com.bytedance.sdk.b.f.a;

    public abstract byte[] getBody() throws com.bytedance.sdk.b.f.a;

    public abstract String getBodyContentType();

    public abstract int getTimeoutMs();
}
