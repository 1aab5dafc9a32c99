// Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served one asks Tencent's
// hosts): it hands over the fix that Android's LocationManager gives (a Robolectric run or test sets
// it), with the address from Android's Geocoder; one fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;
    int ERROR_BAD_JSON = 2;
    int ERROR_WGS84 = 4;
    int ERROR_UNKNOWN = 404;
    int COORDINATE_TYPE_WGS84 = 0;
    int COORDINATE_TYPE_GCJ02 = 1;

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    float getSpeed();

    float getBearing();

    long getTime();

    String getProvider();

    String getAddress();

    String getNation();

    String getProvince();

    String getCity();

    String getCityCode();

    String getDistrict();

    String getStreet();

    String getStreetNo();

    String getadCode();

    int getCoordinateType();

    int getGpsRssi();

    int isMockGps();

    double getFakeProbability();

    int getFakeReason();
}
