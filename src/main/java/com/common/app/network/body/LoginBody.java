/*
 * Login request body holding phone and code fields alongside an openid, an access token and a
 * type.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class LoginBody extends BaseBody {
    public String code;
    public String phone;
    public String openid;
    public int type;
    public String access_token;
}
