/*
 * Picks the release roots. The H5 page fields are built once at class initialisation, so
 * reassigning BASE_URL_H5 later does not update them.
 */
package com.common.app.network.base;

public class BaseUrlConfig {
    public static String BASE_URL = BaseUrl.BASE_URL_RELEASE;
    public static String BASE_URL_H5 = BaseUrl.BASE_URL_H5_RELEASE;

    // 用户条款
    public static String UserAgreement = BASE_URL_H5 + "member_protocol";
    public static String PrivacyPolicy = BASE_URL_H5 + "privacy_policy";
    public static String AboutUs = BASE_URL_H5 + "aboutus";
    public static String Business = BASE_URL_H5 + "business";
}
