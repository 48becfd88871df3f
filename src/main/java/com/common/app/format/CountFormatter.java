package com.common.app.format;

import java.text.DecimalFormat;

public class CountFormatter {
    // Counts above ten thousand are shown in units of ten thousand with one decimal place
    public static String formatCount(int count) {
        if (count > 10000) {
            DecimalFormat df = new DecimalFormat("#.0");
            return  df.format(count / 10000f) + "";
        }
        return String.valueOf(count);
    }
}
