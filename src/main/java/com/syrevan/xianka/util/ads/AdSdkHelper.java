/*
 * Starts the TTAdSdk once per process and hands out its manager afterwards. init builds a fixed
 * configuration and starts the SDK only the first time it is called, and getAdManager works only
 * after that, so init has to run before any ad code asks for the manager.
 */
package com.syrevan.xianka.util.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkHelper {
    /**
     * Set only after TTAdSdk.init returns, and checked both by init, so repeat calls do nothing,
     * and by getAdManager, so early calls fail.
     */
    private static boolean initialized = false;

    public static TTAdManager getAdManager() {
        // Calling before init throws a RuntimeException rather than returning a manager.
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initIfNeeded(context);
    }

    private static void initIfNeeded(Context context){
        if (!initialized) {
            // The flag is set only after init returns, so if TTAdSdk.init throws, the next init
            // call tries again.
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * The SDK's HTTP traffic is routed through OkHttpStack, built here on a fresh OkHttpClient.
     */
    private static TTAdConfig buildConfig(Context context){
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true)
                .appName("闲咖")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .httpStack(new OkHttpStack())
                .build();
    }
}
