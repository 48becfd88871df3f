/*
 * Login credentials made of an access_token string and an openid string.
 */
package com.common.app.network.response;

public class QQLogin {

    public String access_token;
    public String openid;
}
