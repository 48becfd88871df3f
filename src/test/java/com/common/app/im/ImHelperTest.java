/*
 * Tests ImHelper's connection handling and ImPushListener's counters against the StandInBackend
 * server, logging a new user in before each test. Each connection is awaited through waitFor on a
 * flag set by the connect callback. Results are read back from UserManager and from the server's
 * token check.
 */
package com.common.app.im;

import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.im.message.PushMessage;
import com.common.app.network.response.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImHelperTest {

    private Login login;
    /**
     * A one-element array, so the lambda can set the flag while the field stays final.
     */
    private final boolean[] connected = new boolean[1];

    @Before
    public void setUp() {
        StandInBackend.start();
        login = StandInBackend.loginAs("13900000001");
    }

    @Test
    public void goodTokenConnects() {
        ImHelper.connectWithCallback(login.rong, () -> connected[0] = true);
        waitFor(() -> connected[0]);
        assertTrue(connected[0]);
        // A successful connect stores the token it used.
        assertEquals(login.rong, UserManager.getInstance().getImToken());
    }

    @Test
    public void expiredTokenIsRefreshedThenReconnects() {
        // 服务端换发 IM token，本地保存的旧 token 失效
        ApiClient.getInstance().getApiService().updateRongToken().blockingFirst();
        assertFalse(BackendServer.isImTokenValid(login.rong));

        // Connecting with the stale token still reaches the callback, and the stored token is
        // replaced by a new one the server accepts.
        ImHelper.connectWithCallback(login.rong, () -> connected[0] = true);
        waitFor(() -> connected[0]);

        assertTrue(connected[0]);
        String fresh = UserManager.getInstance().getImToken();
        assertNotEquals(login.rong, fresh);
        assertTrue(BackendServer.isImTokenValid(fresh));
    }

    @Test
    public void kickedOffLogsOut() {
        ImHelper.connectWithCallback(login.rong, () -> connected[0] = true);
        waitFor(() -> connected[0]);
        assertTrue(UserManager.getInstance().isLoggedIn());

        RongIMClient.kick();
        // Being kicked clears the session: the user is logged out and the stored IM token becomes
        // empty.
        waitFor(() -> !UserManager.getInstance().isLoggedIn());

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("", UserManager.getInstance().getImToken());
    }

    @Test
    public void pushesCountNewFansAndActivities() {
        ImPushListener listener = new ImPushListener(RuntimeEnvironment.getApplication());
        // Type 10001 counts fans and 10002 counts activity, while 99999 changes neither. Each
        // counter keeps the latest content, so two fan pushes give 2 with the second text.
        listener.onReceived(push("10001", "小明关注了你"), 0);
        listener.onReceived(push("10001", "小红关注了你"), 0);
        listener.onReceived(push("10002", "小明发布了新动态"), 0);
        listener.onReceived(push("99999", "其他"), 0);

        UserManager users = UserManager.getInstance();
        assertEquals(2, users.getInt("user_push_fans"));
        assertEquals("小红关注了你", users.getString("user_push_fans_last_content"));
        assertEquals(1, users.getInt("user_push_active"));
        assertEquals("小明发布了新动态", users.getString("user_push_active_last_content"));
    }

    private static Message push(String type, String content) {
        PushMessage push = new PushMessage();
        push.type = type;
        push.content = content;
        Message message = Message.obtain("system", Conversation.ConversationType.PRIVATE, push);
        message.setObjectName("app:push");
        return message;
    }
}
