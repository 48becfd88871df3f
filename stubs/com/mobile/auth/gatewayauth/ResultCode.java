// Plain stand-in for com.mobile.auth.gatewayauth.ResultCode (Aliyun one-click login SDK): the codes
// the stand-in reports.
package com.mobile.auth.gatewayauth;

public final class ResultCode {

    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_START_AUTHPAGE_SUCCESS = "600001";
    public static final String CODE_ERROR_NO_SIM_FAIL = "600007";
    public static final String CODE_ERROR_ENV_CHECK_SUCCESS = "600024";

    private ResultCode() {
    }
}
