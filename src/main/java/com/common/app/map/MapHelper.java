/*
 * Static map utilities built on the AMap SDK: drawing posts as markers, adding draggable markers,
 * reverse geocoding, asking for location permission, saving the chosen map style, and opening post
 * detail screens after a network fetch. The style switchers share the static tileOverlay and
 * currentTileUrl. setGoogleMapStyle resets the URL template and adds a new tile overlay through
 * addTileLayer, while the normal and satellite switchers remove it. getMapStyle and saveMapStyle
 * use one private preferences file and one key.
 */
package com.common.app.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.common.app.api.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseApplication;
import com.common.app.permission.PermissionUtil;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.GsonHolder;
import com.common.app.format.CountFormatter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Post;
import com.common.app.ui.map.fishing.BusinessDetailsActivity;
import com.common.app.ui.map.fishing.FishSpotDetailsActivity;
import com.sckj.woailure.R;

import com.orhanobut.logger.Logger;

import java.net.URL;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MapHelper {

    /**
     * Format template with four %s slots, filled in order with tile x, tile y, zoom and a computed
     * server index.
     */
    private static String defaultTileUrl = "https://mt3.google.cn/vt?lyrs=y@194&hl=zh-CN&gl=cn&scale=2&x=%s&y=%s&z=%s&s=%s";
    /**
     * getTileUrl reads this each time a tile is requested, so a change here affects only tiles
     * fetched afterwards; setGoogleMapStyle copies defaultTileUrl into it before adding the layer.
     */
    private static String currentTileUrl = "https://mt3.google.cn/vt?lyrs=y@194&hl=zh-CN&gl=cn&scale=2&x=%s&y=%s&z=%s&s=%s";
    /**
     * Holds only the overlay added last; the style switchers remove it, and addTileLayer
     * overwrites it.
     */
    private static TileOverlay tileOverlay;


    /**
     * Adds a layer of 256x256 tiles whose addresses come from currentTileUrl, and records the
     * overlay in tileOverlay.
     */
    public static void addTileLayer(AMap aMap){

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                // Spreads requests over eight server indexes: x=5, y=2 gives (15+2)%8 = 1.0, and
                // because v is a float, %s prints it as "1.0".
                float v = (x * 3 + y) % 8.0F;
                try {
                    String mapUrl = String.format(currentTileUrl, x, y, z, v);
                    Logger.d("mapUrl:" + mapUrl);
                    return new URL(mapUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If building the URL throws, the stack trace is printed and null is returned for
                // that tile.
                return null;
            }
        });

        // Tiles are cached in memory and on disk at a fixed external-storage path; zIndex -9999
        // places the layer below overlays with higher z values.
        tileOverlayOptions.diskCacheEnabled(true)
                .diskCacheDir("/storage/emulated/0/amap/OMCcache")
                .diskCacheSize(100000)
                .memoryCacheEnabled(true)
                .memCacheSize(100000)
                .zIndex(-9999);

        //在地图上添加TileOverlay
        tileOverlay = aMap.addTileOverlay(tileOverlayOptions);
    }



    /**
     * 根据帖子生成对应的Marker并添加到地图上
     */
    @SuppressLint("InflateParams")
    public static Marker createPostMarker(Context context, AMap aMap, Post post) {

        // Inflated without a parent because the view is never attached; it only serves as the
        // source of the marker bitmap.
        View view = LayoutInflater.from(context).inflate(R.layout.view_marker, null);

        // icon
        ImageView ivIcon = view.findViewById(R.id.iv_icon);

        // 钓点类数据-discover
        TextView tvNum = view.findViewById(R.id.tv_num);

        // 商家名称
        TextView tvPoiName = view.findViewById(R.id.tv_poi_name);

        // point_type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (post.point_type) {

            // 自定义钓点
            case "2":

                ivIcon.setImageResource(R.drawable.custom_fishing_spots);
                tvNum.setVisibility(View.GONE);
                tvPoiName.setVisibility(View.GONE);
                break;

            case "3":

                ivIcon.setImageResource(R.drawable.business_punctuation);
                tvNum.setVisibility(View.GONE);
                tvPoiName.setVisibility(View.VISIBLE);
                // Type 3 shows the posting user's name by the icon, so post.user must not be null
                // for this type.
                tvPoiName.setText(post.user.username);
                break;

            case "1":

                ivIcon.setImageResource(R.drawable.fishing_punctuation);
                // A visit count of zero or less hides the badge; a positive count is shown through
                // CountFormatter.
                if (post.visits_count > 0) {

                    tvNum.setVisibility(View.VISIBLE);
                    tvNum.setText(CountFormatter.formatCount(post.visits_count));

                } else {
                    tvNum.setVisibility(View.GONE);
                }
                tvPoiName.setVisibility(View.GONE);

                break;
                
            // Type 0 uses the same icon as type 1 but never shows a visit count.
            case "0":
                ivIcon.setImageResource(R.drawable.fishing_punctuation);
                tvNum.setVisibility(View.GONE);
                tvPoiName.setVisibility(View.GONE);
                break;
                
            // Unknown types hide the icon as well, so the marker is drawn from a view whose three
            // children are all gone.
            default:
                ivIcon.setVisibility(View.GONE);
                tvNum.setVisibility(View.GONE);
                tvPoiName.setVisibility(View.GONE);
                break;
        }

        final MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(post.getLatLng());
        // The title holds the point type and the snippet holds the whole post as JSON, so both can
        // be read back from the returned Marker.
        markerOption.title(post.point_type);
        markerOption.snippet(GsonHolder.getGson().toJson(post));
        // The icon is a snapshot of the view as set up above, so every visibility and text change
        // has to come before this call.
        markerOption.icon(BitmapDescriptorFactory.fromView(view));

        // 绘制Marker到地图上
        return aMap.addMarker(markerOption);
    }


    /**
     * 在地图上添加默认图标的Marker
     */
    public static Marker addDefaultMarker(AMap aMap, LatLng latLng) {
        return addMarkerWithIcon(aMap, latLng, R.drawable.fishing_spots_blue);
    }

    /**
     * 在地图上添加Marker
     */
    public static Marker addMarkerWithIcon(AMap aMap, LatLng latLng, int drawableRes) {
        // Every marker added along this path gets the same literal title "markerId", so titles
        // can't tell these markers apart.
        return addDraggableMarker(aMap, latLng, drawableRes, "markerId");
    }

    /**
     * 在地图上添加Marker
     */
    public static Marker addDraggableMarker(AMap aMap, LatLng latLng, int drawableRes, String markerId) {

        final MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.title(markerId);
        markerOption.draggable(true);
        // The drawable is decoded from the application's resources on every call; nothing is
        // cached between markers.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), drawableRes)));
        markerOption.setFlat(true);
        return aMap.addMarker(markerOption);
    }

    /**
     * default is satellite map style.
     */
    public static int getMapStyle() {
        // Falls back to AMap.MAP_TYPE_SATELLITE when no style has been saved yet.
        return getMapPrefs().getInt("map_style", AMap.MAP_TYPE_SATELLITE);
    }

    /**
     * Uses the application context, so it works without an Activity.
     */
    private static SharedPreferences getMapPrefs() {
        return BaseApplication.getInstance()
                .getSharedPreferences("map_data", Context.MODE_PRIVATE);
    }


    /**
     * 根据经纬度信息进行反地理编码
     */
    public static void reverseGeocode(Context context, LatLng target, AddressCallback callback) {

        // 逆地理编码
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);

        // The listener is set before the asynchronous query is sent, so it is in place when the
        // result arrives.
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

                Logger.d("address code:" + rCode);

                // Only code 1000 counts as success; any other code reports failure with no detail.
                // callback must not be null, or delivering either outcome throws.
                if (rCode == 1000) {

                    RegeocodeAddress addressResult = regeocodeResult.getRegeocodeAddress();
                    String provinceString = addressResult.getProvince();

                    String cityString = addressResult.getCity();
                    String cityCode = addressResult.getCityCode();

                    String district = addressResult.getDistrict();
                    String address = addressResult.getFormatAddress();

                    Logger.d("address info:" + provinceString + cityString + district + address);

                    Logger.d("address info cityCode:" + cityCode);

                    // Passes the parts in the interface's order: province, city, city code,
                    // district, then the full formatted address.
                    callback.onAddressResolved(provinceString, cityString, cityCode, district, address);
                } else {

                    callback.onAddressFailed();
                }
            }

            // Only reverse queries are sent here, so forward geocoding results are ignored.
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        // Queries around the target with radius 200, using the SDK's own AMAP coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude),
                200.0f, GeocodeSearch.AMAP);

        //异步方法，结果回调onRegeocodeSearched方法
        geocodeSearch.getFromLocationAsyn(query);
    }


    /**
     * 申请定位权限
     */
    public static void requestLocationAccess(Context context) {

        // Both callback bodies are empty, so the result of the request is ignored; a caller that
        // needs it should use requestLocationPermission.
        requestLocationPermission(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String permission) {

            }

            @Override
            public void onDenied(String permission, boolean isPermanentlyDenied) {

            }
        });
    }


    /**
     * 申请定位权限
     */
    public static void requestLocationPermission(Context context, PermissionUtil.PermissionCallback callback) {

        PermissionUtil.requestPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, callback);
    }

    /**
     * 保存地图样式到Preference
     */
    public static void saveMapStyle(int mapStyle) {

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getMapStyle sees the new value immediately.
        getMapPrefs().edit().putInt("map_style", mapStyle).apply();
    }

    /**
     * The normal and satellite styles both show native labels and drop the tile overlay, so the
     * built-in map shows through.
     */
    public static void setNormalMapStyle(AMap map) {
        map.setMapType(AMap.MAP_TYPE_NORMAL);
        map.showMapText(true);

        if(tileOverlay != null){
            tileOverlay.remove();
        }
    }

    public static void setSatelliteMapStyle(AMap map) {
        map.setMapType(AMap.MAP_TYPE_SATELLITE);
        map.showMapText(true);

        if(tileOverlay != null){
            tileOverlay.remove();
        }
    }

    public static void setGoogleMapStyle(AMap map){

        // Reset before the layer is added, so new tiles use the default template.
        currentTileUrl = defaultTileUrl;
        map.setMapType(AMap.MAP_TYPE_SATELLITE);
        // Native labels are turned off for this style only, unlike in the other two switchers.
        map.showMapText(false);

        // Removing the old overlay first keeps a single tile layer on the map instead of stacking
        // one per call.
        if(tileOverlay != null){
            tileOverlay.remove();
        }

        addTileLayer(map);

    }

    /**
     * Fetches the post by id, with the first argument fixed at 2, on an IO thread; then, on the
     * main thread, it attaches imagePath and opens the business details screen.
     */
    public static void openBusinessDetails(Context context, MessageDialog dialog, String id, String imagePath) {
        ApiClient.getInstance()
                .getApiService()
                .getLureDetail(2, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(context, dialog, Post.class) {
                    @Override
                    public void onSuccess(Post post) {
                        // mapImagePath does not come from the response; the caller's image path is
                        // attached before the post goes into the Intent.
                        post.mapImagePath = imagePath;
                        ActivityLauncher.startActivity(context, BusinessDetailsActivity.newIntent(context, post));
                    }
                });
    }

    /**
     * Same request and flow as openBusinessDetails; only the Activity it opens is different.
     */
    public static void openFishSpotDetails(Context context, MessageDialog dialog, String id, String imagePath) {
        ApiClient.getInstance()
                .getApiService()
                .getLureDetail(2, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(context, dialog, Post.class) {
                    @Override
                    public void onSuccess(Post post) {
                        post.mapImagePath = imagePath;
                        ActivityLauncher.startActivity(context, FishSpotDetailsActivity.createIntent(context, post));
                    }
                });
    }
}
