// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; the privacy consent the searches wait for, and Geocoder helpers.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServiceSettings {
    private static boolean shown;
    private static boolean agreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        shown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        agreed = isAgree;
    }

    /** Throws as the real SDK does when the user has not agreed to the privacy terms. */
    public static void checkPrivacy() throws AMapException {
        if (!shown || !agreed) throw new AMapException("请先设置隐私合规: ServiceSettings.updatePrivacyShow / updatePrivacyAgree", AMapException.CODE_AMAP_CLIENT_PRIVACY);
    }

    public static List<Address> near(Context context, double lat, double lon, int max) throws AMapException {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, max);
            return found == null ? new ArrayList<>() : found;
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException(e.getMessage());
        }
    }

    public static List<Address> named(Context context, String name, int max) throws AMapException {
        if (name == null || name.isEmpty()) return new ArrayList<>();
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, max);
            return found == null ? new ArrayList<>() : found;
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException(e.getMessage());
        }
    }

    public static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The address's first line, or its parts joined. */
    public static String line(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) return a.getAddressLine(0);
        return nz(a.getAdminArea()) + nz(a.getLocality()) + nz(a.getSubLocality()) + nz(a.getThoroughfare()) + nz(a.getSubThoroughfare());
    }
}
