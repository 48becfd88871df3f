/*
 * Lets the user pick a fishing spot on a map and hands it to the post editor. Location updates are
 * registered in onCreate and removed after the first fix or failure, so the map view gets at most
 * one position from them. A long press stores the point, draws a single marker and shows its
 * reverse-geocoded address. The confirm button geocodes the stored point again and opens
 * ReleaseActivity with a PostBody holding coordinates, city code and address. The screen closes
 * itself only when a "post_fish_spot" event reaches handleEvent, not when it opens the editor.
 */
package com.common.app.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.location.LocationManager;
import com.common.app.map.AddressCallback;
import com.common.app.map.MapHelper;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.model.Pair;
import com.common.app.network.body.PostBody;
import com.sckj.woailure.R;

public class ChooseFishSpotActivity extends BaseActivity implements LocationManager.LocationListener {

    public static Intent createIntent(final Context context) {
        return new Intent(context, ChooseFishSpotActivity.class);
    }

    /**
     * Null until the first long press; the confirm button refuses to continue while it is null,
     * and each later long press overwrites it.
     */
    private LatLng selectedPoint;

    /**
     * Created in onCreate after setContentView, because its findView lookups need the inflated
     * layout.
     */
    private MapToolbar mapHolder;

    /**
     * The listener is added before location is started, so it is already in place when a result
     * arrives.
     */
    private void registerLocation() {
        LocationManager.getInstance().addOnLocationListener(this);
        LocationManager.getInstance().initWithPermission(this);
    }

    @Override
    public void onLocationFailed() {
        // Removing the listener here means a failed attempt is not retried while this screen is
        // open.
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    @Override
    public void onLocationReceived(final AMapLocation location) {
        // Removed on the first fix, so only that first location is passed to the map view.
        LocationManager.getInstance().removeOnLocationListener(this);
        mapHolder.mapView.updateMyLocation(location);
    }

    @Override
    protected void handleEvent(final Pair event) {
        super.handleEvent(event);
        // Only the "post_fish_spot" key is handled; it is the key PutFishSpotActivity posts after
        // a successful edit, and any other event falls through after the base handling.
        switch (event.first) {
            case "post_fish_spot":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_spot);
        mapHolder = new MapToolbar(this);
        // The map view follows the activity lifecycle: it is created here with the saved state,
        // and onResume, onPause, onSaveInstanceState and onDestroy below forward to it.
        mapHolder.mapView.onCreate(savedInstanceState);
        registerLocation();
        mapHolder.mapView.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                ChooseFishSpotActivity.this.selectedPoint = latLng;
                // Clearing first keeps exactly one marker on the map, matching the single
                // selectedPoint.
                mapHolder.mapView.clearMarkers();
                mapHolder.mapView.addMarker(latLng);
                // This lookup only fills the address label; the confirm button performs its own
                // lookup instead of reusing this result.
                MapHelper.reverseGeocode(self(), selectedPoint, new AddressCallback() {
                    @Override
                    public void onAddressResolved(String province, String city, String city_code, String district, String address) {
                        mapHolder.addressView.setText(address);
                    }

                    @Override
                    public void onAddressFailed() {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed again in case neither a fix nor a failure arrived before destroy, so the
        // location singleton holds no reference to this activity.
        LocationManager.getInstance().removeOnLocationListener(this);
        mapHolder.mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHolder.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHolder.mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHolder.mapView.onSaveInstanceState(outState);
    }

    /**
     * An inner, non-static class so its click handler can read the activity's selectedPoint.
     */
    private class MapToolbar extends ToolbarHelper {

        private GoogleMapView mapView;
        private TextView addressView;

        protected MapToolbar(final Activity activity) {
            super(activity);
            addStartView(createTitleText("\u5b9a\u4f4d\u9493\u70b9"));
            addEndView(
                    createButtonText("\u786e\u8ba4", 15, R.color.color_white, R.drawable.shape_button_blue34_on),
                    DisplayUtil.dpToPx(activity, 20f),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedPoint == null) {
                                ToastUtils.show(activity, "\u8bf7\u9009\u62e9\u9493\u70b9");
                            } else {
                                MapHelper.reverseGeocode(activity, selectedPoint, new AddressCallback() {
                                    @Override
                                    public void onAddressResolved(String province, String city, String city_code, String district, String address) {
                                        // A point whose lookup gives no city code is rejected with
                                        // a toast and the editor is not opened.
                                        if (TextUtils.isEmpty(city_code)) {
                                            ToastUtils.show(activity, "\u8bf7\u91cd\u65b0\u9009\u62e9\u9493\u70b9\uff0c\u8be5\u5730\u65b9\u6682\u4e0d\u652f\u6301");
                                        } else {
                                            PostBody body = new PostBody();
                                            body.lng = selectedPoint.longitude;
                                            body.lat = selectedPoint.latitude;
                                            body.city_code = city_code;
                                            body.address = address;
                                            // The PostBody carries longitude, latitude, city code
                                            // and address from this lookup.
                                            ActivityLauncher.startActivity(activity, ReleaseActivity.newIntent(activity, 2, body));
                                        }
                                    }

                                    @Override
                                    public void onAddressFailed() {
                                        ToastUtils.show(activity, "\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u72b6\u6001");
                                    }
                                });
                            }
                        }
                    });
            mapView = findView(R.id.googleMapView);
            addressView = findView(R.id.tv_address);
        }
    }
}
