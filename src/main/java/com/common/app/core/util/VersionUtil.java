/*
 * Reads the app's own version code and version name from PackageManager through the application
 * instance.
 */
package com.common.app.core.util;

import android.content.pm.PackageManager;

import com.common.app.core.base.BaseApplication;

/**
 * The installed app's version, as the update check compares it.
 */
public class VersionUtil {

    public static int getVersionCode() {
        BaseApplication app = BaseApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns 0 instead of throwing, so callers always get a number;
            // getVersionName likewise returns an empty string.
            return 0;
        }
    }

    public static String getVersionName() {
        BaseApplication app = BaseApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
