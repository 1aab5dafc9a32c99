package com.ixrenix.quarora.track.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.Map;

/**
 * A kind of point drawn on the map: where and above what it sits, its image, and the markers it
 * has put on the map.
 */
public interface IAmapPoint {
    IAmapPoint position(LatLng point);

    IAmapPoint zIndes(int zIndes);

    IAmapPoint icon(int layoutRes, String text, int color);

    MarkerOptions buildMarkerOption();

    Marker addMarkerPoint(AMap aMap, MarkerOptions markerOptions, Object object, String sessionStr, LatLng latLng);

    boolean removeMarkerPoint(AMap aMap);

    Map<String, Marker> getMarkerMap();
}
