// Stand-in for the AMap location SDK (com.amap.api.location; the served one asks AMap's hosts): it
// hands over the fix that Android's LocationManager gives (a Robolectric run or test sets it), with
// the address from Android's Geocoder when asked; reading fixes and addresses from Android.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

final class LocationManagerProviders {
    private LocationManagerProviders() {
    }

    static boolean isGps(String provider) {
        return LocationManager.GPS_PROVIDER.equals(provider);
    }

    /** The newest last-known fix of the GPS, network and passive providers; null if none. */
    static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** Fills the address fields from Android's Geocoder, if it knows the place. */
    static void fillAddress(Context context, AMapLocation location) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            location.setCountry(nz(a.getCountryName()));
            location.setProvince(nz(a.getAdminArea()));
            location.setCity(nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea()));
            location.setDistrict(nz(a.getSubLocality()));
            location.setStreet(nz(a.getThoroughfare()));
            location.setStreetNum(nz(a.getSubThoroughfare()));
            location.setPoiName(nz(a.getFeatureName()));
            location.setAddress(a.getMaxAddressLineIndex() >= 0 ? nz(a.getAddressLine(0))
                    : location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNum());
        } catch (Exception ignored) {
            // no geocoder here: the fix keeps an empty address
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
