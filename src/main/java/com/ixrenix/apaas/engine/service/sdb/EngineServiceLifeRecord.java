/*
 * Bean of one recorded state change of the service, with who, when, device and battery, plus a
 * mark that the uploader sets. It offers an empty constructor, an all-fields constructor, and a
 * getter and setter for each field.
 */
package com.ixrenix.apaas.engine.service.sdb;

/** One state change of the engine service for a user (LifeState code), read once (mark 1) by the uploader. */
public class EngineServiceLifeRecord {
    /**
     * Boxed, so it can stay null, unlike time and mark, which are primitives.
     */
    private Long id;
    private String mbcode;
    /**
     * With the empty constructor, time stays at 0 until setTime is called.
     */
    private long time;
    private String state;
    private String device;
    private String battery;
    /**
     * The no-argument constructor leaves mark at 0, which differs from the read value 1.
     */
    private int mark;

    public EngineServiceLifeRecord() {
    }

    /**
     * Takes every field in declared order; state, device and battery are plain Strings, so no
     * format is enforced here.
     */
    public EngineServiceLifeRecord(Long id, String mbcode, long time, String state, String device, String battery, int mark) {
        this.id = id;
        this.mbcode = mbcode;
        this.time = time;
        this.state = state;
        this.device = device;
        this.battery = battery;
        this.mark = mark;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMbcode() { return mbcode; }
    public void setMbcode(String mbcode) { this.mbcode = mbcode; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public int getMark() { return mark; }
    public void setMark(int mark) { this.mark = mark; }
}
