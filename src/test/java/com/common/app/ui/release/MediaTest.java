/*
 * Robolectric tests for the camera, the album picker and the full-screen video player. The camera
 * and the album return their selection as a FileBean list in a RESULT_OK result intent, which
 * result() reads. Stage.idle is called with a millisecond count so the recording clock and posted
 * UI work move on. Album tests first fill the media store through deviceMedia().
 */
package com.common.app.ui.release;

import static com.common.app.common.activity.ChooseImagesActivityTest.mediaStore;
import static com.common.app.ui.release.Stage.idle;
import static com.common.app.ui.map.MapStandIn.app;
import static com.common.app.ui.wo.WoTest.pull;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.provider.MediaStore;
import android.view.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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
                RecorderVideoActivity.createIntent(app(), new ArrayList<>(), photoOnly)).setup().get();
    }

    /**
     * Checks RESULT_OK first, so a cancelled activity fails here instead of yielding a null list
     * from the "result_intent_data" extra.
     */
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
        // At 14.9 s the clock shows 14秒 and the player is still hidden. Another 200 ms passes the
        // 15 s limit, so recording stops on its own and the inline player appears.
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

    @Test
    public void stoppingARecordingEarlyKeepsTheClipAndStopsTheClock() {
        RecorderVideoActivity camera = camera(false);
        ((TabLayout) camera.findViewById(R.id.tabLayout)).getTabAt(1).select();
        camera.findViewById(R.id.iv_take).performClick();
        // After 3.05 s of recording the clock shows 3秒. Once iv_record stops the recording, 2 s
        // more must leave the clock at 3秒 and show the clip in the player.
        idle(3050);
        camera.findViewById(R.id.iv_record).performClick();
        idle(2000);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.aliVideoPlayer).getVisibility());
        assertEquals("3秒", Stage.text(camera, R.id.tv_time));
    }

    /** Ten pictures and a video in the device's media store; each query reads them anew. */
    private static void deviceMedia() {
        Object[][] images = new Object[10][];
        // Ten images, p1 to p10, with second values 999 down to 990, plus one video at 2000. The
        // tests expect grid position 0 to be the video and positions 1 to 10 to be p1 to p10.
        for (int i = 0; i < 10; i++) images[i] = new Object[]{"/sdcard/DCIM/p" + (i + 1) + ".jpg", 999L - i};
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[]{"/sdcard/DCIM/v.mp4", 2000L});
    }

    private static PostChooseResActivity album(boolean forbidVideo) throws Exception {
        deviceMedia();
        PostChooseResActivity album = Robolectric.buildActivity(PostChooseResActivity.class,
                PostChooseResActivity.createIntent(app(), new ArrayList<>(), forbidVideo)).setup().get();
        waitFor(() -> album.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return album;
    }

    private static RecyclerView grid(PostChooseResActivity album) {
        // The grid is taken as the first child of the view pager's first page.
        return (RecyclerView) ((ViewGroup) ((ViewGroup) album.findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(0);
    }

    private static void tap(PostChooseResActivity album, int position) {
        RecyclerView grid = grid(album);
        // Scrolls and idles so the target row is bound, because findViewHolderForAdapterPosition
        // returns null for a position with no bound view.
        grid.scrollToPosition(position);
        idle(50);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image).performClick();
    }

    @Test
    public void oneVideoAloneOrUpToNinePictures() throws Exception {
        PostChooseResActivity album = album(false);
        // Trace: tap 0 selects the video, tap 1 is refused because a video is selected, and tap 0
        // again deselects it. Taps 1 to 9 then select nine pictures and tap 10 is refused at the
        // limit of nine. Tap 0 is refused next because pictures are selected, and the result holds
        // nine pictures with p1 first.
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
    public void pullingTheAlbumAgainListsEachFileOnce() throws Exception {
        PostChooseResActivity album = album(false);
        // 11 items: ten pictures and one video. A refresh after the media store is filled again
        // must keep 11 and not append duplicates.
        int files = grid(album).getAdapter().getItemCount();
        deviceMedia();
        SwipeRefreshLayout pull = pull(album);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(11, files);
        assertEquals(files, grid(album).getAdapter().getItemCount());
    }

    @Test
    public void photoOnlyRefusesVideo() throws Exception {
        PostChooseResActivity album = album(true);
        // With forbidVideo set, the video tap only shows a toast, so finishing returns an empty
        // list, still with RESULT_OK.
        tap(album, 0);
        assertEquals("当前不能选择视频", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.tv_finish).performClick();
        assertTrue(result(album).isEmpty());
    }

    @Test
    public void playsFullScreen() throws Exception {
        File clip = new File(app().getCacheDir(), "clip.mp4");
        // Writes a small file so the player has a real path to open.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.createIntent(app(), clip.getAbsolutePath())).setup().get();
        waitFor(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        player.findViewById(R.id.videoView).performClick();
        // Once the player is ready, a tap on the video view closes the activity.
        assertTrue(player.isFinishing());
    }
}
