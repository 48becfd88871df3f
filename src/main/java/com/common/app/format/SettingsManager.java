/*
 * Singleton over a private SharedPreferences file named "settings"; each accessor fetches the
 * preferences from the application instance when it is used.
 */
package com.common.app.format;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.core.base.BaseApplication;

/**
 * App settings, kept in preferences
 */
public class SettingsManager {

    private static final SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * Looked up on each call; the platform returns the same preferences object for the same name.
     */
    private SharedPreferences getPrefs() {
        return BaseApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Whether the map guide is shown; shown by default
     */
    public boolean isMapGuideVisible() {
        return getPrefs().getBoolean("map_guide_visible", true);
    }

    public void setMapGuideVisible(boolean visible) {
        // apply writes to disk in the background, but the next read in memory already sees the new
        // value.
        getPrefs().edit().putBoolean("map_guide_visible", visible).apply();
    }
}
