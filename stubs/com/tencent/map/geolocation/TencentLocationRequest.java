// Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served one asks Tencent's
// hosts): it hands over the fix that Android's LocationManager gives (a Robolectric run or test sets
// it), with the address from Android's Geocoder; what a request asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_GEO = 0;
    public static final int REQUEST_LEVEL_NAME = 1;
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private long interval = 10000L;
    private int requestLevel = REQUEST_LEVEL_NAME;
    private boolean allowGPS = true;
    private boolean indoorLocationMode;
    private int locMode;
    private boolean gpsFirst;
    private int gpsFirstTimeOut;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long value) {
        interval = value;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public void setRequestLevel(int value) {
        requestLevel = value;
    }

    public boolean isAllowGPS() {
        return allowGPS;
    }

    public void setAllowGPS(boolean value) {
        allowGPS = value;
    }

    public boolean isIndoorLocationMode() {
        return indoorLocationMode;
    }

    public void setIndoorLocationMode(boolean value) {
        indoorLocationMode = value;
    }

    public int getLocMode() {
        return locMode;
    }

    public void setLocMode(int value) {
        locMode = value;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public void setGpsFirst(boolean value) {
        gpsFirst = value;
    }

    public int getGpsFirstTimeOut() {
        return gpsFirstTimeOut;
    }

    public void setGpsFirstTimeOut(int value) {
        gpsFirstTimeOut = value;
    }
}
