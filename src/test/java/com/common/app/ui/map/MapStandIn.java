/*
 * Sets up the map tests on Robolectric, with AMap driven through shadows in place of the native
 * map SDK. Each test signs in through StandInBackend, builds screens and then acts on what the
 * shadows recorded. The Map shadow keeps every added marker and the listeners the code set, so
 * tests call those listeners directly. LocationClient keeps its listener and start count in static
 * fields that signIn resets, and fix or fail push a location through that listener. Geocoder
 * answers reverse geocoding by posting a result to the main looper, and started reads the next
 * activity a screen launched.
 */
package com.common.app.ui.map;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.common.app.StandInBackend;
import com.common.app.api.session.UserManager;
import com.common.app.core.util.GsonHolder;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.sckj.woailure.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tests' stage: the stand-in server, a signed-in user, and the device side of AMap (no map
 * is drawn, no fix or geocode service is reachable): taps, long presses and camera moves go to the
 * listeners the code gave the map, a screenshot is a blank bitmap, and a fix or an address reaches
 * the listener the code registered, as AMap's own clients hand them over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapStandIn.Map.class, MapStandIn.PlainMapView.class, MapStandIn.LocationClient.class, MapStandIn.Geocoder.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.maps.MapView", "com.amap.api.location.AMapLocationClient",
                "com.amap.api.services.geocoder.GeocodeSearch"})
public abstract class MapStandIn {

    // The activity of the latest openMap call; each call replaces it, and tests read views and
    // launched intents from it.
    static FragmentActivity host;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user signed in by SMS, with a nickname and an avatar; no fix listener yet. */
    public static Login signIn(String phone) {
        // These fields are static and outlive a test, so clearing them keeps an earlier screen's
        // listener and start count from satisfying a later check such as started > 0.
        LocationClient.listener = null;
        LocationClient.started = 0;
        StandInBackend.start();
        Login login = StandInBackend.loginAs(phone);
        // The nickname takes the phone from index 7 on: "13900000101" gives "0101", so "钓友0101". A
        // phone shorter than 7 characters makes substring throw.
        UserManager.getInstance().putString("user_nickname", "钓友" + phone.substring(7));
        UserManager.getInstance().putString("user_avatar", "a.jpg");
        return login;
    }

    static Intent started(Activity activity) {
        // Waits until the activity has launched something, then consumes that intent; a second
        // call returns the next launch, so each expected launch needs its own call.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A spot of the signed-in user: pri "2" private, "0" public. */
    static Post spot(String content, String pri, double lat, double lng) {
        // Created through the API as whoever signed in last, so that user owns the spot; the
        // returned Post is the server's copy, whose id tests use to find the marker.
        PostBody body = new PostBody();
        body.type = 1;
        body.pri = pri;
        body.lat = lat;
        body.lng = lng;
        body.city_code = "028";
        body.content = content;
        return api().createPoint(new PostData<>(body)).blockingFirst().getData(Post.class);
    }

    static Post detail(String id) {
        // Reads the spot again from the server, so counters such as share_count and star_count
        // reflect what a screen did after the spot was made.
        return api().getLureDetail(2, id).blockingFirst().getData(Post.class);
    }

    static List<Post> points() {
        // Centred on 30.6, 104.0 with 50000 as the last argument; the tests' spots all lie within
        // 0.13 degrees of that point, and only the rows of the response are returned.
        return api().getLurePoints(30.6, 104.0, 50000).blockingFirst()
                .<ListResponse<Post>>getData(new TypeToken<ListResponse<Post>>() {}.getType()).rows;
    }

    /** The map tab in an activity, loaded: the nearby spots are asked for. */
    static Map openMap() {
        // Each call builds a new activity and replaces host, so an earlier host's launches are no
        // longer read by tests that use host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MapFragment()).commitNow();
        Map map = of(((GoogleMapView) host.findViewById(R.id.googleMapView)).getMap());
        // Nothing in the shadowed map calls onMapLoaded, so the test calls the listener the
        // fragment set during commitNow; if none was set, loaded is null and this throws.
        map.loaded.onMapLoaded();
        return map;
    }

    public static Map of(AMap map) {
        // Returns the shadow Robolectric attached to this AMap instance, so its markers and
        // listeners belong to that map alone.
        return Shadow.extract(map);
    }

    static Marker marker(Map map, String id) {
        // Matches on the Post JSON in each snippet; snippets that parse to null or carry another
        // id are skipped, removed markers are never checked, and null means "not shown yet", which
        // waitFor polls on.
        for (Marker m : map.shown()) {
            Post p = GsonHolder.getGson().fromJson(m.getSnippet(), Post.class);
            if (p != null && id.equals(p.id)) return m;
        }
        return null;
    }

    @Implements(value = AMap.class, isInAndroidSdk = false)
    public static class Map {
        @RealObject
        private AMap real;
        AMap.OnMarkerClickListener markerClick;
        public AMap.OnMapLongClickListener longClick;
        AMap.OnMapLoadedListener loaded;
        AMap.OnCameraChangeListener camera;
        /**
         * Every marker ever added, removed ones included; shown() filters out the removed ones.
         */
        final List<Marker> markers = new ArrayList<>();

        /** The markers still on the map. */
        List<Marker> shown() {
            List<Marker> l = new ArrayList<>();
            for (Marker m : markers) if (!m.isRemoved()) l.add(m);
            return l;
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // The reflector calls AMap's own addMarker directly, bypassing this shadow, so the
            // call does not recurse and the Marker comes from the map's real code.
            Marker marker = reflector(AMapReflector.class, real).addMarker(options);
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected void addOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
            // Only the latest listener is kept; a second add replaces the first.
            markerClick = listener;
        }

        @Implementation
        protected void setOnMapLongClickListener(AMap.OnMapLongClickListener listener) {
            longClick = listener;
        }

        @Implementation
        protected void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
            loaded = listener;
        }

        @Implementation
        protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
            camera = listener;
        }

        @Implementation
        protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
            // A blank 64 by 64 bitmap is handed over on a later main looper turn, not inside this
            // call, so the callback fires only once the test lets the looper run, as waitFor and
            // started do.
            Bitmap shot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            new Handler(Looper.getMainLooper()).post(() -> listener.onMapScreenShot(shot, 1));
        }
    }

    @ForType(AMap.class)
    interface AMapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);
    }

    /** The plain AMap view: what its screen told it last, passed on to the real view. */
    @Implements(value = MapView.class, isInAndroidSdk = false)
    public static class PlainMapView extends ShadowViewGroup {
        @RealObject
        private MapView real;
        /**
         * Starts empty; each lifecycle method overwrites it, so it holds only the latest of
         * "resumed", "paused" or "destroyed".
         */
        String told = "";

        @Implementation
        protected void onResume() {
            told = "resumed";
            // The real MapView method still runs through the reflector; the shadow only adds the
            // record.
            reflector(PlainMapViewReflector.class, real).onResume();
        }

        @Implementation
        protected void onPause() {
            told = "paused";
            reflector(PlainMapViewReflector.class, real).onPause();
        }

        @Implementation
        protected void onDestroy() {
            told = "destroyed";
            reflector(PlainMapViewReflector.class, real).onDestroy();
        }
    }

    @ForType(MapView.class)
    interface PlainMapViewReflector {
        @Direct
        void onResume();

        @Direct
        void onPause();

        @Direct
        void onDestroy();
    }

    @Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
    public static class LocationClient {
        static AMapLocationListener listener;
        static int started;

        @Implementation
        protected void setLocationListener(AMapLocationListener l) {
            listener = l;
        }

        @Implementation
        protected void startLocation() {
            started++;
        }

        static void fix(double lat, double lng) {
            // Delivered at once on the caller's thread; a listener must have been set first,
            // otherwise listener is null and this throws NullPointerException.
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setCityCode("028");
            listener.onLocationChanged(fix);
        }

        static void fail() {
            // No coordinates are set, so the listener gets a location carrying only error code 12.
            AMapLocation failure = new AMapLocation("");
            failure.setErrorCode(12);
            listener.onLocationChanged(failure);
        }
    }

    /** Reverse geocoding: north of the equator is Chengdu (city code 028, the address ends in the latitude), south of it open sea. */
    @Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
    public static class Geocoder {
        /**
         * Held per GeocodeSearch instance, unlike LocationClient's static listener, so each search
         * answers its own caller.
         */
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            // Only latitude decides: 30.65 gives city code "028" and address "四川省成都市武侯区30.65";
            // -10, and also exactly 0 since 0 > 0 is false, give both empty.
            double lat = query.getPoint().getLatitude();
            RegeocodeAddress address = new RegeocodeAddress();
            address.setCityCode(lat > 0 ? "028" : "");
            address.setFormatAddress(lat > 0 ? "四川省成都市武侯区" + lat : "");
            // Answered on a later main looper turn with 1000 as the result code; the listener must
            // be set before the query, and the result carries the original query.
            new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000));
        }
    }
}
