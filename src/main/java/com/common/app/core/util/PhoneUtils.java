/*
 * Checks a phone number against one fixed mobile-number pattern.
 */
package com.common.app.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Phone number validation
 */
public class PhoneUtils {

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more digits; e.g. 13812345678 matches.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }
}
