/*
 * Shows a map of posts around the visible area and lets the user add, inspect, share and delete
 * point markers through dialogs. Each time the map finishes loading or the camera stops moving,
 * the center and visible range go to the server and the returned posts replace all markers. A
 * marker click decodes the post from the marker snippet and branches on the marker title; most
 * branches first upload a map screenshot and pass its URL on. A long press leads to text input,
 * then reverse geocoding, then creation of a point; deletion passes through DeleteMarkerAction and
 * ConfirmDeleteListener back into deleteMarker. The map display mode follows Pair events from the
 * event bus, and the location button requests a single location fix.
 */
package com.common.app.ui.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseFragment;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.GsonHolder;
import com.common.app.core.util.ToastUtils;
import com.common.app.format.SettingsManager;
import com.common.app.location.LocationManager;
import com.common.app.map.AddressCallback;
import com.common.app.map.MapHelper;
import com.common.app.map.widget.GoogleMapView;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.popup.SpotShare;
import com.common.app.widget.InputDialog;
import com.common.app.widget.MarkerActionDialog;
import com.google.gson.reflect.TypeToken;
import com.sckj.woailure.R;
import com.xfht.aliyunoss.OssHelper;

import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives location callbacks only while a fix requested from the location button is pending; both
 * callbacks unregister it.
 */
public class MapFragment extends BaseFragment implements LocationManager.LocationListener {

    /**
     * Created in bindViews; every other method reaches the map through it, so it must be set
     * before initView or any lifecycle forwarding runs.
     */
    private MapHolder holder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    public void bindViews(View parent) {
        holder = new MapHolder(parent);
        MapHelper.requestLocationAccess(activity);
    }

    @Override
    public void initView() {
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        holder.mapView.addOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker title holds the marker type, the snippet the post as JSON
                String type = marker.getTitle();
                // Post markers carry the post as a JSON snippet; the own-location marker has none.
                Post post = GsonHolder.getGson().fromJson(marker.getSnippet(), Post.class);
                // Gson returns null for a missing or empty snippet, so a marker without a post
                // returns false here without any action.
                if (post == null) {
                    return false;
                }
                String id = post.id;
                Logger.d("map marker click type:" + type + "|id:" + id);
                // The title alone picks the action; a title other than "0" to "3" does nothing and
                // still returns false.
                switch (type) {
                    case "0": {
                        holder.mapView.animateToMarker(marker);
                        break;
                    }
                    case "1": {
                        // This branch needs a post id; without one the click is ignored and no
                        // screenshot is taken.
                        if (!TextUtils.isEmpty(id)) {
                            MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
                            // The screenshot is uploaded first so its URL can be stored on the
                            // post and passed on; the loading dialog is handed over rather than
                            // dismissed here.
                            holder.mapView.uploadMapScreenshot(new OssHelper.OssUploadCallback() {
                                @Override
                                public void onComplete(String url) {
                                    post.mapImagePath = url;
                                    MapHelper.openFishSpotDetails(getActivity(), dialog, id, url);
                                }
                            });
                        }
                        break;
                    }
                    case "2": {
                        MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
                        holder.mapView.uploadMapScreenshot(new OssHelper.OssUploadCallback() {
                            @Override
                            public void onComplete(String url) {
                                // Unlike the other branches, this one closes the loading dialog
                                // itself; the post given to the options dialog, and so to sharing,
                                // already carries the screenshot URL.
                                dialog.dismiss();
                                post.mapImagePath = url;
                                showMarkerOptions(marker, post);
                            }
                        });
                        break;
                    }
                    case "3": {
                        if (!TextUtils.isEmpty(id)) {
                            MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
                            holder.mapView.uploadMapScreenshot(new OssHelper.OssUploadCallback() {
                                @Override
                                public void onComplete(String url) {
                                    post.mapImagePath = url;
                                    MapHelper.openBusinessDetails(getActivity(), dialog, id, url);
                                }
                            });
                        }
                        break;
                    }
                }
                return false;
            }
        });
        holder.mapView.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                showAddMarkerDialog(latLng);
            }
        });
        // Shows a cached fix straight away, if one exists, without starting a new location
        // request.
        if (LocationManager.getInstance().getLastLocation() != null) {
            holder.mapView.updateMyLocation(LocationManager.getInstance().getLastLocation());
        }
        // The first fetch of nearby posts waits until the map has loaded; later fetches come from
        // finished camera moves.
        holder.mapView.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Logger.d("map onMapLoaded");
                float range = holder.mapView.getVisibleRange();
                LatLng latLng = holder.mapView.getMapCenterPosition();
                loadNearbyPosts(latLng, range);
            }
        });
        holder.mapView.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Only the end of a camera move reloads posts; onCameraChange stays empty, so
            // continuous panning or zooming sends no requests.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                float range = holder.mapView.getVisibleRange();
                LatLng latLng = cameraPosition.target;
                loadNearbyPosts(latLng, range);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map view receives the saved state here and writes it back in onSaveInstanceState;
        // both calls are forwarded from the fragment's own lifecycle.
        holder.mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        holder.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        holder.mapView.resumeMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        holder.mapView.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again after being hidden gets no onResume, so the map has to be resumed
        // here as well.
        if (!hidden) {
            holder.mapView.resumeMap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        holder.mapView.destroyMap();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Pair event) {
        // Only the two setting keys act; any other Pair, including the map_open_setting event this
        // fragment posts itself, falls through untouched.
        switch (event.first) {
            case "map_setting_satellite":
                holder.mapView.setMapMode(2);
                break;
            case "map_setting_general":
                holder.mapView.setMapMode(3);
                break;
        }
    }

    /**
     * On success, every marker is replaced by the returned rows; clearing first keeps markers from
     * piling up over repeated camera moves. Since only onSuccess clears, the old markers stay when
     * the request fails.
     */
    private void loadNearbyPosts(LatLng latLng, float range) {
        ApiClient.getInstance().getApiService().getLurePoints(latLng.latitude, latLng.longitude, range)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Post>>(new TypeToken<ListResponse<Post>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Post> response) {
                        holder.mapView.clearMarkers();
                        holder.mapView.addPostMarkers(response.rows);
                    }
                });
    }

    /**
     * One loading dialog spans both the geocoding and the upload; it is closed here when the
     * adcode is empty or geocoding fails, and is otherwise handed to submitMarker.
     */
    private void addMarkerAtAddress(LatLng latLng, String content) {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
        MapHelper.reverseGeocode(activity, latLng, new AddressCallback() {
            @Override
            public void onAddressResolved(String province, String city, String adcode, String district, String address) {
                // With no adcode there is no city_code to send, so the user only sees a message
                // and nothing is submitted.
                if (TextUtils.isEmpty(adcode)) {
                    ToastUtils.show(getActivity(), "此标点超过规定范围，请重新选择");
                    dialog.dismiss();
                } else {
                    // type and pri are fixed for points made here; the coordinates come from the
                    // long press, while city_code and address come from the geocoder.
                    PostBody postBody = new PostBody();
                    postBody.type = 1;
                    postBody.pri = "2";
                    postBody.lng = latLng.longitude;
                    postBody.lat = latLng.latitude;
                    postBody.city_code = adcode;
                    postBody.address = address;
                    postBody.content = content;
                    submitMarker(postBody, dialog);
                }
            }

            @Override
            public void onAddressFailed() {
                dialog.dismiss();
            }
        });
    }

    /**
     * The typed text becomes the post content; nothing is geocoded or sent until the user
     * confirms.
     */
    private void showAddMarkerDialog(final LatLng latLng) {
        new InputDialog.CommonDialogBuilder(activity)
                .setConfirmListener(new InputDialog.DialogCallback() {
                    @Override
                    public void onConfirm(String content) {
                        addMarkerAtAddress(latLng, content);
                    }
                })
                .build()
                .show();
    }

    /**
     * On success, the Post returned by the server is added as one more marker, and the markers
     * already shown are not reloaded.
     */
    private void submitMarker(PostBody body, final MessageDialog dialog) {
        ApiClient.getInstance().getApiService().createPoint(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(activity, dialog, Post.class) {
                    @Override
                    public void onSuccess(Post data) {
                        ToastUtils.show(getContext(), "添加私有钓点成功");
                        holder.mapView.addPostMarker(data);
                    }
                });
    }

    /**
     * Delete goes through DeleteMarkerAction, which asks for confirmation before deleteMarker
     * runs; share passes the post with the value 2 to SpotShare.
     */
    private void showMarkerOptions(final Marker marker, final Post post) {
        new MarkerActionDialog.Builder(activity)
                .setContent(post.content)
                .setActionListener(new DeleteMarkerAction(this, marker, post))
                .setShareListener(new MarkerActionDialog.MarkerShareListener() {
                    @Override
                    public void onShare() {
                        SpotShare.show(holder.itemView, post, 2);
                    }
                })
                .build()
                .show();
    }

    /**
     * Package-private so ConfirmDeleteListener can call it. Once the server confirms, the marker
     * is removed at once, and then the nearby posts for the current center and range are fetched
     * again, which clears and redraws every marker.
     */
    void deleteMarker(final Marker marker, String id) {
        final MessageDialog dialog = DialogFactory.createLoadingDialog(activity);
        ApiClient.getInstance().getApiService().deletePoint(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(activity, dialog, Object.class) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(getContext(), "删除私有钓点成功");
                        holder.mapView.removeMarker(marker);
                        float range = holder.mapView.getVisibleRange();
                        LatLng latLng = holder.mapView.getMapCenterPosition();
                        loadNearbyPosts(latLng, range);
                    }
                });
    }

    private void requestLocation() {
        // The listener is added before the location manager starts, so a result delivered at any
        // point after starting reaches onLocationReceived.
        LocationManager.getInstance().addOnLocationListener(this);
        LocationManager.getInstance().initWithPermission(activity);
    }

    @Override
    public void onLocationReceived(AMapLocation location) {
        // Unregistering on the first fix makes each button press a one-shot request, so later
        // updates no longer move the shown location.
        LocationManager.getInstance().removeOnLocationListener(this);
        holder.mapView.updateMyLocation(location);
    }

    @Override
    public void onLocationFailed() {
        // Failure unregisters as well, so no listener is left behind and the next press registers
        // again.
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    /**
     * Finds the map, both buttons and the guide overlay in the fragment's layout and wires their
     * clicks during construction.
     */
    private class MapHolder extends BaseViewHolder {

        private GoogleMapView mapView;
        private ImageView settingButton;
        private ImageView locationButton;
        private View guideLayout;

        public MapHolder(View parent) {
            super(parent);
            mapView = findView(R.id.googleMapView);
            settingButton = findView(R.id.iv_map_setting);
            locationButton = findView(R.id.iv_location);
            guideLayout = findView(R.id.rl_map_guide);
            bindListeners();
        }

        void bindListeners() {
            // The guide overlay shows until it is tapped once; the tap stores that choice, so it
            // stays hidden on later visits.
            guideLayout.setVisibility(SettingsManager.getInstance().isMapGuideVisible() ? View.VISIBLE : View.GONE);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder is the outer fragment's field, still unassigned while this
                    // constructor runs but set by the time a click can happen; the map center goes
                    // out as JSON inside a Pair event.
                    EventBus.getDefault().post(new Pair("map_open_setting", GsonHolder.getGson().toJson(holder.mapView.getMapCenterPosition())));
                }
            });
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLocation();
                }
            });
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsManager.getInstance().setMapGuideVisible(false);
                    guideLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
