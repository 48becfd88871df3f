// Plain stand-in for com.mobile.auth.gatewayauth.AuthUIConfig (Aliyun one-click login SDK): the
// stand-in shows no authorization page, so the colours are not kept.
package com.mobile.auth.gatewayauth;

public final class AuthUIConfig {

    private AuthUIConfig() {
    }

    public static final class Builder {

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setWebNavColor(int color) {
            return this;
        }

        public Builder setStatusBarColor(int color) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
