// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.entity;

import java.util.List;

public class HistoryTrack {
    private final List<Point> points;

    public HistoryTrack(List<Point> points) {
        this.points = points;
    }

    public int getCount() {
        return points.size();
    }

    public List<Point> getPoints() {
        return points;
    }
}
