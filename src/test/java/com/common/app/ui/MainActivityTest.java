/*
 * Runs MainActivity under Robolectric against the backend that StandInBackend.start() returns and
 * checks four behaviours: the message tab badge, the publish button for a logged-out user, a
 * drawer opened by an event, and the update dialog. Each test builds a fresh activity with
 * start(), which also drains the main looper. Input reaches the activity in three ways: EventBus
 * posts, UserManager values, or versions published on the server before start(). Steps that depend
 * on background work are followed by idle() so their results land before the asserts.
 */
package com.common.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.common.app.StandInBackend;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.model.Pair;
import com.common.app.ui.login.LoginActivity;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can publish versions or reach into the server before the activity starts.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = StandInBackend.start();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so clicks and layout behave as on screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return main;
    }

    private static void idle() {
        // Forty rounds of 25 ms advance the main looper's clock by about a second and also wait
        // about a second of real time. The real sleep lets work on other threads post its results,
        // and the next round then runs them.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting the wait end early and
                // unnoticed.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void messageBadgeSumsThePushCountersPastNinetyNine() {
        MainActivity main = start();
        TextView badge = findBadge(main);
        // The badge is expected to show the sum of the push counters: 2 + 3 gives "5".
        UserManager.getInstance().putInt("user_push_fans", 2);
        UserManager.getInstance().putInt("user_push_active", 3);
        // The counters are written first and the event is posted after, so the activity finds the
        // new values when it reacts.
        EventBus.getDefault().post(new Pair("push_fans"));
        idle();
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Raising one counter to 98 makes the sum 2 + 98 = 100, which is above 99 and is expected
        // to read "99+".
        UserManager.getInstance().putInt("user_push_active", 98);
        EventBus.getDefault().post(new Pair("push_active"));
        idle();
        assertEquals("99+", badge.getText().toString());
    }

    @Test
    public void publishButtonSendsALoggedOutUserToLogin() {
        MainActivity main = start();
        // Nothing in this test logs a user in, so the click must lead to LoginActivity.
        main.findViewById(R.id.iv_release).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapSettingEventOpensTheRightDrawer() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The second argument is the event's payload, a JSON string with a latitude and a
        // longitude.
        EventBus.getDefault().post(new Pair("map_open_setting", "{\"latitude\":30.6,\"longitude\":104.06}"));
        for (int i = 0; i < 40; i++) {
            // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            // isDrawerOpen only turns true once the slide has run to its end, so each round both
            // idles the looper and steps the drawer's scroll.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersion() {
        server.publishVersion(1, "1.0", 1, "same version", new byte[]{1});
        // ShadowDialog.getLatestDialog() spans the whole test, so a null here means this first
        // start showed no dialog at all.
        start();
        assertNull(ShadowDialog.getLatestDialog());

        server.publishVersion(2, "1.1", 1, "fixes", new byte[]{1, 2});
        // A second activity is started so the newly published version is checked on a launch of
        // its own.
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anUpdateThatIsNotFoundClosesTheDownloadDialog() throws Exception {
        server.publishVersion(2, "1.1", 1, "fixes", new byte[]{1, 2});
        // Reaches the server's private objects map by reflection and empties it after publishing.
        // The test relies on this to make the download of the offered update fail to find its
        // file.
        java.lang.reflect.Field objects = BackendServer.class.getDeclaredField("objects");
        objects.setAccessible(true);
        ((java.util.Map<?, ?>) objects.get(server)).clear();
        start();
        // The latest dialog here is the update offer. Confirming it must lead to a
        // DownloadProgressDialog that is closed again once the download fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_bt_Confirm).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static TextView findBadge(MainActivity main) {
        // The message badge lives in the custom view of the fourth tab, index 3. getCustomView()
        // is null for a tab without one, so this relies on the activity having set it.
        return ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout))
                .getTabAt(3).getCustomView().findViewById(R.id.tv_tab_badge);
    }
}
