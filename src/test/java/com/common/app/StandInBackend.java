package com.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.login.WeChatHelper;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Login;
import com.common.app.network.response.Sms;
import com.xfht.aliyunoss.OssHelper;

import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import stubserver.BackendServer;

/**
 * Starts the back-end stand-in once per test sandbox on a free local port and points the app at it:
 * the API and H5 base urls, the OSS endpoint and the IM stand-in's token check.
 */
public final class StandInBackend {

    private static BackendServer server;

    /**
     * synchronized, so parallel callers share one server. It is created only once, but everything
     * below runs again on every call.
     */
    public static synchronized BackendServer start() {
        try {
            if (server == null) {
                // Port 0 lets the system choose a free port.
                server = BackendServer.start(0);
            }
        } catch (Exception e) {
            // The checked failure is wrapped so that callers do not have to declare it.
            throw new IllegalStateException(e);
        }
        String base = server.baseUrl();
        BaseUrlConfig.BASE_URL = base;
        BaseUrlConfig.BASE_URL_H5 = base;
        BaseUrlConfig.UserAgreement = base + "member_protocol";
        BaseUrlConfig.PrivacyPolicy = base + "privacy_policy";
        BaseUrlConfig.AboutUs = base + "aboutus";
        BaseUrlConfig.Business = base + "business";
        OssHelper.endpoint = base.substring(0, base.length() - 1);
        WeChatHelper.OAUTH_URL = base + "sns/oauth2/access_token";
        RongIMClient.setTokenResolver(BackendServer::userIdOfImToken);
        // the user has granted what the app asks for, so no permission request is left open
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** Logs a new or known user in by SMS, as the login screen does, and keeps the session. */
    public static Login loginAs(String phone) {
        Sms sms = ApiClient.getInstance().getApiService().getSmsCode(phone).blockingFirst().getData(Sms.class);
        LoginBody body = new LoginBody();
        body.type = 3;
        body.phone = phone;
        body.code = sms.code;
        BaseResponse<Login> response = ApiClient.getInstance().getApiService().login(new PostData<>(body)).blockingFirst();
        Login login = response.getData(Login.class);
        UserManager.getInstance().saveLogin(login);
        return login;
    }
}
