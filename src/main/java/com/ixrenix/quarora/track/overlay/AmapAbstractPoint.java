/*
 * Shared base for map point overlays. It stores the position and z-index set through the fluent
 * position and zIndes calls, which subclasses read in buildMarkerOption, so those calls must come
 * before building. addMarkerPoint puts a marker on an AMap and records it in markerMap under a
 * session string. removeMarkerPoint destroys every recorded marker and clears both markerMap and
 * the list of built options.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 麻点基础类
 **/
public abstract class AmapAbstractPoint implements IAmapPoint {
    protected ArrayList<MarkerOptions> markerOptionsList;
    protected Map<String, Marker> markerMap;
    private Context context;
    protected LatLng latLng;
    protected int zIndes;
    public AmapAbstractPoint(Context context) {
            this.context = context;
            markerOptionsList = new ArrayList<>();
            markerMap = new HashMap<>();
    }
    @Override
    public IAmapPoint position(LatLng point) {
            this.latLng = point;
            return this;
    }
    @Override
    public IAmapPoint zIndes(int zIndes) {
            this.zIndes = zIndes;
            return this;
    }
    @Override
    public Marker addMarkerPoint(AMap aMap, MarkerOptions markerOptions, Object object, String sessionStr, LatLng latLng) {
            if (aMap == null){
                    return null;
            }
            Marker marker = aMap.addMarker(markerOptions);
            marker.setObject(object);
            marker.setPosition(latLng);
            marker.setTitle("");
            marker.setSnippet("");
            markerMap.put(sessionStr, marker);
            return marker;
    }
    @Override
    public boolean removeMarkerPoint(AMap aMap) {
            if (aMap == null){
                    return false;
            }

            for (Map.Entry<String,Marker> entry : markerMap.entrySet()){
                    Marker marker = entry.getValue();
                    marker.destroy();
            }
            markerMap.clear();
            markerOptionsList.clear();
            return true;
    }
    @Override
    public Map<String, Marker> getMarkerMap() {
            return markerMap;
    }
}
