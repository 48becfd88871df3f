/*
 * Token response fields, all stored as strings: access and refresh tokens, expiry, openid, scope
 * and unionid.
 */
package com.common.app.network.response;

public class WeChatLogin {

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
