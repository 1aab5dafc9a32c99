package com.ixrenix.apaas.lbs.location;

import java.io.Serializable;

/**
 * A place: coordinates (null when only an address is known) and the address parts a geocoder or
 * a POI search gives.
 */
public class LocationValue implements Serializable {
    private Double latitude;
    private Double longitude;
    private String address;
    private String poiname;
    private String province;
    private String city;
    private String cityCode;
    private String country;
    private String district;
    private String street;
    private String detailaddr;
    private String exception;

    public LocationValue(String address) {
        this.address = address;
    }

    public LocationValue(Double latitude, Double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public LocationValue(String address, String poiname, Double latitude, Double longitude) {
        this(latitude, longitude, address);
        this.poiname = poiname;
    }

    /**
     * Only an address text, no coordinates (e.g. typed by hand).
     */
    public boolean isAddressOnly() {
        return latitude == null || longitude == null || (latitude == 0.0 && longitude == 0.0);
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetailaddr() {
        return detailaddr;
    }

    public void setDetailaddr(String detailaddr) {
        this.detailaddr = detailaddr;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "LocationValue{latitude=" + latitude + ", longitude=" + longitude + ", address=" + address + "}";
    }
}
