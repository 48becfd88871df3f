package com.common.app.ui.release;

import static com.common.app.ui.map.MapStandIn.app;
import static com.common.app.ui.wo.WoTest.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.amap.api.location.*;
import com.common.app.api.*;
import com.common.app.location.LocationManager;
import com.common.app.network.body.*;
import com.common.app.network.response.*;
import com.google.gson.reflect.TypeToken;
import com.sheng.wang.media.model.FileBean;
import java.io.*;
import java.lang.reflect.*;
import java.time.*;
import java.util.*;

/** Shared steps of the publishing tests: device input, reading what was published. */
final class Stage {

    static void idle(long millis) {
        // idleFor runs only the tasks that become due within this stretch of looper time, so
        // delayed posts that are further out stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent next(Activity activity, Class<?> expected) {
        // The intent is taken off Robolectric's queue of started activities, so each call checks
        // the next screen in the order the screens were started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // the location SDK reports a fix, as the device would
    static void deliverFix() throws Exception {
        // Error code 0 makes the fix count as a success; the coordinates and city code are fixed,
        // so any screen that reads the location always gets the same place.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.6);
        fix.setLongitude(104.0);
        fix.setCityCode("028");
        fix.setErrorCode(0);
        // The listener is a private field, so it is fetched by reflection and called directly;
        // this runs LocationManager's own handling. If the field is renamed, the lookup throws
        // NoSuchFieldException.
        Field f = LocationManager.class.getDeclaredField("locationListener");
        f.setAccessible(true);
        ((AMapLocationListener) f.get(LocationManager.getInstance())).onLocationChanged(fix);
    }

    static FileBean picture(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40×30 JPEG is written, so code that opens or decodes the path finds a
            // readable image rather than an empty file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return new FileBean(file.getAbsolutePath(), "image");
    }

    static void pick(Activity activity, Intent request, FileBean... files) {
        // receiveResult matches on the request intent, so request must be the intent the activity
        // itself started; the files go in as a parcelable list under the key the picker result
        // uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("result_intent_data", new ArrayList<>(Arrays.asList(files))));
    }

    static void clickText(Activity activity, String text) {
        // The search starts at the decor view, so it covers the whole window; a missing text fails
        // the test with an AssertionError naming that text.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view with text " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order: a view is checked before its children, and the
        // first match wins. contentEquals compares the shown characters without building a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static List<Post> rows(String kind, String userNo) {
        // A ListBody of 0 supplies the form for the first page; each call blocks on the first
        // emission of the request.
        java.util.Map<String, String> form = new ListBody(0).getForm();
        ApiService api = api();
        // Only "points", "hits" and "activities" pick their own endpoint; any other kind string
        // falls through to the user's posts.
        return (kind.equals("points") ? api.getUserPoints(userNo, form) : kind.equals("hits") ? api.getUserHits(userNo, form)
                : kind.equals("activities") ? api.getUserActivities(userNo, form) : api.getUserPosts(userNo, form))
                .blockingFirst().getData(new TypeToken<ListResponse<Post>>() {
                }.getType()).rows;
    }
}
