// Stand-in for the Pangle SDK's internal HTTP-stack interface (obfuscated name as the app's OkHttpStack refers to it).
package com.bytedance.sdk.b.g;

import com.bytedance.sdk.b.d.b;
import com.bytedance.sdk.b.d.c;

import java.io.IOException;
import java.util.Map;

public interface a {
    b a(c<?> request, Map<String, String> additionalHeaders) throws IOException, com.bytedance.sdk.b.f.a;
}
