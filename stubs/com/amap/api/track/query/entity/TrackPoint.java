// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.entity;

public class TrackPoint {
    private final Point location;

    public TrackPoint(Point location) {
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }
}
