/*
 * The shared base of the timeline row beans. Its plain fields have getters and setters that store
 * values unchanged, and subclasses add their own fields.
 */
package com.ixrenix.quarora.timeline.bean;

import java.util.ArrayList;
import java.util.List;

/** One row of the timeline: its type, axis label, icon, distance, and what happened where. */
public class TimeLineBaseBean {
    private String type;
    private String name;
    /**
     * An int rather than text, and 0 until it is set.
     */
    private int icon;
    private String distance;
    private String lastTime;
    private String address;
    /**
     * Starts as an empty list, so reading it before any set never gives null; setRecordDetail
     * replaces the list and can store null.
     */
    private List<String> recordDetail = new ArrayList<>();

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getLastTime() { return lastTime; }
    public void setLastTime(String lastTime) { this.lastTime = lastTime; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public List<String> getRecordDetail() { return recordDetail; }
    public void setRecordDetail(List<String> recordDetail) { this.recordDetail = recordDetail; }
}
