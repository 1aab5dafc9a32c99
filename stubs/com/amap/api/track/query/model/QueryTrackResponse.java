// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.Track;

import java.util.List;

public class QueryTrackResponse extends BaseResponse {
    private final List<Track> tracks;

    public QueryTrackResponse(int errorCode, String errorMsg, List<Track> tracks) {
        super(errorCode, errorMsg);
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
