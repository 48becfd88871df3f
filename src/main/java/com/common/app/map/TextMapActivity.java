/*
 * Shows a full-screen map at zoom 16, centered on a fixed point, in MapHelper's tile-overlay
 * style, and passes lifecycle events on to the MapView.
 */
package com.common.app.map;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.common.app.core.base.BaseActivity;

public class TextMapActivity extends BaseActivity {


    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mapView = new MapView(this);
        setContentView(mapView);
        // MapView.onCreate must run before getMap is used.
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();

        map.moveCamera(CameraUpdateFactory.zoomTo(16));

        // 取消区域文字显示
        map.showMapText(false);
        // The negative bottom margin pushes the logo down past the bottom edge.
        map.getUiSettings().setLogoBottomMargin(-100);
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.537187, 104.064855)));
        
        // Applied after the camera moves; it turns map text off again and adds the tile layer.
        MapHelper.setGoogleMapStyle(map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
