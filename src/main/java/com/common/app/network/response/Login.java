/*
 * Login result holding the token, profile fields, VIP data, merchant state and location, plus two
 * checks for a missing username or avatar.
 */
package com.common.app.network.response;

import android.text.TextUtils;

public class Login {
    //头像
    public String avatar;
    public String user_no;
    public String phone;
    public String rong;
    public String token;
    public String username;
    public String gender;
    public String vip_level;
    public String vip_expire;
    /**
     * 口红吧铺位状态：0=>未申请，1=>已申请，2=>等待审核，3=>审核通过，4=>审核未通过
     */
    public String merchant_state;
    public String intro;
    public Location location;

    /**
     * True for both null and "", because TextUtils.isEmpty checks both cases.
     */
    public boolean isUsernameNull() {
        return TextUtils.isEmpty(username);
    }

    public boolean isAvatarNull() {
        return TextUtils.isEmpty(avatar);
    }
}
