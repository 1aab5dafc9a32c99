/*
 * Wraps an AMap MapView inflated from a layout and adds helpers to mark points, draw a radius
 * circle, fit two points on screen and remember the last centered point. showOverLay passes a
 * LocationValue with coordinates straight to showOverLayCompleInfo, or geocodes an address-only
 * value first. showOverLayCompleInfo clears the map, drops a marker, saves the point into the
 * "quarora_map" preferences and animates the camera there, and showInitLoc later reads that saved
 * point back. A long press reverse-geocodes the pressed point, hands the result to the external
 * listener and redraws it. The owning screen must forward its lifecycle callbacks to onResume,
 * onPause, onDestroy, onLowMemory and onSaveState.
 */
package com.ixrenix.apaas.lbs.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener;
import com.ixrenix.apaas.lbs.location.LocationPoiValue;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.widget.R;

import java.util.List;

/**
 * Description  : 地图获得容器
 */
public class QuaroraMapView extends LinearLayout {

    /**
     * The AMap view every method works on; assigned once in init.
     */
    private MapView ampMapView;

    /**
     * Optional external tap handler; the map's own click listener forwards taps here only while it
     * is non-null, so it can be set or replaced any time after construction.
     */
    private AMap.OnMapClickListener onMapClickListener;

    /**
     * While this is null long presses are ignored; when set, each long press starts a reverse
     * geocode whose result is passed to it.
     */
    private OnMapLongClickListener onMapLongClickListener;

    public QuaroraMapView(Context context) {
        super(context);
        init(context);
    }

    public QuaroraMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_mapview,this) ;
        ampMapView = findViewById(R.id.mapview_amp_view) ;
        // The MapView needs onCreate before its map is used; passing null starts it without any
        // saved state.
        ampMapView.onCreate(null);
        // When no AMap is available the click and long-press listeners are never installed.
        if(ampMapView.getMap() == null){
            return ;
        }
        ampMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if(onMapClickListener != null){
                            onMapClickListener.onMapClick(latLng);
                        }
                    }
                });

        ampMapView.getMap().setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                /*外部提供时优先返回*/
                if(onMapLongClickListener != null){
                    // A new GeocodeSearch is made for each long press; if its constructor throws
                    // AMapException the stack trace is printed and the press is dropped.
                    GeocodeSearch geocoderSearch = null;
                    try {
                        geocoderSearch = new GeocodeSearch(getContext());
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                    if(geocoderSearch == null){
                        return ;
                    }
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                            // Only a non-null result leads to the listener call and the redraw.
                            if (regeocodeResult != null) {
                                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                                String addressStr = address.getFormatAddress();
                                LocationValue value = new LocationValue(latLng.latitude,latLng.longitude,addressStr);
                                // The listener is told first, then the map is cleared and
                                // showOverLay draws the new value.
                                onMapLongClickListener.onLongClick(ampMapView,value);
                                ampMapView.getMap().clear();
                                QuaroraMapView.this.showOverLay(value);
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
                    // Reverse geocode around the pressed point with a 500-metre radius in the AMap
                    // coordinate system; the answer arrives asynchronously in onRegeocodeSearched.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                }
            }
        });
    }

    public void setOnMapClickListener(AMap.OnMapClickListener onMapClickListener){
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapLongClickListener( OnMapLongClickListener onMapLongClickListener){
        this.onMapLongClickListener = onMapLongClickListener;
    }

    /**
     * Adds the child to the inner MapView rather than to this LinearLayout; a null view or null
     * params is ignored.
     */
    public void addView(View view, FrameLayout.LayoutParams params){
        if(view == null || params == null){
            return ;
        }
        ampMapView.addView(view,params);
    }

    /**
     * 有经纬度时直接展示，只有地址时先做地址编码再展示
     * @param locationInfo
     */
    public void showOverLay(LocationValue locationInfo) {
        // A null locationInfo goes to the geocoding branch with an empty address.
        if(locationInfo != null && !locationInfo.isAddressOnly()){
            showOverLayCompleInfo(locationInfo);
        }else{
            showOverLayByOnlyAddress(getContext(),locationInfo == null ? "" : locationInfo.getAddress());
        }
    }

    /*基线*/
    public void showBaseLoc(LocationPoiValue info) {
        // Adds a fixed marker and a translucent filled circle of radius info.getRange() around the
        // same point, without clearing earlier overlays.
        AMap aMap = ampMapView.getMap();
        LatLng latLng = new LatLng(info.getPoint().getLatitude(), info.getPoint().getLongitude());
        aMap.addMarker(new MarkerOptions().position(latLng).draggable(false));
        aMap.addCircle(new CircleOptions().center(latLng).radius(info.getRange()).fillColor(Color.argb(40, 65, 122, 231)).strokeColor(Color.argb(100, 65, 122, 231)).strokeWidth(10));

    }

    /*缩放地图以显示两点*/
    public void scalMap(LatLng start, LatLng end) {
        AMap aMap = ampMapView.getMap();
        double maxLat,minLat,maxLon,minLon;
        // Each axis is sorted separately so the bounds get a true south-west and north-east
        // corner, e.g. start (30, 120) and end (31, 119) give min (30, 119) and max (31, 120).
        if (start.latitude >= end.latitude) {
            maxLat = start.latitude;
            minLat = end.latitude;
        }else {
            maxLat = end.latitude;
            minLat = start.latitude;
        }

        if (start.longitude >= end.longitude) {
            maxLon = start.longitude;
            minLon = end.longitude;
        }else {
            maxLon = end.longitude;
            minLon = start.longitude;
        }

        LatLng maxLatLng = new LatLng(maxLat, maxLon);
        LatLng minLatLng = new LatLng(minLat, minLon);

        // Fits the box with 100 pixels of padding, animating over 1000 ms with no completion
        // callback.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(minLatLng, maxLatLng), 100), 1000, null);
    }

    /*添加定位图标*/
    public void showOverLay(List<LocationPoiValue> result) {
        // Each point gets a draggable marker and a camera move to it, so the camera ends on the
        // last item; earlier overlays stay and an empty list does nothing.
        for (int i = 0; i < result.size(); i++) {
            AMap aMap = ampMapView.getMap();
            LatLng latLng = new LatLng(result.get(i).getPoint().getLatitude(), result.get(i).getPoint().getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_address_marker))).draggable(true));
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
        }
    }


    /*传入的地址只有地址，地址编码成经纬度*/
    private void showOverLayByOnlyAddress(Context context,String address){
        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(context);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // If GeocodeSearch could not be created, nothing is shown.
        if (geocoderSearch == null){
            return;
        }
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Only a success code with at least one candidate is used, and then only the first
                // candidate; any other outcome leaves the map unchanged.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        LatLonPoint latlng = address.getLatLonPoint();
                        LocationValue locationValue = new LocationValue(latlng.getLatitude(),latlng.getLongitude(),address.getFormatAddress());
                        showOverLayCompleInfo(locationValue);

                    }
                }
            }
        });
        //还可以在这里设置查找范围等
        geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(address, null));
    }

    /*完善tag信息后展示*/
    private void showOverLayCompleInfo(LocationValue locationInfo) {
        AMap aMap = ampMapView.getMap();
        // Clearing first leaves this one marker as the only overlay on the map.
        clear();
        LatLng latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
        aMap.addMarker(new MarkerOptions().position(latLng).
                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_location_blue))).draggable(true));
        // Saved before the camera moves so showInitLoc can return to the most recently shown
        // point.
        saveLastMapLoc(latLng);
        // Zoom 18, tilt 30, bearing 0, the same camera setup used by showInitLoc and the list
        // overlay.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
    }

    public void showInitLoc() {
        // Clears all overlays and only moves the camera to the saved point; no marker is redrawn.
        LatLng latLng = getLastMapLoc();
        AMap aMap = ampMapView.getMap();
        clear();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
    }



    public void clear(){
        AMap aMap = ampMapView.getMap();
        // Skips the clear when the MapView has no AMap.
        if(aMap != null){
            aMap.clear();
        }
    }

    /*生命周期*/
    public void onResume() {
        if(ampMapView != null){
            ampMapView.onResume();
        }
    }

    public void onPause() {
        if(ampMapView != null){
            ampMapView.onPause();
        }
    }

    public void onDestroy() {
        if(ampMapView != null){
            ampMapView.onDestroy();
        }
    }

    public void onLowMemory() {
        ampMapView.onLowMemory();
    }

    public void onSaveState(Bundle bundle) {
        ampMapView.onSaveInstanceState(bundle);
    }



    /*保存位置*/
    private void saveLastMapLoc(LatLng latLng) {
        // Both values are stored as strings in the "quarora_map" preferences, and getLastMapLoc
        // needs both keys.
        SPUtils.putString(getContext(), "quarora_map", "lat", String.valueOf(latLng.latitude));
        SPUtils.putString(getContext(), "quarora_map", "lon", String.valueOf(latLng.longitude));
    }
    /*获取缓存位置*/
    private LatLng getLastMapLoc() {
        // Both coordinates are read as strings with an empty default; if either key is missing,
        // the fixed fallback point below is used.
        String tempLat = SPUtils.getString(getContext(), "quarora_map", "lat", "");
        String tempLon = SPUtils.getString(getContext(), "quarora_map", "lon", "");
        if ("".equals(tempLat) || "".equals(tempLon)) {
            return new LatLng(23.129112, 113.264385);
        }else {
          // Values written by saveLastMapLoc come from String.valueOf(double), so they parse back
          // to the same doubles.
          return new LatLng(Double.parseDouble(tempLat),Double.parseDouble(tempLon));
        }
    }
}
