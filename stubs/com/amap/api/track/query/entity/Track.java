// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.entity;

import android.location.Location;

import java.util.List;

public class Track {
    private final long trid;
    private final List<Point> points;

    public Track(long trid, List<Point> points) {
        this.trid = trid;
        this.points = points;
    }

    public long getTrid() {
        return trid;
    }

    public List<Point> getPoints() {
        return points;
    }

    public TrackPoint getStartPoint() {
        return points.isEmpty() ? null : new TrackPoint(points.get(0));
    }

    public TrackPoint getEndPoint() {
        return points.isEmpty() ? null : new TrackPoint(points.get(points.size() - 1));
    }

    /** Metres along the points. */
    public long getDistance() {
        float[] d = new float[1];
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            Location.distanceBetween(a.getLat(), a.getLng(), b.getLat(), b.getLng(), d);
            sum += d[0];
        }
        return Math.round(sum);
    }
}
