// Plain stand-in for com.tencent.tauth.Tencent (QQ Open SDK). The QQ account is a stand-in identity of
// this device: its openid is made once per app id and kept in the "tencent_stand_in" preferences, and
// each login issues a new random access token valid for 90 days. Login and share answer through the
// listener on the main looper, with the JSON the SDK gives; no activity is started, so no activity
// result carries an answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN = 90L * 24 * 3600;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appId;
    private final Context context;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        // authorities is ignored in this stub; the QQ SDK uses it as the FileProvider authority
        // for the files it shares.
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("tencent_stand_in", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid_" + appId, null);
        if (openId == null) {
            openId = newId();
            prefs.edit().putString("openid_" + appId, openId).apply();
        }
        accessToken = newId();
        expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        JSONObject response = new JSONObject(Map.<String, Object>of("ret", 0, "openid", openId,
                "access_token", accessToken, "expires_in", EXPIRES_IN, "msg", ""));
        main.post(() -> listener.onComplete(response));
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("targetUrl"))) {
            main.post(() -> listener.onError(new UiError(-6, "传入参数有误!", null)));
        } else {
            main.post(() -> listener.onComplete(new JSONObject(Map.<String, Object>of("ret", 0))));
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }
}
