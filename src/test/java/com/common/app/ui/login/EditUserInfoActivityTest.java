/*
 * Tests the two-step profile completion in EditUserInfoActivity against a backend that setUp
 * starts with a signed-in account. The flag passed to createIntent picks the first step. With
 * false, the screen starts on the nickname and moves on to the avatar; with true, it opens
 * straight on the avatar. The avatar comes from answering the picker intent with a saved PNG, and
 * the outcome is read back from the API and from UserManager.
 */
package com.common.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.network.response.Login;
import com.common.app.network.response.UserData;
import com.common.app.ui.wo.WoTest;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    /**
     * The signed-in account, whose user_no is used to read back the saved profile.
     */
    private Login login;

    @Before
    public void setUp() {
        StandInBackend.start();
        login = StandInBackend.loginAs("13600000001");
    }

    @Test
    public void nicknameThenAvatarCompleteTheProfile() throws Exception {
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class,
                EditUserInfoActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Next stays disabled until a nickname is typed.
        assertFalse(activity.findViewById(R.id.tv_next).isEnabled());
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("钓鱼小王");
        activity.findViewById(R.id.tv_next).performClick();
        WoTest.waitFor(() -> activity.findViewById(R.id.editAvatarView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.editNickNameView).getVisibility());

        // 选图：头像点击打开选图页，选图结果回传
        activity.findViewById(R.id.iv_face).performClick();
        // The face click starts the picker for a result, and that intent is captured so the result
        // can be addressed to it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = new File(activity.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 bitmap compressed as PNG gives a real image file, so the uploaded avatar
            // path ends with .png as asserted below.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("result_intent_data", new FileBean(image.getAbsolutePath())));
        activity.findViewById(R.id.tv_finish).performClick();
        WoTest.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The server copy of the profile must carry the new nickname and the uploaded avatar. The
        // local session must hold the same avatar and must no longer report the profile as
        // incomplete.
        UserData me = ApiClient.getInstance().getApiService().getUserSimple(login.user_no).blockingFirst().getData(UserData.class);
        assertEquals("钓鱼小王", me.username);
        assertEquals(me.avatar, UserManager.getInstance().getString("user_avatar"));
        assertTrue(me.avatar.endsWith(".png"));
        assertFalse(UserManager.getInstance().isProfileIncomplete());
    }

    @Test
    public void avatarStepSkipsTheNickname() {
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class,
                EditUserInfoActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.editNickNameView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editAvatarView).getVisibility());
        // Finish stays disabled until an avatar is chosen.
        assertFalse(activity.findViewById(R.id.tv_finish).isEnabled());
    }
}
