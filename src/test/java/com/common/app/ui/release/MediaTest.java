package com.common.app.ui.release;

import static com.common.app.ui.release.Stage.idle;
import static com.common.app.ui.map.MapStandIn.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import androidx.recyclerview.widget.RecyclerView;
import com.common.app.ui.svideo.*;
import com.google.android.material.tabs.TabLayout;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** Camera (photo, 15 s video with inline playback), album picker and full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static RecorderVideoActivity camera(boolean photoOnly) {
        return Robolectric.buildActivity(RecorderVideoActivity.class,
                RecorderVideoActivity.createIntent(Stage.app(), new ArrayList<>(), photoOnly)).setup().get();
    }

    private static ArrayList<FileBean> result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("result_intent_data");
    }

    @Test
    public void takesAPhoto() {
        RecorderVideoActivity camera = camera(false);
        camera.findViewById(R.id.iv_take).performClick();
        idle(0);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_finish_view).getVisibility());
        camera.findViewById(R.id.tv_finish).performClick();
        List<FileBean> files = result(camera);
        assertEquals(1, files.size());
        assertFalse(files.get(0).isVideo());
        assertTrue(new File(files.get(0).getPath()).length() > 0);
    }

    @Test
    public void recordsAVideoOfAtMost15Seconds() throws Exception {
        RecorderVideoActivity camera = camera(false);
        ((TabLayout) camera.findViewById(R.id.tabLayout)).getTabAt(1).select();
        camera.findViewById(R.id.iv_take).performClick();
        idle(14900);
        assertEquals("14秒", Stage.text(camera, R.id.tv_time));
        assertEquals(View.GONE, camera.findViewById(R.id.aliVideoPlayer).getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.aliVideoPlayer).getVisibility());
        // the inline player prepares the clip and plays it: the progress bar replaces the spinner
        waitFor(() -> camera.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, camera.findViewById(R.id.pb_loading).getVisibility());
        camera.findViewById(R.id.tv_finish_video).performClick();
        List<FileBean> files = result(camera);
        assertEquals(1, files.size());
        assertTrue(files.get(0).isVideo() && new File(files.get(0).getPath()).exists());
    }

    /** The device's media store: rows of {path, date added (s), duration (ms)}. */
    public static class DeviceMedia extends ContentProvider {
        static Object[][] images, videos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> columns = Arrays.asList(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION);
            for (Object[] row : uri.toString().contains("/video/") ? videos : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : 0;
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static PostChooseResActivity album(boolean forbidVideo) throws Exception {
        DeviceMedia.images = new Object[10][];
        for (int i = 0; i < 10; i++) DeviceMedia.images[i] = new Object[]{"/sdcard/DCIM/p" + (i + 1) + ".jpg", 999L - i, 0L};
        DeviceMedia.videos = new Object[][]{{"/sdcard/DCIM/v.mp4", 2000L, 8000L}};
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        PostChooseResActivity album = Robolectric.buildActivity(PostChooseResActivity.class,
                PostChooseResActivity.createIntent(Stage.app(), new ArrayList<>(), forbidVideo)).setup().get();
        waitFor(() -> album.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return album;
    }

    private static void tap(PostChooseResActivity album, int position) {
        RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewGroup) album.findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0);
        grid.scrollToPosition(position);
        idle(50);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image).performClick();
    }

    @Test
    public void oneVideoAloneOrUpToNinePictures() throws Exception {
        PostChooseResActivity album = album(false);
        tap(album, 0);
        tap(album, 1);
        assertEquals("不能同时选择视频和图片", ShadowToast.getTextOfLatestToast());
        tap(album, 0);
        for (int i = 1; i <= 10; i++) tap(album, i);
        assertEquals("最多可选择9张图片", ShadowToast.getTextOfLatestToast());
        tap(album, 0);
        assertEquals("不能同时选择视频和图片", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.tv_finish).performClick();
        List<FileBean> files = result(album);
        assertEquals(9, files.size());
        assertEquals("/sdcard/DCIM/p1.jpg", files.get(0).getPath());
        assertFalse(files.get(8).isVideo());
    }

    @Test
    public void photoOnlyRefusesVideo() throws Exception {
        PostChooseResActivity album = album(true);
        tap(album, 0);
        assertEquals("当前不能选择视频", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.tv_finish).performClick();
        assertTrue(result(album).isEmpty());
    }

    @Test
    public void playsFullScreen() throws Exception {
        File clip = new File(Stage.app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.createIntent(Stage.app(), clip.getAbsolutePath())).setup().get();
        waitFor(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        player.findViewById(R.id.videoView).performClick();
        assertTrue(player.isFinishing());
    }
}
