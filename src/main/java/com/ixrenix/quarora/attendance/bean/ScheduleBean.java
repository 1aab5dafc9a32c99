/*
 * A plain mutable holder with one getter and setter per field and no checks. All three values stay
 * null until set, and the time is kept as text, not parsed.
 */
package com.ixrenix.quarora.attendance.bean;

/** One reminder alarm: its type ("work" or "offwork"), request id and time. */
public class ScheduleBean {
    private String type;
    private String scheduleId;
    private String scheduleTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }
}
