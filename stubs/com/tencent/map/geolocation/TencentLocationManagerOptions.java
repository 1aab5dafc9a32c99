// Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served one asks Tencent's
// hosts): it hands over the fix that Android's LocationManager gives (a Robolectric run or test sets
// it), with the address from Android's Geocoder; the key.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    private static String key;

    public static void setKey(String value) {
        key = value;
    }

    public static String getKey() {
        return key;
    }
}
