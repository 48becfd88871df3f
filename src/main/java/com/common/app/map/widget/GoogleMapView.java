/*
 * Wraps an AMap TextureMapView as a map widget. The constructor applies fixed camera and UI
 * settings and restores the style saved in MapHelper. Markers added through it are kept in a list
 * so they can be removed together, and one separate marker shows the user's position. Style
 * changes are saved back to MapHelper and reapplied on resume. Other methods forward camera moves
 * and listeners to the underlying AMap, and one uploads a screenshot of the map through OssHelper
 * once storage permission is granted.
 */
package com.common.app.map.widget;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.VisibleRegion;
import com.common.app.permission.PermissionUtil;
import com.common.app.map.MapHelper;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;
import com.xfht.aliyunoss.OssHelper;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapView extends TextureMapView {
    /**
     * Markers added through the add methods, kept so clearMarkers and removeMarker can take them
     * off the map. The list exists only after initMap creates it in the constructor, and it never
     * holds the own-position marker.
     */
    private List<Marker> markers;
    /**
     * Style code: setMapMode applies satellite for 2 and normal for 3, and changes nothing for
     * other values. initMap replaces the initial 2 with the saved code.
     */
    private int mapMode = 2;
    /**
     * Single own-position marker; updateMyLocation removes the old one before adding its
     * replacement.
     */
    private Marker myLocationMarker;

    public GoogleMapView(Context context) {
        this(context, null);
    }

    public GoogleMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initMap();
    }

    private void initMap() {
        AMap aMap = getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);

        // The saved code wins over the field default, and setMapMode then saves it again
        // unchanged.
        mapMode = MapHelper.getMapStyle();
        setMapMode(mapMode);

        markers = new ArrayList<>();

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    public void addMarker(LatLng latLng) {
        markers.add(MapHelper.addDefaultMarker(getMap(), latLng));
    }

    public void addOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        getMap().addOnMarkerClickListener(listener);
    }

    public void addMarkerWithIcon(LatLng latLng, int drawableRes) {
        markers.add(MapHelper.addMarkerWithIcon(getMap(), latLng, drawableRes));
    }

    public void addPostMarker(Post post) {
        markers.add(MapHelper.createPostMarker(getContext(), getMap(), post));
    }

    public void addPostMarkers(List<Post> posts) {
        for (Post p : posts) {
            markers.add(MapHelper.createPostMarker(getContext(), getMap(), p));
        }
    }

    /**
     * Requests write-storage permission first. Once it is granted, this captures the map and hands
     * the bitmap and the callback to OssHelper.uploadBitmap.
     */
    public void uploadMapScreenshot(OssHelper.OssUploadCallback callback) {
        PermissionUtil.requestPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                AMap aMap = getMap();
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        // Without a bitmap nothing is uploaded, so the callback is not invoked.
                        if (bitmap == null) return;
                        OssHelper.uploadBitmap(getContext(), bitmap, callback);
                    }
                });
            }

            @Override
            public void onDenied(String permission, boolean neverAsk) {

            }
        });

    }

    /**
     * Saves before applying, so any code persists. For example, 3 is stored and switches to the
     * normal style, while 5 is stored and leaves the style as it was.
     */
    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
        MapHelper.saveMapStyle(mapMode);
        switch (mapMode) {
            case 2:
                MapHelper.setSatelliteMapStyle(getMap());
                break;
            case 3:
                MapHelper.setNormalMapStyle(getMap());
                break;
        }
    }

    public void setZoomLevel(float zoomLevel) {
        getMap().moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    /**
     * Returns the distance in metres from the centre to the far-left corner of the visible region.
     * If there is no projection it returns 200.
     */
    public float getVisibleRange() {
        LatLng center = getMapCenterPosition();
        Projection projection = getMap().getProjection();
        float distanceScan = 200;
        if (projection != null) {
            VisibleRegion visibleRegion = projection.getVisibleRegion();

            // Measured from the camera target, so zooming out widens the region and raises the
            // distance.
            distanceScan = AMapUtils.calculateLineDistance(center, visibleRegion.farLeft);
        }

        return distanceScan;
    }

    public LatLng getMapCenterPosition() {
        return getMap().getCameraPosition().target;
    }

    /**
     * Markers are removed from the map and the list is emptied.
     */
    public void clearMarkers() {
        // Only listed markers are removed, so the own-position marker stays.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void animateToMarker(Marker marker) {
        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
    }

    public void destroyMap() {
        onDestroy();
    }

    /**
     * Zooms to 16 and centres on the location without animation, then swaps the own-position
     * marker for a new draggable one there.
     */
    public void updateMyLocation(AMapLocation aMapLocation) {
        AMap aMap = getMap();
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        this.myLocationMarker = MapHelper.addDraggableMarker(getMap(), latLng, R.drawable.my_position, "-1");
    }

    public void moveCameraTo(LatLng latLng) {
        getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * Removes the marker from the map and drops it from the list.
     */
    public void removeMarker(Marker selectedMarker) {
        // A marker not in the list is still taken off the map; the list removal then does nothing.
        selectedMarker.remove();
        markers.remove(selectedMarker);
    }

    /**
     * Reapplies the stored style after AMap's onResume so the displayed style matches mapMode.
     */
    public void resumeMap() {
        onResume();
        setMapMode(mapMode);
    }

    public void setOnMapClickListener(AMap.OnMapClickListener listener) {
        getMap().setOnMapClickListener(listener);
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        getMap().setOnMapLoadedListener(listener);
    }
    public void setOnMapLongClickListener(AMap.OnMapLongClickListener listener){
        getMap().setOnMapLongClickListener(listener);
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        getMap().setOnCameraChangeListener(listener);
    }
}
