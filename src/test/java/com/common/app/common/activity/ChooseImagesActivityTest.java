/*
 * Tests the image chooser screen against media-store rows served by RoboCursors keyed by content
 * uri. The activity is built through Robolectric, and helpers find its grid and its text views.
 * One test loads images and a video, narrows the grid to a folder through the popup and returns
 * one pick. The other leaves the store without cursors and expects the error view.
 */
package com.common.app.common.activity;

import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The album: the media store's rows read into folders, a folder chosen, a picture picked. The
 * store's answers are the resolver's cursors (no media provider stands behind the authority).
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseImagesActivityTest {

    /** The device's media store holds these rows (path, date added). */
    public static void mediaStore(android.net.Uri uri, Object[]... rows) {
        // Columns are path then date added, so each row array must give them in that order, e.g.
        // {"/sdcard/DCIM/Camera/a.jpg", 300L}.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED));
        cursor.setResults(rows);
        // Each uri gets its own cursor, so images and videos are set with separate calls.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    private static ChooseImagesActivity open() {
        // Registered here as well, so a test that never calls mediaStore still has the authority
        // in place.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        return Robolectric.buildActivity(ChooseImagesActivity.class, ChooseImagesActivity.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<FileBean>(), 9)).setup().get();
    }

    public static RecyclerView grid(Activity activity) {
        // The grid is the first child of chooseResView rather than a view with its own id.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.chooseResView)).getChildAt(0);
    }

    private static View withText(View view, CharSequence text) {
        // Depth-first search that returns the first TextView whose text equals the given text, or
        // null when none matches.
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void readsFoldersAndPicksFromOne() throws Exception {
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new Object[]{"/sdcard/DCIM/Camera/a.jpg", 300L}, new Object[]{"/sdcard/Pictures/Shots/b.png", 200L});
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[]{"/sdcard/DCIM/Camera/c.mp4", 100L});
        ChooseImagesActivity album = open();
        TextView folder = album.findViewById(R.id.tv_folder);
        // Two images plus one video make 3 items before any folder is chosen.
        waitFor(() -> grid(album).getAdapter().getItemCount() == 3);

        folder.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView folders = popup.getContentView().findViewById(R.id.recyclerView);
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition finds none.
        folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        folders.layout(0, 0, 480, 800);
        // There are three entries, although the rows sit in two folders, Camera and Shots.
        // Position 1 is Camera.
        assertEquals(3, folders.getAdapter().getItemCount());
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling the main looper runs the work posted by the folder click before its effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", folder.getText().toString());
        // Camera holds a.jpg and c.mp4, hence 2 items.
        assertEquals(2, grid(album).getAdapter().getItemCount());

        waitFor(() -> grid(album).findViewHolderForAdapterPosition(0) != null);
        grid(album).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        // The toolbar's 完成 button has no id here, so it is found by its text. Picking position 0
        // yields a.jpg, as the final assertion expects.
        withText(album.findViewById(R.id.toolbar), "完成").performClick();
        ArrayList<FileBean> picked = shadowOf(album).getResultIntent().getParcelableArrayListExtra("result_intent_data");
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(new FileBean("/sdcard/DCIM/Camera/a.jpg", "image")), picked);
    }

    /** No cursor for the media store: the loader fails and the error view shows. */
    @Test
    public void anUnreadableMediaStoreShowsTheErrorView() throws Exception {
        ChooseImagesActivity album = open();
        View error = withText(album.findViewById(R.id.loadingView), album.getString(R.string.load_error));
        waitFor(error::isShown);
        // The failed load leaves the grid empty.
        assertEquals(0, grid(album).getAdapter().getItemCount());
    }
}
