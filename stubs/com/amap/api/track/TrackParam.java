// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track;

import android.app.Notification;

public class TrackParam {
    private final long sid;
    private final long tid;
    private Notification notification;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() {
        return sid;
    }

    public long getTid() {
        return tid;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
