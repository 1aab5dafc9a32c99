// Stand-in for the AMap track (Falcon) SDK (com.amap.api.track, not served here; the real one talks to
// AMap's track service). Part of a small in-process track service: see AMapTrackClient.
package com.amap.api.track;

public interface OnTrackLifecycleListener {
    void onBindServiceCallback(int status, String msg);

    void onStartGatherCallback(int status, String msg);

    void onStartTrackCallback(int status, String msg);

    void onStopGatherCallback(int status, String msg);

    void onStopTrackCallback(int status, String msg);
}
