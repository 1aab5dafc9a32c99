// Stand-in for the AMap location SDK (com.amap.api.location; the served one asks AMap's hosts): it
// hands over the fix that Android's LocationManager gives (a Robolectric run or test sets it), with
// the address from Android's Geocoder when asked; the client. A single request answers with the newest fix the
// device has, or waits for the next one; a continuous request passes on each update; no fix and no
// permission are reported as error codes. Like the real SDK it refuses to start before the user
// agreed to the privacy terms.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private static String apiKey;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (option.isOnceLocation()) stopLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) throw new Exception("请先设置隐私合规: updatePrivacyShow / updatePrivacyAgree");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /**
     * The key is kept but never read in this stub, unlike AMap, which sends it to its hosts to
     * authorise location requests.
     */
    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getVersion() {
        return "6.5.1-stand-in";
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        started = true;
        try {
            Location known = LocationManagerProviders.lastKnown(manager);
            if (option.isOnceLocation() && known != null) {
                handler.post(() -> {
                    deliver(known);
                    stopLocation();
                });
                return;
            }
            boolean any = false;
            // The location mode, Wi-Fi scan and cache options are not read here, so GPS and
            // network are both asked whenever they are enabled, unlike AMap, where Device_Sensors
            // uses GPS only and Battery_Saving leaves GPS out.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
                    any = true;
                }
            }
            if (!any) fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败: 没有可用的定位来源");
            else if (known != null) handler.post(() -> deliver(known));
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        started = false;
        try {
            manager.removeUpdates(updates);
        } catch (SecurityException ignored) {
            // nothing was requested
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        if (last != null) return last;
        try {
            Location known = LocationManagerProviders.lastKnown(manager);
            return known == null ? null : toAMap(known);
        } catch (SecurityException e) {
            return null;
        }
    }

    private AMapLocation toAMap(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (option.isNeedAddress()) LocationManagerProviders.fillAddress(context, result);
        return result;
    }

    private void deliver(Location location) {
        if (!option.isMockEnable() && location.isMock()) return;
        last = toAMap(location);
        if (listener != null) listener.onLocationChanged(last);
    }

    private void fail(int code, String info) {
        started = !option.isOnceLocation() && started;
        AMapLocation failure = AMapLocation.failure(code, info);
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(failure);
        });
    }
}
