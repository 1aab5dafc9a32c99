/*
 * Holds one row of LOCATION_RECORD_BEAN for LocationRecordBeanDao and also counts as an
 * ISystemRecord. Coordinates, altitude, accuracy, speed, bearing and battery are kept as strings;
 * only id, bizId and latLngType are numeric.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import java.io.Serializable;

/**
 * 按周期整理出的一条位置记录（待上报）：hasUpload 为 "0" 时尚未上报。
 */
public class LocationRecordBean implements Serializable, ISystemRecord {
    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    /**
     * Primitive and stored NOT NULL, so a bean that never had it set stores 0.
     */
    private long bizId;
    private String mbcode;
    /**
     * This and recordTimeInFormat are separate text fields; the code here sets neither from the
     * other.
     */
    private String recordTime;
    private String recordTimeInFormat;
    private String latitude;
    private String longitude;
    private String altitude;
    /**
     * Primitive int stored in a NOT NULL column; a bean that never had it set stores 0.
     */
    private int latLngType;
    /**
     * Its accessors are getMAccuracy and setMAccuracy, and its DAO column is M_ACCURACY.
     */
    private String mAccuracy;
    private String speed;
    private String bearing;
    private String address;
    private String device;
    private String battery;
    private String latlngexceptiontype;
    /**
     * A new bean starts with "0", but one loaded from a row whose column is NULL gets null, and
     * setting null stores NULL, so readers cannot count on a non-null value.
     */
    private String hasUpload = "0";

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBizId() {
        return bizId;
    }

    public void setBizId(long bizId) {
        this.bizId = bizId;
    }

    public String getMbcode() {
        return mbcode;
    }

    public void setMbcode(String mbcode) {
        this.mbcode = mbcode;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordTimeInFormat() {
        return recordTimeInFormat;
    }

    public void setRecordTimeInFormat(String recordTimeInFormat) {
        this.recordTimeInFormat = recordTimeInFormat;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public int getLatLngType() {
        return latLngType;
    }

    public void setLatLngType(int latLngType) {
        this.latLngType = latLngType;
    }

    public String getMAccuracy() {
        return mAccuracy;
    }

    public void setMAccuracy(String mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getLatlngexceptiontype() {
        return latlngexceptiontype;
    }

    public void setLatlngexceptiontype(String latlngexceptiontype) {
        this.latlngexceptiontype = latlngexceptiontype;
    }

    public String getHasUpload() {
        return hasUpload;
    }

    public void setHasUpload(String hasUpload) {
        this.hasUpload = hasUpload;
    }
}
