/*
 * Boots the app as a launcher would: it resolves the package's launch intent, runs
 * LoadingActivity, follows the activity that one starts into MainActivity, and checks the tab bar.
 * When the output path is given, a post is published first so the screenshot and the text dump
 * show a filled feed. Native graphics mode is what makes drawing the decor view produce real
 * pixels.
 */
package com.common.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start, as a phone does it: App, then the launcher LoadingActivity, which opens MainActivity.
 * With -Dstart.out=DIR it also writes what the screen shows: DIR/main.png and DIR/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithItsTabs() throws Exception {
        // The server must be running before any activity makes requests.
        StandInBackend.start();
        String out = System.getProperty("start.out");
        if (out != null) {
            publishFirstPost();
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher entry is LoadingActivity, so the chain below starts
        // where a phone would.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // LoadingActivity is expected to start MainActivity during its own setup(). The intent it
        // built is reused so MainActivity sees the same extras.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // A hundred rounds of idle plus 30 ms of real sleep give background loads about three
        // seconds to post their results before the tabs are checked.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Five tabs are expected, with the first one selected on arrival.
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        if (out != null) {
            show(main.getWindow().getDecorView(), new File(out));
        }
    }

    /** A first angler and a first post on the stand-in server, published as the app does it. */
    private static void publishFirstPost() {
        StandInBackend.loginAs("13900000000");
        PostBody body = new PostBody();
        body.content = "第一次路亚，收获一条鲈鱼";
        body.type = 1;
        body.tag = "1";
        body.lat = 30.6;
        body.lng = 104.06;
        // blockingFirst() waits for the server's answer, so the post exists before any activity
        // starts.
        ApiClient.getInstance().getApiService().createPost(new PostData<>(body)).blockingFirst();
    }

    private static void show(View root, File dir) throws IOException {
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size. An unmeasured view would give zero
        // width or height, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "main.png"))) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(dir, "texts.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
        assertNotNull(bitmap);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Texts are appended depth first, in child order, one per line. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
