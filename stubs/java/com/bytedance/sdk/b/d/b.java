// Stand-in for the Pangle SDK's internal HTTP response type (obfuscated name as the app's OkHttpStack refers to it).
package com.bytedance.sdk.b.d;

import java.io.InputStream;
import java.util.List;

public class b {
    private final int statusCode;
    private final List<a> headers;
    private final int contentLength;
    private final InputStream content;

    public b(int statusCode, List<a> headers, int contentLength, InputStream content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.content = content;
    }
}
