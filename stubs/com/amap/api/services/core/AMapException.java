// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; a failed search.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1902;
    public static final int CODE_AMAP_CLIENT_PRIVACY = 555570;

    private final int errorCode;

    public AMapException(String message) {
        this(message, CODE_AMAP_CLIENT_IO_EXCEPTION);
    }

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
