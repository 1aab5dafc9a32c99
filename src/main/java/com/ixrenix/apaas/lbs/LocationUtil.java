package com.ixrenix.apaas.lbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * <p>
 * Location helper methods.
 * </p>
 */
public class LocationUtil {
    /**
     * All cached location values live in this one preferences file. Failed results go to a
     * separate file.
     */
    private static final String LOCATION_CAL_UTIL = "location_cal_util_params";
    public static final int ILLEGAL_DISTANCE = -1;

    private static final String CURRENT_LOCATION_LAT = "apaas_sdk_current_location_lat";
    private static final String CURRENT_LOCATION_LON = "apaas_sdk_current_location_lon";
    private static final String CURRENT_LOCATION_ACCURACY = "apaas_sdk_current_location_accuracy";
    private static final String CURRENT_LOCATION_ADDRESS = "apaas_sdk_current_location_address";

    /**
     * Checks whether an AMap location result is usable, based on error code,
     * coordinates and the accuracy allowed for the location type.
     *
     * @param amaplocation
     * @return boolean
     */
    public static boolean isGDLocationValid(AMapLocation amaplocation) {
        // A result is valid only with error code 0, coordinates that pass the check below, and an
        // accuracy within the limit for its type. Any other location type is rejected.
        boolean isValid = false;
        if (null != amaplocation) {
            if (amaplocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Rejects the point only when both longitude and latitude are at most 1. So (0, 0)
                // fails, but latitude 0.5 with longitude 116 passes.
                if (!((amaplocation.getLongitude() <= 1) && amaplocation.getLatitude() <= 1)) {
                    int locType = amaplocation.getLocationType();
                    float accur = amaplocation.getAccuracy();
                    // Limits are in meters and inclusive: 100 for GPS, 200 for Wi-Fi, 1000 for cell.
                    // An accuracy of exactly 100 on GPS still counts as valid.
                    if (locType == AMapLocation.LOCATION_TYPE_GPS && accur <= 100) {//GPS
                        isValid = true;
                    } else if (locType == AMapLocation.LOCATION_TYPE_WIFI && accur <= 200) {//Wi-Fi
                        isValid = true;
                    } else if (locType == AMapLocation.LOCATION_TYPE_CELL && accur <= 1000) {//cell tower
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    //Whether the GPS provider is enabled
    public static boolean isGPSOpen(Context con) {
        LocationManager locationManager = (LocationManager) con
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the location settings, falling back to the general settings.
     */
    public static void openGPS(Activity activity,int requestCode) {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        // The fallback reuses this same intent and changes only the action. It carries no NEW_TASK
        // flag, which would hand back a cancelled result at once.
        try {
            activity.startActivityForResult(GPSIntent,requestCode);
        } catch (ActivityNotFoundException ex) {
            // Reached only when no activity handles the location settings action. Any failure of
            // the fallback is printed and ignored.
            GPSIntent.setAction("android.settings.SETTINGS");
            try {
                activity.startActivityForResult(GPSIntent,requestCode);
            }catch (Exception extra){
                extra.printStackTrace();
            }
        }
    }

    /**
     * Opens the location settings, falling back to the general settings.
     */
    public static void openGPS(Context con) {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Same fallback as above, but started without a result code.
            con.startActivity(GPSIntent);
        } catch (ActivityNotFoundException ex) {
            GPSIntent.setAction("android.settings.SETTINGS");
            try {
                con.startActivity(GPSIntent);
            }catch (Exception extra){
                extra.printStackTrace();
            }
        }
    }

    //Returns true if the GPS or the network provider is enabled
    public static boolean isGPSAndWiFiClosed(Context con) {
        LocationManager locationManager = (LocationManager) con
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * <p>
     * Distance between two points, in meters
     * </p>
     *
     * @param mStartLat
     * @param mStartLon
     * @param mEndLat
     * @param mEndLon
     * @return int
     */
    public static int getDistanceBetweenTwoPoints(double mStartLat, double mStartLon, double mEndLat, double mEndLon) {
        // The cast truncates toward zero, so 99.9 m becomes 99.
        return (int) AMapUtils.calculateLineDistance(new LatLng(mStartLat, mStartLon), new LatLng(mEndLat, mEndLon));
    }

    /**
     * @param context
     * @return java.lang.String
     * @funName getCurrentLocationAddress
     * @description Returns the cached address of the current location
     */
    public static String getCurrentLocationAddress(Context context) {
        return getValueByKey(context, CURRENT_LOCATION_ADDRESS);
    }

    /**
     * <p>
     * Distance between the given point and the cached location (meters),
     * or ILLEGAL_DISTANCE if no location is cached
     * </p>
     *
     * @param mLat
     * @param mLon
     * @return int
     */
    public static int getDistanceWithCachePoint(Context context, double mLat, double mLon) {
        String strLat = getValueByKey(context, CURRENT_LOCATION_LAT);
        String strLon = getValueByKey(context, CURRENT_LOCATION_LON);

        // An empty string is the default from getValueByKey and means nothing has been cached yet.
        // In that case the distance is ILLEGAL_DISTANCE, never 0.
        if (strLat.equals("") || strLon.equals(""))
            return ILLEGAL_DISTANCE;
        else {
            return getDistanceBetweenTwoPoints(mLat, mLon, Double.parseDouble(strLat), Double.parseDouble(strLon));
        }
    }

    /**
     * <p>
     * Saves the location to SharedPreferences
     * </p>
     *
     * @param context
     * @param lat
     * @param lon
     */
    public static void saveLocationToSharePre(Context context, double lat, double lon, float accuracy, String addr) {
        // The four values are written by separate editors one after another, not as a single edit.
        saveToSharePreference(context, CURRENT_LOCATION_LAT, String.valueOf(lat));
        saveToSharePreference(context, CURRENT_LOCATION_LON, String.valueOf(lon));
        saveToSharePreference(context, CURRENT_LOCATION_ACCURACY, String.valueOf(accuracy));
        // SharedPreferences treats a null value as removing the key, so a null addr later reads
        // back as an empty string.
        saveToSharePreference(context, CURRENT_LOCATION_ADDRESS, addr);
    }

    /**
     * <p>
     * Saves a failed result to SharedPreferences
     * </p>
     *
     * @param context
     * @param jsonStr
     */
    public static void saveToErrorResultSP(Context context, String key, String jsonStr) {
        // This uses its own file, ADDR_FAILED_RESULT, so these entries never share keys with the
        // location cache.
        SharedPreferences sp = context.getSharedPreferences("ADDR_FAILED_RESULT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, jsonStr);
        // apply() makes the value visible in memory at once and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * <p>
     * Saves a value to SharedPreferences
     * </p>
     *
     * @param context
     * @param key
     * @param jsonStr
     */
    private static void saveToSharePreference(Context context, String key, String jsonStr) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, jsonStr);
        editor.apply();
    }

    /**
     * <p>
     * Reads a value from SharedPreferences
     * </p>
     *
     * @param context
     * @return String
     */
    private static String getValueByKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        // Missing keys come back as an empty string, which callers test for instead of null.
        return sp.getString(key, "");
    }

}
