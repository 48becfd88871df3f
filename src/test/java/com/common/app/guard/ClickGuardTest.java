/*
 * Tests ClickGuard's gate on clicks. With no login it starts LoginActivity. With a login but no
 * avatar, it starts EditUserInfoActivity only when the profile check is on. Otherwise it passes
 * the click to the wrapped listener, counted in delegated.
 */
package com.common.app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.common.app.api.session.UserManager;
import com.common.app.ui.login.EditUserInfoActivity;
import com.common.app.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View view = new View(activity);
    private int delegated;

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what the last
     * click started, or null when it started nothing.
     */
    private String clickAndGetStarted(ClickGuard guard) {
        guard.onClick(view);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        assertEquals(LoginActivity.class.getName(), clickAndGetStarted(new ClickGuard(v -> delegated++)));
        assertEquals(0, delegated);
    }

    @Test
    public void incompleteProfileIsSentToTheEditorOnlyWhenChecked() {
        // Logged in with a nickname but no avatar, the profile counts as incomplete.
        UserManager.getInstance().putLoginStatus(true);
        UserManager.getInstance().putString("user_nickname", "angler");

        assertEquals(EditUserInfoActivity.class.getName(), clickAndGetStarted(new ClickGuard(true, v -> delegated++)));
        // With the check off, the click goes through and delegated rises to 1.
        assertNull(clickAndGetStarted(new ClickGuard(false, v -> delegated++)));
        assertEquals(1, delegated);

        UserManager.getInstance().putString("user_avatar", "http://127.0.0.1/a.png");
        // Once an avatar is saved, the checked guard also lets the click through, and delegated
        // rises to 2.
        assertNull(clickAndGetStarted(new ClickGuard(true, v -> delegated++)));
        assertEquals(2, delegated);
    }
}
