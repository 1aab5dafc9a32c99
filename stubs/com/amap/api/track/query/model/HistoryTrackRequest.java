// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.model;

public class HistoryTrackRequest {
    public final long sid;
    public final long tid;
    public final long startTime;
    public final long endTime;
    public final int order;
    public final int page;
    public final int pageSize;

    public HistoryTrackRequest(long sid, long tid, long startTime, long endTime, int correction, int recoup, int gap,
                               int order, int page, int pageSize, String accuracy) {
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.order = order;
        this.page = page;
        this.pageSize = pageSize;
    }
}
