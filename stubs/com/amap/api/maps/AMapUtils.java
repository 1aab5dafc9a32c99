// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; distances.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private AMapUtils() {
    }

    /** Metres between the two points along the earth's surface. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }
}
