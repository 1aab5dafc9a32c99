// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.model;

public class QueryTrackRequest {
    public final long sid;
    public final long tid;
    public final long trid;
    public final long startTime;
    public final long endTime;
    public final int page;
    public final int pageSize;

    public QueryTrackRequest(long sid, long tid, long trid, long startTime, long endTime, int denoise, int mapMatch,
                             int threshold, int driveMode, int recoup, int gap, int isPoints, int page, int pageSize) {
        this.sid = sid;
        this.tid = tid;
        this.trid = trid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
        this.pageSize = pageSize;
    }
}
