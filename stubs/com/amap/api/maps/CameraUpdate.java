// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; a change of the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
