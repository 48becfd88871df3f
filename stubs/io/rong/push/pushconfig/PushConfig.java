// Stands in for RongCloud's Push SDK (io.rong.push.pushconfig.PushConfig): the vendor push channels
// to use and their keys.
package io.rong.push.pushconfig;

public class PushConfig {

    private String miAppId;
    private String miAppKey;
    private boolean hwEnabled;
    private String oppoAppKey;
    private String oppoAppSecret;

    public static class Builder {

        private final PushConfig config = new PushConfig();

        public Builder enableMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppKey = appKey;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            config.hwEnabled = enable;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            config.oppoAppKey = appKey;
            config.oppoAppSecret = appSecret;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
