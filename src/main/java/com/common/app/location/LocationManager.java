/*
 * Runs one-shot high-accuracy AMap location fixes and passes each result to registered listeners.
 * initWithPermission asks for the location permissions first: a grant starts locating and a denial
 * reports failure to every listener. A successful fix is kept as lastLocation, passed to each
 * listener and then sent to the server through updateLocation. The manager is a lazily created
 * singleton, and destroy tears down the client and drops all listeners.
 */
package com.common.app.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.orhanobut.logger.Logger;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.core.base.BaseApplication;
import com.common.app.permission.PermissionUtil;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.AddressBody;
import com.common.app.network.body.PostData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LocationManager {
    /**
     * Replaced on every startLocating call; destroy calls onDestroy on it but leaves the field
     * set.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption clientOption = null;
    private static volatile LocationManager instance;

    private LocationManager() {}

    public static LocationManager getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile instance field keeps a half-built manager from
            // being seen.
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first add. Callbacks copy the list before iterating, so a listener may add or
     * remove listeners from inside its callback.
     */
    private List<LocationListener> listeners;
    /**
     * Only ever set to a fix with error code 0; it stays null until the first successful fix and
     * is not cleared by destroy.
     */
    private AMapLocation lastLocation;

    public interface LocationListener {
        void onLocationReceived(AMapLocation aMapLocation);

        void onLocationFailed();
    }

    /**
     * No duplicate check: adding the same listener twice makes it receive every callback twice.
     */
    public void addOnLocationListener(LocationListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }


    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    public void destroy() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

    @SuppressLint("CheckResult")
    private void startLocating() {
        // Destroys any earlier client before creating a new one, so a repeated start replaces the
        // old client rather than adding a second.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(BaseApplication.getInstance());
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        clientOption.setOnceLocation(true);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(clientOption);
        //启动定位
        locationClient.startLocation();
    }

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location is ignored entirely, so no listener hears either success or failure.
            if (aMapLocation != null) {
                // Error code 0 marks success. Any other code is logged with its info and reported
                // through onLocationFailed.
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    aMapLocation.getLatitude();//获取纬度
                    aMapLocation.getLongitude();//获取经度
                    aMapLocation.getAccuracy();//获取精度信息
                    aMapLocation.getProvince();//省份
                    aMapLocation.getCity();//城市

                    lastLocation = aMapLocation;
                    Logger.d("location success:" + aMapLocation.toString());
                    if (listeners != null) {
                        for (LocationListener listener : new ArrayList<>(listeners)) {
                            listener.onLocationReceived(aMapLocation);
                        }
                    }
                    // Runs after listeners have been notified. The upload is subscribed on an IO
                    // thread and its result is ignored, since onSuccess is empty.
                    uploadLocation(lastLocation);
                } else {
                    //定位失败
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Logger.t("AmapError").e("location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    if (listeners != null) {
                        for (LocationListener listener : new ArrayList<>(listeners)) {
                            listener.onLocationFailed();
                        }
                    }
                }
            }
        }
    };

    @SuppressLint("CheckResult")
    private void uploadLocation(AMapLocation aMapLocation) {
        AddressBody body = new AddressBody();
        body.lat = aMapLocation.getLatitude();
        body.lng = aMapLocation.getLongitude();
        // Sends latitude, longitude and the city code from the fix, wrapped in PostData.
        body.city_code = aMapLocation.getCityCode();
        ApiClient.getInstance().getApiService().updateLocation(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(Object.class) {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    public void initWithPermission(Context context) {
        PermissionUtil.requestPermissions(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                startLocating();
            }

            @Override
            public void onDenied(String permission, boolean never) {
                // A denial arrives as onLocationFailed, the same callback as a failed fix, so
                // listeners cannot tell the two apart.
                if (listeners != null) {
                    for (LocationListener listener : new ArrayList<>(listeners)) {
                        listener.onLocationFailed();
                    }
                }
            }
        }, PermissionUtil.locationPermissions);
    }

    public void removeOnLocationListener(LocationListener listener) {
        if (listeners != null) {
            // Removes only the first matching entry, so a listener added twice stays registered
            // once.
            listeners.remove(listener);
        }
    }
}
