/*
 * Request body carrying a coordinate pair and a city code.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class AddressBody extends BaseBody {
    public double lat;
    public double lng;
    public String city_code;
}
