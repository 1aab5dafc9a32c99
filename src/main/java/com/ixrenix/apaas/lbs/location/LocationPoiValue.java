package com.ixrenix.apaas.lbs.location;

import java.io.Serializable;

/**
 * A point of interest: its name, its place, and for a base location the allowed range in metres.
 */
public class LocationPoiValue implements Serializable {
    private String title;
    private LocationValue point;
    private int range;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocationValue getPoint() {
        return point;
    }

    public void setPoint(LocationValue point) {
        this.point = point;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
