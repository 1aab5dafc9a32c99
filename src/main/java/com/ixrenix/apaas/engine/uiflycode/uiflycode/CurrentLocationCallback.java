/*
 * Callback that receives one location result: a status code, coordinates with accuracy, and
 * address parts.
 */
package com.ixrenix.apaas.engine.uiflycode.uiflycode;

public interface CurrentLocationCallback {
    void currentLocation(int code,double latitude, double longitude,double accuracy,String addr, String country, String province,String city, String district,String street);
}
