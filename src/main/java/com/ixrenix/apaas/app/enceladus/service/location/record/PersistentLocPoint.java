/*
 * A plain, mutable record of one location fix: latitude, longitude, altitude, accuracy, speed,
 * bearing, a type code, an address and an exception text, plus the user it belongs to and its time
 * both as a long and as a formatted string. PersistentLocPointDao maps each field to one column of
 * PERSISTENT_LOC_POINT and writes the row id back into id after an insert.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import java.io.Serializable;

/**
 * 常驻定位采集到的一个定位点；locTime 小于 0 时由记录器补上当前时间。
 */
public class PersistentLocPoint implements Serializable, ISystemRecord {
    /**
     * Null until the point is stored. While it is null the DAO leaves the key unbound, so SQLite
     * assigns _id, and the DAO then copies that row id here.
     */
    private Long id;
    private String userId;
    /**
     * The -1 default is a real value to the DAO: LOC_TIME is NOT NULL, so a point whose time was
     * never set is stored with -1.
     */
    private long locTime = -1;
    private String locTimeInFormat;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * The float fields are stored as REAL through bindDouble and read back with getFloat, so they
     * keep only float precision.
     */
    private float accuracy;
    private float speed;
    private float bearing;
    /**
     * Defaults to 0 when never set and is stored as INTEGER NOT NULL.
     */
    private int locType;
    /**
     * The String fields may be null, which the DAO stores as SQL NULL.
     */
    private String address;
    private String exception;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getLocTime() {
        return locTime;
    }

    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }

    public String getLocTimeInFormat() {
        return locTimeInFormat;
    }

    public void setLocTimeInFormat(String locTimeInFormat) {
        this.locTimeInFormat = locTimeInFormat;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
