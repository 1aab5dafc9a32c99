// Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served one asks Tencent's
// hosts): it hands over the fix that Android's LocationManager gives (a Robolectric run or test sets
// it), with the address from Android's Geocoder; the manager. A single request answers with the newest fix the
// device has, or waits for the next one; continuous requests pass on each update. Like the real SDK
// it answers nothing before the user agreed to the privacy terms.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the Tencent location calls from Android's LocationManager instead of Tencent's network
 * service. getInstance keeps one manager per process, built on the application context. request
 * registers one Android LocationListener per Tencent listener in active. deliver wraps each
 * Location in a Fix, looks up one Geocoder address and stores the fix as the last known location.
 * A single request answers at once from the newest cached fix of an allowed provider; without one,
 * it waits for the first update and then unregisters itself. Every answer carries ERROR_OK. The
 * codes returned are 0, 1 without privacy consent, and 2 when permission is missing or no allowed
 * provider is enabled.
 */
public class TencentLocationManager {
    private static boolean privacyAgreed;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager manager;
    private final Map<TencentLocationListener, LocationListener> active = new HashMap<>();
    private TencentLocation last;

    private TencentLocationManager(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setUserAgreePrivacy(boolean agree) {
        privacyAgreed = agree;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getVersion() {
        return "7.2.8-stand-in";
    }

    public TencentLocation getLastKnownLocation() {
        return last;
    }

    /** 0 when the request is taken, 1 without privacy consent, 2 without permission or providers. */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(request == null ? TencentLocationRequest.create() : request, listener, looper, true);
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(request, listener, looper, false);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener updates = active.remove(listener);
        if (updates != null) manager.removeUpdates(updates);
    }

    private int request(TencentLocationRequest request, TencentLocationListener listener, Looper looper, boolean once) {
        if (!privacyAgreed) return 1;
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        removeUpdates(listener);
        try {
            Location known = newest(request.isAllowGPS());
            if (once && known != null) {
                handler.post(() -> deliver(listener, known));
                return 0;
            }
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(listener, location);
                    if (once) removeUpdates(listener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    listener.onStatusUpdate(provider, 1, "enabled");
                }

                @Override
                public void onProviderDisabled(String provider) {
                    listener.onStatusUpdate(provider, 0, "disabled");
                }
            };
            boolean any = false;
            for (String provider : request.isAllowGPS() ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER} : new String[]{LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, updates, handler.getLooper());
                    any = true;
                }
            }
            if (!any) return 2;
            active.put(listener, updates);
            if (!once && known != null) handler.post(() -> deliver(listener, known));
            return 0;
        } catch (SecurityException e) {
            return 2;
        }
    }

    private Location newest(boolean allowGps) {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (!allowGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    private void deliver(TencentLocationListener listener, Location location) {
        Fix fix = new Fix(location);
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) fix.address = found.get(0);
        } catch (Exception ignored) {
            // no geocoder here: the fix keeps an empty address
        }
        last = fix;
        listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
    }

    private static final class Fix implements TencentLocation {
        private final Location location;
        Address address;

        Fix(Location location) {
            this.location = location;
        }

        private static String nz(String s) {
            return s == null ? "" : s;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public double getAltitude() {
            return location.getAltitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public float getSpeed() {
            return location.getSpeed();
        }

        @Override
        public float getBearing() {
            return location.getBearing();
        }

        @Override
        public long getTime() {
            return location.getTime();
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public String getAddress() {
            if (address == null) return "";
            if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) return address.getAddressLine(0);
            return getProvince() + getCity() + getDistrict() + getStreet() + getStreetNo();
        }

        @Override
        public String getNation() {
            return address == null ? "" : nz(address.getCountryName());
        }

        @Override
        public String getProvince() {
            return address == null ? "" : nz(address.getAdminArea());
        }

        @Override
        public String getCity() {
            return address == null ? "" : nz(address.getLocality());
        }

        @Override
        public String getCityCode() {
            return address == null ? "" : nz(address.getPostalCode());
        }

        @Override
        public String getDistrict() {
            return address == null ? "" : nz(address.getSubLocality());
        }

        @Override
        public String getStreet() {
            return address == null ? "" : nz(address.getThoroughfare());
        }

        @Override
        public String getStreetNo() {
            return address == null ? "" : nz(address.getSubThoroughfare());
        }

        @Override
        public String getadCode() {
            // The administrative-area code is always empty in this stub, since Android's Geocoder
            // Address has no such field.
            return "";
        }

        @Override
        public int getCoordinateType() {
            // Coordinates are passed on as Android reports them, in WGS84, with no conversion.
            return COORDINATE_TYPE_WGS84;
        }

        @Override
        public int getGpsRssi() {
            return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 4 : 0;
        }

        @Override
        public int isMockGps() {
            return location.isMock() ? 1 : 0;
        }

        @Override
        public double getFakeProbability() {
            return location.isMock() ? 1.0 : 0.0;
        }

        @Override
        public int getFakeReason() {
            return location.isMock() ? 1 : 0;
        }
    }
}
