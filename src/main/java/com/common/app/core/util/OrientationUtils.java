package com.common.app.core.util;

/**
 * Reads a video's rotation ("0", "90", "180", "270"): a quarter turn means it stands upright.
 */
public class OrientationUtils {

    public static boolean isVertical(String rotation) {
        // Null or any other value counts as landscape.
        return "90".equals(rotation) || "270".equals(rotation);
    }

    public static boolean isLandscape(String rotation) {
        return !isVertical(rotation);
    }
}
