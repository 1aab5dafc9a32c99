/*
 * Holds one place as plain mutable fields: coordinates as nullable Doubles, address parts as
 * strings, and the fix data a location source reports. The constructors cover an address alone,
 * coordinates with an address, coordinates with an error text, and an address with a POI name.
 * isAddressOnly tells whether the coordinates are usable. Because the class is Serializable, every
 * field's runtime value must also be serializable for the object to be written.
 */
package com.ixrenix.apaas.lbs.location;

import java.io.Serializable;

/**
 * A place: coordinates (null when only an address is known) and the address parts a geocoder or
 * a POI search gives.
 */
public class LocationValue implements Serializable {
    /**
     * These are boxed so that a missing coordinate is null rather than 0.0; isAddressOnly treats
     * both null and the 0.0/0.0 pair as missing.
     */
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
    /**
     * Error text of a failed lookup, set only by the four-argument coordinate constructor or
     * setException, and null otherwise.
     */
    private String exception;

    /**
     * Both coordinates stay null, so isAddressOnly returns true.
     */
    public LocationValue(String address) {
        this.address = address;
    }

    /**
     * The two constructors below chain to this one, so every coordinate constructor sets the
     * address the same way.
     */
    public LocationValue(Double latitude, Double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public LocationValue(Double latitude, Double longitude, String address, String exception) {
        this(latitude, longitude, address);
        this.exception = exception;
    }

    /**
     * The address comes first here, the reverse of the other coordinate constructors; the POI name
     * is added after chaining.
     */
    public LocationValue(String address, String poiname, Double latitude, Double longitude) {
        this(latitude, longitude, address);
        this.poiname = poiname;
    }

    /**
     * Only an address text, no coordinates (e.g. typed by hand).
     */
    public boolean isAddressOnly() {
        // Unboxing happens only after the null checks, so null never throws here. Only the exact
        // pair 0.0, 0.0 counts as no fix: (0.0, 0.0) gives true, but (0.0, 12.5) gives false.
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

    // The fix itself: where it came from, when, and how good it is (location SDKs fill these).
    private String number;
    private com.ixrenix.apaas.lbs.QuaroraLBSType lbsType;
    /**
     * These primitive fix fields read as 0 when a source never sets them, so a 0 cannot be told
     * apart from an absent value.
     */
    private int locType;
    private String timestamp;
    private double altitude;
    private float speed;
    private double accuracy;
    private double bearing;
    /**
     * The setter stores the caller's map itself, so later changes to that map show here;
     * serializing needs the map's values to be Serializable.
     */
    private java.util.Map<String, Object> properties;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public com.ixrenix.apaas.lbs.QuaroraLBSType getLbsType() {
        return lbsType;
    }

    public void setLbsType(com.ixrenix.apaas.lbs.QuaroraLBSType lbsType) {
        this.lbsType = lbsType;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public java.util.Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(java.util.Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Prints only the coordinates and address, leaving out the address parts and fix data.
        return "LocationValue{latitude=" + latitude + ", longitude=" + longitude + ", address=" + address + "}";
    }
}
