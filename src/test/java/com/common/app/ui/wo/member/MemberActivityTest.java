/*
 * A Robolectric test that opens the member screen for a new user and checks the VIP state text and
 * the nickname.
 */
package com.common.app.ui.wo.member;

import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @Test
    public void showsTheUsersVipState() {
        newUser("钓友");
        Activity activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // A fresh user has no membership, so the screen should settle on "未开通会员" once its data has
        // loaded.
        waitFor(() -> withText(decor(activity), "未开通会员") != null);

        assertEquals("未开通会员", ((TextView) activity.findViewById(R.id.tv_vip_state)).getText().toString());
        // Only the start of the nickname is checked.
        assertTrue(((TextView) activity.findViewById(R.id.tv_nickname)).getText().toString().startsWith("钓友"));
    }
}
