/*
 * Tests two viewer screens against the StandInBackend server. The gallery test stores one real
 * JPEG on the server, opens the gallery at it, taps save and waits for the toast and the
 * media-scan broadcast. The web test checks that the page loads its url and shows its title in the
 * toolbar.
 */
package com.common.app.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.common.app.StandInBackend;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The full-screen gallery with its save button, and the in-app H5 page. */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {

    /**
     * Encodes a blank 16×16 bitmap as JPEG and PUTs it to the url, failing unless the server
     * answers 200. Returning the url lets the call sit inline in the picture list.
     */
    private static String putPicture(String url) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(jpeg.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        return url;
    }

    @Test
    public void galleryOpensAtThePositionAndSavesThePicture() throws Exception {
        String base = StandInBackend.start().baseUrl();
        // Only the picture at index 1 is stored, and that is the one the gallery opens at and
        // saves; a.jpg and c.jpg are never uploaded.
        List<String> pictures = Arrays.asList(base + "oss/a.jpg", putPicture(base + "oss/gallery/b.jpg"), base + "oss/c.jpg");
        Application app = RuntimeEnvironment.getApplication();
        BigImagesActivity gallery = Robolectric.buildActivity(BigImagesActivity.class,
                BigImagesActivity.createIntent(app, pictures, 1)).setup().get();
        // The index label is one-based: position 1 of 3 reads 2/3.
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_index)).getText().toString());

        gallery.findViewById(R.id.tv_save).performClick();
        // Saving finishes asynchronously, so the main looper is idled every 20 ms for up to 5 s
        // until a toast appears.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.image_save_success), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the scan request for the saved file, and its path must hold
        // a non-empty file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    @Test
    public void webPageLoadsTheUrlUnderItsTitle() {
        String url = StandInBackend.start().baseUrl() + "aboutus";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(
                RuntimeEnvironment.getApplication(), new WebViewActivity.WebData("关于我们", url))).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.db_activity_wb)).getLastLoadedUrl());
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The title has no id, so every toolbar child is checked, and a match on any TextView
        // counts.
        boolean titled = false;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            titled |= child instanceof TextView && "关于我们".contentEquals(((TextView) child).getText());
        }
        assertTrue(titled);
    }
}
