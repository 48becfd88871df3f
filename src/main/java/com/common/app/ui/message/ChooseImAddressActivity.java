/*
 * Lets the user pick a location to send in a private chat. It seeds the choice from the last known
 * location if there is one and registers for a fresh fix, which fills the choice only while
 * nothing is selected. A map tap replaces the choice at once and fills in the address later from
 * reverse geocoding. selectedLocation and selectedAddress are written only by selectLocation and
 * read by sendLocation, which sends a LocationMessage to targetId and closes the screen.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.im.ImHelper;
import com.common.app.location.LocationManager;
import com.common.app.map.AddressCallback;
import com.common.app.map.MapHelper;
import com.common.app.map.widget.GoogleMapView;
import com.sckj.woailure.R;

import io.rong.message.LocationMessage;

/**
 * Sends a location in a chat: the current location by default, tapping the map picks another
 * point, and it is sent to the other person in the conversation
 */
public class ChooseImAddressActivity extends BaseActivity implements LocationManager.LocationListener {

    private AddressHolder holder;
    private String targetId;
    private LatLng selectedLocation;
    private String selectedAddress;

    public static Intent createIntent(Context context, String targetId) {
        return new Intent(context, ChooseImAddressActivity.class)
                .putExtra("intent_data_key", targetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_im_address);
        holder = new AddressHolder(this);
        // The map view must receive onCreate with the saved state before it is used. The later
        // lifecycle callbacks forward to it in the same way.
        holder.mapView.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("intent_data_key");

        // A cached fix gives an immediate selection. The listener is still added afterwards, and a
        // fresh fix then only updates the my-location display, because selectedLocation is already
        // set.
        AMapLocation lastLocation = LocationManager.getInstance().getLastLocation();
        if (lastLocation != null) {
            onLocationReceived(lastLocation);
        }
        LocationManager.getInstance().addOnLocationListener(this);
        LocationManager.getInstance().initWithPermission(this);

        holder.mapView.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The point is selected immediately with a null address, which clears the old
                // address text until geocoding answers.
                selectLocation(latLng, null);
                MapHelper.reverseGeocode(self(), latLng, new AddressCallback() {
                    @Override
                    public void onAddressResolved(String province, String city, String city_code, String district, String address) {
                        // Only updates the address if this is still the selected point
                        if (latLng.equals(selectedLocation)) {
                            selectLocation(latLng, address);
                        }
                    }

                    // On failure the tapped point stays selected with no address, and sendLocation
                    // still sends it.
                    @Override
                    public void onAddressFailed() {

                    }
                });
            }
        });
    }

    /**
     * The only writer of the selection. It clears the markers so the map shows just one, then
     * shows the address; a null address shows as empty text.
     */
    private void selectLocation(LatLng latLng, String address) {
        selectedLocation = latLng;
        selectedAddress = address;
        holder.mapView.clearMarkers();
        holder.mapView.addMarker(latLng);
        holder.addressView.setText(address);
    }

    private void sendLocation() {
        // The selection is null only when there was no cached fix, no fresh fix yet and no tap. In
        // that case a toast is shown and nothing is sent.
        if (selectedLocation == null) {
            ToastUtils.show(this, "请选择地址");
            return;
        }
        // selectedAddress may still be null here if geocoding has not answered or has failed.
        LocationMessage message = LocationMessage.obtain(selectedLocation.latitude, selectedLocation.longitude, selectedAddress, null);
        ImHelper.sendLocationMessage(targetId, message);
        // The screen closes right after handing the message to ImHelper, without waiting for a
        // send result.
        finish();
    }

    @Override
    public void onLocationReceived(AMapLocation location) {
        // Only one fix is wanted, so the listener is removed on the first result, and
        // onLocationFailed removes it too.
        LocationManager.getInstance().removeOnLocationListener(this);
        holder.mapView.updateMyLocation(location);
        // If the user hasn't picked a point, the current location is sent by default
        if (selectedLocation == null) {
            selectLocation(new LatLng(location.getLatitude(), location.getLongitude()), location.getAddress());
        }
    }

    @Override
    public void onLocationFailed() {
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is repeated here for the case where neither a fix nor a failure arrived before
        // the screen closed.
        LocationManager.getInstance().removeOnLocationListener(this);
        holder.mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        holder.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        holder.mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        holder.mapView.onSaveInstanceState(outState);
    }

    private class AddressHolder extends ToolbarHelper {
        private GoogleMapView mapView;
        private TextView addressView;

        protected AddressHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("发送位置"));
            addEndView(createButtonText("发送", 15, R.color.color_white, R.drawable.login_button_on), DisplayUtil.dpToPx(activity, 20.0F), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLocation();
                }
            });
            mapView = findView(R.id.googleMapView);
            addressView = findView(R.id.tv_address);
        }
    }
}
