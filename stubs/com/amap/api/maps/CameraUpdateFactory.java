// Stand-in for the AMap 3D map SDK (com.amap.api.maps; the served one is a native map engine that
// fetches tiles and checks its key on AMap's hosts): a plain map view that keeps the camera,
// markers, lines and circles it is given and draws them on a blank ground; camera changes: to a position, to a point and zoom, or to fit a box.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    /** The zoom at which the box fits the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h) -> {
            double dx = Math.abs(AMap.mercatorX(bounds.northeast.longitude) - AMap.mercatorX(bounds.southwest.longitude));
            double dy = Math.abs(AMap.mercatorY(bounds.northeast.latitude) - AMap.mercatorY(bounds.southwest.latitude));
            double room = Math.min(Math.max(1, w - 2 * padding) / Math.max(dx, 1e-9), Math.max(1, h - 2 * padding) / Math.max(dy, 1e-9));
            float zoom = (float) (Math.log(room) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
        });
    }
}
