/*
 * Covers the login screens: SMS code login, input checks, one-tap number login, QQ login and the
 * WeChat callback activity. setUp starts the backend server that each test logs in against.
 * tearDown clears the number-auth token so a token set in one test cannot start a one-tap login in
 * the next. After each login the tests check the session held by UserManager and which activities
 * were started.
 */
package com.common.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.login.WeChatHelper;
import com.common.app.network.body.EditUsernameBody;
import com.common.app.network.body.PostData;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.WoTest;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.sckj.woailure.R;
import com.sckj.woailure.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept from setUp to issue number-auth tokens and to give its base URL.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandInBackend.start();
    }

    @After
    public void tearDown() {
        PhoneNumberAuthHelper.setStandInToken(null);
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The started activities, in the order started, by class name. */
    private static String started(LoginActivity activity) {
        // The names are prepended because getNextStartedActivity hands back the most recent intent
        // first, so prepending restores start order; for example, Main started before the avatar
        // step yields "MainActivity EditUserInfoActivity(avatar)".
        String names = "";
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String name = i.getComponent().getClassName();
            // Only the simple class name is kept, and a true intent_data_key marks the avatar-only
            // profile step; each entry ends in a space, which trim removes from the last one.
            names = name.substring(name.lastIndexOf('.') + 1) + (i.getBooleanExtra("intent_data_key", false) ? "(avatar) " : " ") + names;
        }
        return names.trim();
    }

    @Test
    public void smsLoginSavesUserConnectsImAndAsksForNickname() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_phone, "13700000001");
        activity.findViewById(R.id.tv_get_sms).performClick();
        // No code is typed: the test waits until the code field has been filled after the request.
        WoTest.waitFor(() -> ((EditText) activity.findViewById(R.id.et_sms)).length() > 0);

        assertTrue(activity.findViewById(R.id.tv_login).isEnabled());
        activity.findViewById(R.id.tv_login).performClick();
        WoTest.waitFor(activity::isFinishing);

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13700000001", UserManager.getInstance().getString("user_phone"));
        // The IM token saved in the session must be one the server accepts.
        assertTrue(BackendServer.isImTokenValid(UserManager.getInstance().getImToken()));
        // 新用户没有昵称：先进主页，再完善资料（昵称步骤）
        assertEquals("MainActivity EditUserInfoActivity", started(activity));
    }

    @Test
    public void invalidPhoneOrCodeKeepsTheButtonOff() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A ten-digit number and a number starting with 2 both keep the button off, and a
        // three-digit code turns it off again even with a valid number.
        type(activity, R.id.et_phone, "1370000000");
        type(activity, R.id.et_sms, "1234");
        assertFalse(activity.findViewById(R.id.tv_login).isEnabled());
        type(activity, R.id.et_phone, "23700000001");
        assertFalse(activity.findViewById(R.id.tv_login).isEnabled());
        type(activity, R.id.et_phone, "13700000001");
        assertTrue(activity.findViewById(R.id.tv_login).isEnabled());
        type(activity, R.id.et_sms, "123");
        assertFalse(activity.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void oneClickLoginOfKnownUserWithoutAvatarAsksForAvatarOnly() {
        // The account is prepared beforehand with a nickname but no avatar, so the login must skip
        // the nickname step and open only the avatar step.
        StandInBackend.loginAs("13700000002");
        EditUsernameBody name = new EditUsernameBody();
        name.username = "路亚老王";
        ApiClient.getInstance().getApiService().updateUsername(new PostData<>(name)).blockingFirst();

        // Setting the token before the activity starts lets the one-tap path log in without any
        // clicks.
        PhoneNumberAuthHelper.setStandInToken(server.issueNumberAuthToken("13700000002"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WoTest.waitFor(activity::isFinishing);

        assertEquals("路亚老王", UserManager.getInstance().getNickname());
        assertEquals("MainActivity EditUserInfoActivity(avatar)", started(activity));
    }

    @Test
    public void qqLoginOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_qq).performClick();
        WoTest.waitFor(activity::isFinishing);

        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatAnswerLogsInThroughWXEntryActivity() {
        // The WeChat OAuth endpoint is pointed at the local server so the code exchange is
        // answered there.
        WeChatHelper.OAUTH_URL = server.baseUrl() + "sns/oauth2/access_token";
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        Bundle extras = new Bundle();
        // The auth response is written into the extras that the callback activity reads.
        resp.toBundle(extras);
        // 微信客户端回调时带的校验字段
        String content = "weixin://sendauth";
        String app = "com.tencent.mm";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", app)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, app))
                .putExtra("_wxapi_command_type", 1);

        // Opening WXEntryActivity with this intent must log in and start MainActivity and nothing
        // else, as the null check afterwards requires.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        WoTest.waitFor(activity::isFinishing);

        assertTrue(UserManager.getInstance().isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
