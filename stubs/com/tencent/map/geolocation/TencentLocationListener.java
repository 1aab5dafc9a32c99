// Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served one asks Tencent's
// hosts): it hands over the fix that Android's LocationManager gives (a Robolectric run or test sets
// it), with the address from Android's Geocoder; told of each fix.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
