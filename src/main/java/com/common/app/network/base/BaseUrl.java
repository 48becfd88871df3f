/*
 * Root addresses for the API and H5 pages, a debug pair and a release pair.
 */
package com.common.app.network.base;

public interface BaseUrl {
    // 测试端口
    String BASE_URL_DEBUG = "http://api.debug.example/";
    String BASE_URL_H5_DEBUG = "http://h5.debug.example/";

    // 正式端口
    String BASE_URL_RELEASE = "https://api.release.example/";
    String BASE_URL_H5_RELEASE = "https://h5.release.example/";
}
