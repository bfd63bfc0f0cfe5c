// Stand-in for the Pangle SDK's internal HTTP header type (obfuscated name as the app's OkHttpStack refers to it).
package com.bytedance.sdk.b.d;

public class a {
    private final String name;
    private final String value;

    public a(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
