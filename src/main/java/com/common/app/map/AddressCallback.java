/*
 * Receives the result of a reverse geocoding request: five address parts on success, or a bare
 * failure signal.
 */
package com.common.app.map;

public interface AddressCallback {

    // 获取详细地址信息
    void onAddressResolved(String province, String city, String cityCode, String district, String address);

    // 获取详细地址信息失败
    void onAddressFailed();
}
