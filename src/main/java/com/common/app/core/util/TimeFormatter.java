package com.common.app.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats a duration in milliseconds with a pattern, e.g. "mm:ss"
 */
public class TimeFormatter {

    public static String format(long millis, String pattern) {
        // A new formatter per call, since SimpleDateFormat instances can't be shared across
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A duration, not a point in time, so no time zone applies
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Example: 65000 with "mm:ss" gives "01:05"; with "HH" hours wrap after 24, so 25 hours
        // gives "01".
        return format.format(new Date(millis));
    }
}
