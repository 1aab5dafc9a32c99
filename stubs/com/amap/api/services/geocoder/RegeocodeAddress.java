// Stand-in for the AMap search SDK (com.amap.api.services; the served one asks AMap's hosts): it
// answers from Android's own Geocoder, with no vendor host; the address at a point (empty fields if none is known).
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.ServiceSettings;

public class RegeocodeAddress {
    private String formatAddress = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String neighborhood = "";
    private String building = "";

    RegeocodeAddress() {
    }

    RegeocodeAddress(Address a) {
        formatAddress = ServiceSettings.line(a);
        country = ServiceSettings.nz(a.getCountryName());
        province = ServiceSettings.nz(a.getAdminArea());
        city = ServiceSettings.nz(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        district = ServiceSettings.nz(a.getSubLocality());
        neighborhood = ServiceSettings.nz(a.getThoroughfare());
        building = ServiceSettings.nz(a.getFeatureName());
        cityCode = ServiceSettings.nz(a.getPostalCode());
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getBuilding() {
        return building;
    }
}
