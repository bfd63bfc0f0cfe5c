// Stand-in for the Pangle ad SDK's TTAdConfig: SDK settings, kept by nothing since no ad is ever served.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private TTAdConfig() {
    }

    /**
     * Each setter here ignores its argument and build returns a config that holds nothing, whereas
     * the SDK's builder keeps every setting.
     */
    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public Builder httpStack(com.bytedance.sdk.b.g.a stack) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
