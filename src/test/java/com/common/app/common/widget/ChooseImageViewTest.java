/*
 * Tests ChooseImageView's uploading and editing against the StandInBackend server. One helper
 * attaches a view to a throwaway activity and fills it with FileBeans. Another calls upload2oss
 * and waits for its callback to set the result fields. The tests then compare the returned urls,
 * the fetched bytes, the rotation and the toasts.
 */
package com.common.app.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.StandInBackend;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

/** Uploading what was chosen: new local files go to the OSS stand-in, uploaded ones are kept. */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageViewTest {

    /**
     * Written by the upload callback: urls and direction on success, failed on error. JUnit makes
     * a new test instance for each test, so each test starts with them unset.
     */
    private List<String> urls;
    private String direction;
    private boolean failed;

    /**
     * Each call builds a new host activity, so views from different calls share no parent.
     */
    private ChooseImageView chooser(FileBean... files) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseImageView view = new ChooseImageView(host);
        host.setContentView(view);
        view.setData(Arrays.asList(files));
        return view;
    }

    private void upload(ChooseImageView view) throws InterruptedException {
        view.upload2oss(new ChooseImageView.UploadCallback() {
            @Override
            public void onUploaded(List<String> uploaded, String uploadedDirection) {
                urls = uploaded;
                direction = uploadedDirection;
            }

            @Override
            public void onError() {
                failed = true;
            }
        });
        // The result arrives asynchronously, so the main looper is idled every 20 ms for up to 5 s
        // until either callback has fired. The assertion then fails a test that got neither.
        long end = System.currentTimeMillis() + 5000;
        while (urls == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no upload result", urls != null || failed);
    }

    private static FileBean localFile(String name, String type, byte[] content) throws Exception {
        // name becomes the temp file's suffix, e.g. ".jpg", with chosen as the prefix.
        File file = File.createTempFile("chosen", name);
        Files.write(file.toPath(), content);
        return new FileBean(file.getAbsolutePath(), type);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void keepsUploadedImagesAndUploadsNewOnes() throws Exception {
        BackendServer server = StandInBackend.start();
        // A FileBean built from a url stands for an image already uploaded, and the upload must
        // return that url unchanged.
        String kept = server.baseUrl() + "oss/upload/kept.jpg";
        byte[] picture = {1, 2, 3, 4, 5};
        ChooseImageView view = chooser(new FileBean(kept), localFile(".jpg", "image", picture));
        // With images the view reports type 1; the video test below expects 2.
        assertEquals(1, view.getType());

        upload(view);
        // Results keep the chosen order: the kept url first, then the new upload under the OSS
        // endpoint, holding the same five bytes.
        assertEquals(kept, urls.get(0));
        assertTrue(urls.get(1).startsWith(OssHelper.endpoint + "/"));
        assertArrayEquals(picture, fetch(urls.get(1)));
        // An upload of images only reports direction "0", while the video test gets its rotation
        // "90" back.
        assertEquals("0", direction);
    }

    @Test
    public void uploadsAVideoWithItsRotation() throws Exception {
        BackendServer server = StandInBackend.start();
        StandInBackend.loginAs("13800000401");
        byte[] movie = "mp4 frames".getBytes();
        FileBean video = localFile(".mp4", "video", movie);
        video.rotation = "90";
        ChooseImageView view = chooser(video);
        assertEquals(2, view.getType());

        upload(view);
        assertEquals(1, urls.size());
        // OssHelper.endpoint is the base url without its trailing slash, so this prefix check
        // matches the same server.
        assertTrue(urls.get(0).startsWith(server.baseUrl()));
        assertArrayEquals(movie, fetch(urls.get(0)));
        assertEquals("90", direction);
    }

    @Test
    public void eachChooserKeepsItsOwnAttributesAndDeletesOneImage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseImageView post = new ChooseImageView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxCount, "9").addAttribute(R.attr.showAddButton, "true").build());
        new ChooseImageView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.maxCount, "4").build());
        host.setContentView(post);
        FileBean kept = localFile(".jpg", "image", new byte[]{1});
        post.setData(Arrays.asList(localFile(".jpg", "image", new byte[]{2}), kept, kept, kept, kept));
        RecyclerView grid = post.findViewById(R.id.recyclerView);
        // Measuring and laying out the grid create the tiles that getChildAt(0) reads.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals("five images and the add tile", 6, grid.getAdapter().getItemCount());

        grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Deleting tile 0 removes only the {2} file. The same kept bean, repeated four times,
        // stays, so duplicates are not merged.
        assertEquals(Arrays.asList(kept, kept, kept, kept), post.getData());
    }

    @Test
    public void aVanishedFileFailsWithAToast() throws Exception {
        StandInBackend.start();
        FileBean gone = localFile(".jpg", "image", new byte[]{9});
        // The file is deleted after its FileBean exists, so the upload reaches a path with no file
        // behind it.
        new File(gone.imagePath).delete();

        upload(chooser(gone));
        assertTrue(failed);
        assertEquals("出现异常，请检查设备状态", ShadowToast.getTextOfLatestToast());
    }
}
