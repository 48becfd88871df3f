package com.common.app.ui.wo.person;

import static com.common.app.common.activity.ChooseImagesActivityTest.grid;
import static com.common.app.common.activity.ChooseImagesActivityTest.mediaStore;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.api.session.UserManager;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;
import com.sckj.woailure.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditPersonActivityTest {

    @Test
    public void avatarGenderNicknameAndIntroReachTheServer() throws Exception {
        Login me = newUser("旧名字");
        Activity activity = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        TextView gender = activity.findViewById(R.id.tv_gender);

        // the avatar: a picture of the album, cropped
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/face.png");
        // The DCIM folder may not exist yet on Robolectric's external storage, so it is created
        // before the file is written.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is registered in the faked media store so that the album screen's query lists
        // it.
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[]{photo.getPath(), 1L});
        activity.findViewById(R.id.iv_face).performClick();
        Intent albumIntent = shadowOf(activity).getNextStartedActivity();
        ChooseImagesActivity album = Robolectric.buildActivity(ChooseImagesActivity.class, albumIntent).setup().get();
        // Cells are bound only after the album has loaded, so the test waits for the first view
        // holder before tapping it.
        waitFor(() -> grid(album).findViewHolderForAdapterPosition(0) != null);
        grid(album).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        Intent cropIntent = shadowOf(album).getNextStartedActivity();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Building the crop screen already finishes it with RESULT_OK, so its result can be handed
        // on at once.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Results go back in order: the crop result goes to the album, and only then does the
        // album have its own result to pass to the edit screen.
        shadowOf(album).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        shadowOf(activity).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // newUser set a .png avatar, so a value ending in .jpg shows that the cropped image was
        // uploaded and stored.
        waitFor(() -> UserManager.getInstance().getString("user_avatar").endsWith(".jpg"));

        gender.performClick();
        // The default choice is confirmed without picking one, which gives "男"; on the server this
        // comes back as "1".
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(() -> "男".contentEquals(gender.getText()));
        assertEquals("男", gender.getText().toString());

        ((EditText) activity.findViewById(R.id.et_nickname)).setText("新名字");
        ((EditText) activity.findViewById(R.id.et_introduction)).setText("只钓翘嘴");
        withText(decor(activity), "保存").performClick();
        // The screen finishes only after saving, so waiting for it to finish means the server has
        // the new values.
        waitFor(activity::isFinishing);

        LureUser user = api().getUserDetail(me.user_no).blockingFirst().getData(LureUser.class);
        assertEquals("新名字", user.username);
        assertEquals("只钓翘嘴", user.intro);
        assertEquals("1", user.gender);
        // The avatar is compared with the value the app stored locally, so the server and the
        // client must agree on the uploaded URL.
        assertEquals(UserManager.getInstance().getString("user_avatar"), user.avatar);
    }
}
