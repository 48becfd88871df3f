/*
 * Shows a single fishing spot on a full-screen map and hands marker taps to the matching detail
 * screen. onCreate reads the Post from the intent, centers the camera on its coordinates and adds
 * its marker. The click listener decodes a tapped marker back into a Post. For the fish spot and
 * business types, it uploads a map screenshot and then opens the details with the uploaded image
 * path. Each lifecycle callback is forwarded to the map view so the map starts, pauses and
 * releases with the screen.
 */
package com.common.app.ui.map.fishing;

import com.orhanobut.logger.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.GsonHolder;
import com.common.app.core.util.NavigationBarUtils;
import com.common.app.common.widget.MessageDialog;
import com.common.app.map.MapHelper;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.network.response.Post;
import com.sckj.woailure.R;
import com.xfht.aliyunoss.OssHelper;

public class FishSpotMapDetailsActivity extends BaseActivity {
    private MapViews views;
    private Post post;

    public static Intent createIntent(Context context , Post post) {
        return new Intent(context , FishSpotMapDetailsActivity.class)
                .putExtra("intent_data_key" , post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtils.apply(this);
        setContentView(R.layout.activity_fish_spot_map_details);
        views = new MapViews(this);
        // The map view receives onCreate before the post check. An early finish() inside onCreate
        // then leads to onDestroy, which forwards to a map that was already created.
        views.mapView.onCreate(savedInstanceState);
        post = getIntent().getParcelableExtra("intent_data_key");
        if (post == null) {
            finish();
            return;
        }
        views.mapView.moveCameraTo(new LatLng(post.lat , post.lng));
        // "1" is also the type that the marker click switch below handles as a fish spot.
        post.point_type = "1";
        views.mapView.addPostMarker(post);
        views.mapView.addOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker title holds its type, and the snippet holds a post as JSON. The local
                // post shadows the field and belongs to the tapped marker.
                String type = marker.getTitle();
                Post post = GsonHolder.getGson().fromJson(marker.getSnippet() , Post.class);
                String id = post.id;
                Logger.d("map marker click type:" + type + "|id:" + id);
                switch (type){
                    case "1":{
                        if (!TextUtils.isEmpty(id)) {
                            final MessageDialog messageDialog = DialogFactory.createLoadingDialog(self());
                            // The loading dialog is created before the screenshot upload starts,
                            // then passed to MapHelper together with the uploaded path.
                            views.mapView.uploadMapScreenshot(new OssHelper.OssUploadCallback() {
                                @Override
                                public void onComplete(String mapImagePath) {
                                    post.mapImagePath = mapImagePath;
                                    MapHelper.openFishSpotDetails(self() ,
                                            messageDialog ,
                                            id ,
                                            mapImagePath);
                                }
                            });
                        }
                    }break;
                    // Type "3" takes the same screenshot step but opens business details instead.
                    case "3":{
                        if (!TextUtils.isEmpty(id)) {
                            final MessageDialog messageDialog = DialogFactory.createLoadingDialog(self());
                            views.mapView.uploadMapScreenshot(new OssHelper.OssUploadCallback() {
                                @Override
                                public void onComplete(String mapImagePath) {
                                    post.mapImagePath = mapImagePath;
                                    MapHelper.openBusinessDetails(self() ,
                                            messageDialog ,
                                            id ,
                                            mapImagePath);
                                }
                            });
                        }
                    }break;
                }
                // Returning false leaves the tap unconsumed, so the map's default marker handling
                // still runs.
                return false;
            }
        });
        views.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        views.mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        views.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        views.mapView.onResume();
    }

    /**
     * Holds the map and close button, both found by initializers that run after super(activity).
     * The constructor then sets the starting zoom of 13 before onCreate moves the camera.
     */
    private static class MapViews extends BaseActivityHelper{
        private final GoogleMapView mapView = findView(R.id.googleMapView);
        private final ImageView closeView = findView(R.id.iv_close);

        public MapViews(Activity activity) {
            super(activity);
            mapView.setZoomLevel(13.0f);
        }
    }
}
