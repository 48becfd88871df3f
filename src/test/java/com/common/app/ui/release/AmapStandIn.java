package com.common.app.ui.release;

import android.content.*;
import android.os.*;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;

/**
 * The map's touch and AMap's reverse geocoding (no map is drawn, AMap's web service is out of
 * reach): a long press goes to the map's listener; north of the equator is Chengdu (city code 028),
 * south of it open sea (no city code). Tests list both shadows and both classes as instrumented.
 */
public final class AmapStandIn {

    static void longPress(AMap map, LatLng point) {
        ((Map) Shadow.extract(map)).longClick.onMapLongClick(point);
    }

    @Implements(value = AMap.class, isInAndroidSdk = false)
    public static class Map {
        AMap.OnMapLongClickListener longClick;

        @Implementation
        protected void setOnMapLongClickListener(AMap.OnMapLongClickListener listener) {
            longClick = listener;
        }
    }

    @Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
    public static class Geocoder {
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            double lat = query.getPoint().getLatitude();
            RegeocodeAddress address = new RegeocodeAddress();
            address.setCityCode(lat > 0 ? "028" : "");
            address.setFormatAddress(lat > 0 ? "四川省成都市武侯区" + lat : "");
            new Handler(Looper.getMainLooper()).post(() -> listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000));
        }
    }
}
