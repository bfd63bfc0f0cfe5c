// Stand-in for the Pangle ad SDK's TTImage: an ad image by url.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
