// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; a point.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
