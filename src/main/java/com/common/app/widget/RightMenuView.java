/*
 * Inflates the home screen's side menu and keeps two checkable map-style items in step with taps.
 * Each choice is announced on the EventBus as a Pair named map_setting_satellite or
 * map_setting_general. The two other items open the local fish or local anglers screen for the
 * last position given through setLatLng or setLocation. Until a position arrives, those taps do
 * nothing.
 */
package com.common.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.map.MapHelper;
import com.common.app.model.Pair;
import com.common.app.ui.map.LocalFishActivity;
import com.common.app.ui.map.LocalFishermenActivity;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Right-hand menu of the home screen: map style switch, local fish reports and local anglers
 */
public class RightMenuView extends LinearLayout {

    private final CheckedTextView satelliteView;
    private final CheckedTextView generalView;
    private LatLng latLng;

    public RightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_right_menu, this, true);
        satelliteView = findViewById(R.id.tv_map_satellite);
        generalView = findViewById(R.id.tv_map_general);
        // Style 2 is the satellite map, 3 the standard map
        setMapMode(MapHelper.getMapStyle() == 3 ? 3 : 2);
        satelliteView.setOnClickListener(v -> {
            // Only the checked state changes here; the map reacts to the posted Pair through
            // whatever subscribes to it.
            setMapMode(2);
            EventBus.getDefault().post(new Pair("map_setting_satellite"));
        });
        generalView.setOnClickListener(v -> {
            setMapMode(3);
            EventBus.getDefault().post(new Pair("map_setting_general"));
        });
        findViewById(R.id.tv_local_fish).setOnClickListener(v -> {
            if (latLng != null) {
                ActivityLauncher.startActivity(context, LocalFishActivity.newIntent(context, latLng));
            }
        });
        findViewById(R.id.tv_local_fishermen).setOnClickListener(v -> {
            if (latLng != null) {
                ActivityLauncher.startActivity(context, LocalFishermenActivity.newIntent(context, latLng));
            }
        });
    }

    /**
     * Exactly one item ends up checked for mode 2 or 3; any other mode would leave both unchecked.
     */
    private void setMapMode(int mode) {
        satelliteView.setChecked(mode == 2);
        generalView.setChecked(mode == 3);
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * The location is dereferenced, so a null one throws NullPointerException instead of clearing
     * the stored position.
     */
    public void setLocation(AMapLocation location) {
        setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
    }
}
