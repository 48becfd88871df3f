/*
 * Checks the rules that the map features depend on: LocationManager's listener list, the map view
 * following its activity's lifecycle, the marker list kept by GoogleMapView, and who may edit or
 * report a spot. The tests use the base class's helpers for signing in, creating spots, opening
 * the map and finding markers by spot id.
 */
package com.common.app.ui.map;

import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.common.app.api.session.UserManager;
import com.common.app.location.LocationManager;
import com.common.app.map.TextMapActivity;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.response.Post;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.map.fishing.FishSpotDetailsActivity;
import com.common.app.ui.release.PutFishSpotActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;

/** What the map jobs rest on: the location listener list, marker bookkeeping, own-spot checks. */
public class MapRulesTest extends MapStandIn {

    /** Counts what it is told and leaves the list while being told, as the app's listeners do. */
    static class OneShot implements LocationManager.LocationListener {
        /**
         * Counts of calls received; each instance leaves after its first call, so each count must
         * stay at 1 or below.
         */
        int fixes, failures;

        @Override
        public void onLocationReceived(AMapLocation location) {
            fixes++;
            // Removing itself inside the callback checks that LocationManager copes with its list
            // changing while it is being walked.
            LocationManager.getInstance().removeOnLocationListener(this);
        }

        @Override
        public void onLocationFailed() {
            failures++;
            LocationManager.getInstance().removeOnLocationListener(this);
        }
    }

    @Test
    public void locationListenersAreToldOnceAndMayLeaveWhileTold() {
        signIn("13900000301");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OneShot a = new OneShot(), b = new OneShot();
        LocationManager.getInstance().addOnLocationListener(a);
        LocationManager.getInstance().addOnLocationListener(b);
        LocationManager.getInstance().initWithPermission(activity);
        // Fixes can be fed only after initWithPermission has registered a listener on the location
        // client.
        waitFor(() -> LocationClient.listener != null);
        LocationClient.fix(30.80, 104.20);
        LocationClient.fix(30.81, 104.21);
        // Two fixes were sent but each listener counts one, since it left after the first; the
        // manager still keeps the second fix, latitude 30.81, as the last location.
        assertEquals(1, a.fixes);
        assertEquals(1, b.fixes);
        assertEquals(30.81, LocationManager.getInstance().getLastLocation().getLatitude(), 1e-9);

        OneShot c = new OneShot(), d = new OneShot();
        LocationManager.getInstance().addOnLocationListener(c);
        LocationManager.getInstance().addOnLocationListener(d);
        // The same holds for failures with the fresh listeners c and d, and the final check shows
        // that no failure reached the removed listener a and no fix reached c.
        LocationClient.fail();
        LocationClient.fail();
        assertEquals(1, c.failures);
        assertEquals(1, d.failures);
        assertEquals(0, c.fixes + a.failures);
    }

    @Test
    public void plainMapFollowsItsScreen() {
        ActivityController<TextMapActivity> screen = Robolectric.buildActivity(TextMapActivity.class).setup();
        // The map view is the first child of the content view, and its shadow records the last
        // lifecycle call it received.
        PlainMapView map = Shadow.extract(((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("resumed", map.told);
        screen.pause();
        assertEquals("paused", map.told);
        screen.resume();
        assertEquals("resumed", map.told);
        // Destroying goes through pause and stop first, as an activity must.
        screen.pause().stop().destroy();
        assertEquals("destroyed", map.told);
    }

    @Test
    public void markersLeaveTheMapAndTheListWhenClearedOrRemoved() throws Exception {
        signIn("13900000303");
        Post one = spot("东湾", "2", 30.82, 104.22);
        Map map = openMap();
        GoogleMapView view = host.findViewById(R.id.googleMapView);
        waitFor(() -> marker(map, one.id) != null);
        Marker first = marker(map, one.id);
        // A finished camera move over the spot redraws the markers: the first marker must be
        // removed, and a new one must appear for the same spot.
        map.camera.onCameraChangeFinish(new CameraPosition(new LatLng(30.82, 104.22), 14, 0, 0));
        waitFor(first::isRemoved);
        waitFor(() -> marker(map, one.id) != null);
        // The private markers list is read by reflection, and it must hold as many entries as
        // there are shown markers with a snippet.
        Field field = GoogleMapView.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<?> kept = (List<?>) field.get(view);
        assertEquals(map.shown().stream().filter(m -> m.getSnippet() != null).count(), kept.size());

        Marker again = marker(map, one.id);
        // removeMarker must take the marker off the map and also out of the kept list.
        view.removeMarker(again);
        assertTrue(again.isRemoved());
        assertFalse(kept.contains(again));

        view.updateMyLocation(new AMapLocation("gps"));
        // The own-location marker has the title "-1". Clicking it must return false and start no
        // activity, which is checked after idling the main looper so any posted start would
        // already have run.
        Marker me = map.shown().stream().filter(m -> "-1".equals(m.getTitle())).findFirst().get();
        assertFalse(map.markerClick.onMarkerClick(me));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void ownSpotIsEditedByItsOwnerAndReportedByOthersWhenSignedIn() {
        signIn("13900000304");
        Post mine = spot("老码头", "0", 30.83, 104.23);
        Post secret = spot("秘密湾", "2", 30.84, 104.24);
        FishSpotDetailsActivity own = Robolectric.buildActivity(FishSpotDetailsActivity.class,
                FishSpotDetailsActivity.createIntent(app(), detail(mine.id))).setup().get();
        own.findViewById(R.id.iv_more).performClick();
        // For the spot's owner, the more button opens PutFishSpotActivity, and answering it with
        // the edited post must update the shown content.
        Intent edit = started(own);
        assertEquals(PutFishSpotActivity.class.getName(), edit.getComponent().getClassName());
        Post edited = detail(mine.id);
        edited.content = "新码头";
        shadowOf(own).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result_intent_data", edited));
        assertEquals("新码头", ((TextView) own.findViewById(R.id.tv_content)).getText().toString());

        // A second account, then marked as logged out, opens the same spot; the popup's bad item
        // must send it to LoginActivity.
        signIn("13900000305");
        Post other = detail(mine.id);
        UserManager.getInstance().putLoginStatus(false);
        FishSpotDetailsActivity sheet = Robolectric.buildActivity(FishSpotDetailsActivity.class,
                FishSpotDetailsActivity.createIntent(app(), other)).setup().get();
        sheet.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_fishing_bad).performClick();
        assertEquals(LoginActivity.class.getName(), started(sheet).getComponent().getClassName());

        Map map = openMap();
        waitFor(() -> marker(map, mine.id) != null);
        // Seen from this other account, the spot created with "2" gets no marker, while the one
        // created with "0" does.
        assertNull(marker(map, secret.id));
    }
}
