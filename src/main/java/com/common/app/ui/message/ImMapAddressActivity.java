/*
 * Shows a LocationMessage received in chat. The message arrives as a Parcelable extra; its
 * coordinates get a marker and the camera, its POI text fills the address line, and the navigate
 * button opens PostNavigator. The map view's lifecycle calls are forwarded from the matching
 * activity callbacks.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.response.Post;
import com.common.app.popup.PostNavigator;
import com.sckj.woailure.R;

import io.rong.message.LocationMessage;

/**
 * A location received in a chat: shown on the map, with navigation to it
 */
public class ImMapAddressActivity extends BaseActivity {

    private MapHolder holder;
    private LocationMessage locationMessage;

    public static Intent createIntent(Context context, LocationMessage locationMessage) {
        // The message goes in as a Parcelable, and onCreate reads it back with getParcelableExtra
        // under the same key.
        return new Intent(context, ImMapAddressActivity.class)
                .putExtra("intent_data_key", locationMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_map_address);
        holder = new MapHolder(this);
        holder.mapView.onCreate(savedInstanceState);
        // Every later step in onCreate reads this message, so the activity expects to be started
        // through createIntent.
        locationMessage = getIntent().getParcelableExtra("intent_data_key");

        LatLng latLng = new LatLng(locationMessage.getLat(), locationMessage.getLng());
        holder.mapView.addMarker(latLng);
        // The marker is added first, then the camera moves to the same point, so the screen opens
        // at the received location.
        holder.mapView.moveCameraTo(latLng);
        holder.addressView.setText(locationMessage.getPoi());
        holder.navigateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PostNavigator works on a Post, so a new Post is filled with only the message's
                // latitude, longitude and POI. Its other fields keep their defaults.
                Post post = new Post();
                post.lat = locationMessage.getLat();
                post.lng = locationMessage.getLng();
                post.address = locationMessage.getPoi();
                PostNavigator.show(self(), v, post);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each map lifecycle call is made after the activity's own super call, here and in the
        // three overrides below.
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

    private class MapHolder extends ToolbarHelper {
        private GoogleMapView mapView;
        private TextView addressView;
        private TextView navigateView;

        protected MapHolder(Activity activity) {
            super(activity);
            addStartView(createTitleText("位置"));
            mapView = findView(R.id.googleMapView);
            addressView = findView(R.id.tv_address);
            navigateView = findView(R.id.tv_navigate);
        }
    }
}
