package com.common.app.ui.wo.person;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.api.session.UserManager;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditPersonActivityTest {

    @Test
    public void avatarGenderNicknameAndIntroReachTheServer() throws Exception {
        Login me = newUser("旧名字");
        Activity activity = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        TextView gender = activity.findViewById(R.id.tv_gender);

        activity.findViewById(R.id.iv_face).performClick();
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result_intent_data", new FileBean(photo.getPath())));
        waitFor(() -> UserManager.getInstance().getString2("user_avatar").endsWith(".jpg"));

        gender.performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> "男".contentEquals(gender.getText()));
        assertEquals("男", gender.getText().toString());

        ((EditText) activity.findViewById(R.id.et_nickname)).setText("新名字");
        ((EditText) activity.findViewById(R.id.et_introduction)).setText("只钓翘嘴");
        withText(decor(activity), "保存").performClick();
        waitFor(activity::isFinishing);

        LureUser user = api().getUserDetail(me.user_no).blockingFirst().getData(LureUser.class);
        assertEquals("新名字", user.username);
        assertEquals("只钓翘嘴", user.intro);
        assertEquals("1", user.gender);
        assertEquals(UserManager.getInstance().getString2("user_avatar"), user.avatar);
    }
}
