// Stand-in for the AMap location SDK (com.amap.api.location; the served one asks AMap's hosts): it
// hands over the fix that Android's LocationManager gives (a Robolectric run or test sets it), with
// the address from Android's Geocoder when asked; the options of a location request.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean wifiScan = true;
    private boolean onceLocation;
    private long interval = 2000L;
    private boolean locationCacheEnable = true;
    private boolean onceLocationLatest;
    private boolean mockEnable = true;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean value) {
        needAddress = value;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean value) {
        wifiScan = value;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean value) {
        onceLocation = value;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long value) {
        interval = Math.max(1000L, value);
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean value) {
        locationCacheEnable = value;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean value) {
        onceLocationLatest = value;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean value) {
        mockEnable = value;
    }
}
