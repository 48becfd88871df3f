/*
 * A latitude and longitude pair, both stored as doubles.
 */
package com.common.app.network.response;

public class Location {
    public double lat;
    public double lng;
}
