// Plain stand-in for com.mobile.auth.gatewayauth.model.TokenRet (Aliyun one-click login SDK): the
// result JSON that the listener receives, read with Gson.
package com.mobile.auth.gatewayauth.model;

public class TokenRet {

    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
