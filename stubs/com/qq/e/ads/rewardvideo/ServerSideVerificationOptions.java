// Stand-in for the GDT (Tencent Ads) SDK's server-side verification options (not served by any registry).
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private String customData;
    private String userId;

    public String getCustomData() {
        return customData;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final ServerSideVerificationOptions options = new ServerSideVerificationOptions();

        public Builder setCustomData(String customData) {
            options.customData = customData;
            return this;
        }

        public Builder setUserId(String userId) {
            options.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return options;
        }
    }
}
