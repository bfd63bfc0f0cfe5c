// Stand-in for the Pangle SDK's internal request error (obfuscated name as the app's OkHttpStack refers to it).
package com.bytedance.sdk.b.f;

public class a extends Exception {
}
