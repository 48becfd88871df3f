// Plain stand-in for com.mobile.auth.gatewayauth.PhoneNumberAuthHelper (Aliyun one-click login SDK).
// This device has no SIM card, so the environment check and the token request fail with the SDK's
// "no SIM" code, and the app falls back to SMS login. A test makes one-click login available with
// setStandInToken: the check then succeeds and the token request shows no page and issues that token
// as if the user had tapped login. Results reach the listener on the main looper, as TokenRet JSON.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    private static volatile String standInToken;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    /** Test hook: a token makes one-click login available and is what it issues; null (the default) takes it away. */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    /**
     * The secret is ignored here, while the SDK needs it before the environment check or a token
     * request can work.
     */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void checkEnvAvailable(int type) {
        if (standInToken == null) {
            report(false, ResultCode.CODE_ERROR_NO_SIM_FAIL, "未检测到sim卡", null);
        } else {
            report(true, ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS, "终端支持认证", null);
        }
    }

    /**
     * The timeout is ignored; results are posted at once.
     */
    public void getLoginToken(Context context, int timeout) {
        String token = standInToken;
        if (token == null) {
            report(false, ResultCode.CODE_ERROR_NO_SIM_FAIL, "未检测到sim卡", null);
            return;
        }
        report(true, ResultCode.CODE_START_AUTHPAGE_SUCCESS, "唤起授权页成功", null);
        report(true, ResultCode.CODE_SUCCESS, "获取token成功", token);
    }

    public void quitLoginPage() {
    }

    private void report(boolean success, String code, String msg, String token) {
        String ret;
        try {
            ret = new JSONObject().put("code", code).put("msg", msg).putOpt("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> {
            if (success) {
                listener.onTokenSuccess(ret);
            } else {
                listener.onTokenFailed(ret);
            }
        });
    }
}
