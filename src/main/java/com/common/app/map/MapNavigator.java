/*
 * Starts driving navigation in an installed third-party map app through an Intent URI, or shows a
 * toast when that app is missing. Both routes check installation with isPackageInstalled first.
 * The Baidu route shifts the coordinates through shiftCoordinate, while the Amap route passes them
 * on unchanged.
 */
package com.common.app.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.common.app.core.util.ToastUtils;

import java.net.URISyntaxException;
import java.util.List;

public class MapNavigator {

    public static double xPi = 52.35987755982988;

    /**
     * 将导航使用的经纬度转换为百度地图的经纬度
     */
    private static LatLng shiftCoordinate(double lat, double lng) {
        
        // Converts the point to polar form, nudges the radius and angle with small sine and cosine
        // terms scaled by xPi, converts back, then adds fixed offsets of 0.0065 to longitude and
        // 0.006 to latitude.
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new LatLng(bdLat, bdLng);
    }

    /**
     * 检查百度地图是否安装，如果安装了则打开导航。
     *
     * @param lat 目的地纬度
     * @param lng 目的地经度
     */
    public static void navigateToBaidu(Context context, double lat, double lng, String title) {
        // 经纬度转换
        LatLng poi = shiftCoordinate(lat, lng);

        // 如果已安装百度地图, 使用百度地图导航
        if (isPackageInstalled(context, "com.baidu.BaiduMap")) {

            // The title is URL-encoded, and region and src are left empty.
            String url = "intent://map/direction?destination=latlng:" +
                    poi.latitude + "," + poi.longitude + "|name:" + Uri.encode(title) +
                    "&mode=driving&" + "region=" +
                    "&src=#" +
                    "Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

            // A malformed URI only prints a stack trace; nothing is launched and no toast is
            // shown.
            try {
                Intent intent = Intent.parseUri(url, 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        } else {
            // 否则提示用户下载百度地图
            ToastUtils.show(context, "您尚未安装百度地图");
        }
    }

    /**
     * 检查高德地图是否安装，如果安装了则打开导航。
     *
     * @param lat 目的地纬度
     * @param lng 目的地经度
     */
    public static void navigateToAmap(Context context, double lat, double lng, String title) {
        // 如果已安装高德地图, 使用高德地图导航
        if (isPackageInstalled(context, "com.autonavi.minimap")) {

            // The title is URL-encoded, sourceApplication is left empty, and lat and lon are the
            // caller's values with no conversion.
            String url = "androidamap://navi?sourceApplication=&poiname=" + Uri.encode(title) + "&lat=" + lat + "&lon=" + lng + "&dev=0";
            try {
                Intent intent = Intent.parseUri(url, 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            // 否则提示用户下载高德地图
            ToastUtils.show(context, "您尚未安装高德地图");
        }
    }

    /**
     * 检查某个软件包是否安装
     *
     * @param packageName 软件包名称
     * @return 安装/未安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package and returns true on the first exact name match, or false
        // if none matches.
        PackageManager pm = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo pi = installedPackages.get(i);
            if (pi.packageName.equals(packageName))
                return true;
        }
        return false;
    }

}
