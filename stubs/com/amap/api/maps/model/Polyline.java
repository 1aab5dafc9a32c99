// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; a line on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final Runnable onRemove;
    final PolylineOptions options;
    private boolean removed;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        onRemove.run();
    }
}
