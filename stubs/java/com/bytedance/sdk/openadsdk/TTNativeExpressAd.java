// Stand-in for the Pangle ad SDK's TTNativeExpressAd (never handed out: every load reports "no ad").
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();

    void render();
}
