/*
 * Tests SealNotificationReceiver with broadcast intents shaped like push notifications. An arrived
 * push must raise the fan counter and set the last content in UserManager. A clicked push must
 * start MainActivity. The counting must also work from pushData alone and skip pushData that is
 * not JSON.
 */
package com.common.app.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.common.app.api.session.UserManager;
import com.common.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SealNotificationReceiverTest {

    /**
     * The pushData JSON carries type 10001, which the receiver counts as a new fan.
     */
    private static Intent push(String action) {
        return new Intent(action)
                .putExtra("objectName", "app:push")
                .putExtra("pushContent", "小明关注了你")
                .putExtra("pushData", "{\"type\":\"10001\",\"content\":\"小明关注了你\"}")
                .putExtra("extra", "app:push");
    }

    @Test
    public void pushIsCountedAndItsClickOpensMain() {
        SealNotificationReceiver receiver = new SealNotificationReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), push("io.rong.push.intent.MESSAGE_ARRIVED"));
        assertEquals(1, UserManager.getInstance().getInt("user_push_fans"));
        assertEquals("小明关注了你", UserManager.getInstance().getString("user_push_fans_last_content"));

        receiver.onReceive(RuntimeEnvironment.getApplication(), push("io.rong.push.intent.MESSAGE_CLICKED"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TOP; any extra flag fails the equality.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
    }

    @Test
    public void aPushInPushDataAloneCountsAndTextThatIsNotJsonIsIgnored() {
        SealNotificationReceiver receiver = new SealNotificationReceiver();
        Intent withoutExtra = push("io.rong.push.intent.MESSAGE_ARRIVED");
        // Only pushData is left to identify the push, and the count still reaches 1.
        withoutExtra.removeExtra("extra");
        receiver.onReceive(RuntimeEnvironment.getApplication(), withoutExtra);
        assertEquals(1, UserManager.getInstance().getInt("user_push_fans"));

        // Plain text in pushData is skipped, so the count stays at 1 from the earlier push.
        receiver.onReceive(RuntimeEnvironment.getApplication(), push("io.rong.push.intent.MESSAGE_ARRIVED").putExtra("pushData", "小明关注了你"));
        assertEquals(1, UserManager.getInstance().getInt("user_push_fans"));
    }
}
