// Stand-in for the AMap location SDK (com.amap.api.location; the served one asks AMap's hosts): it
// hands over the fix that Android's LocationManager gives (a Robolectric run or test sets it), with
// the address from Android's Geocoder when asked; told of each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
