// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.entity;

public class Point {
    private final double lat;
    private final double lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTime() {
        return time;
    }
}
