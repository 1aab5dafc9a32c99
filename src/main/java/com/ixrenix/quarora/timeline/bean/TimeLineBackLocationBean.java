package com.ixrenix.quarora.timeline.bean;

/** A location reported in the background: its time. */
public class TimeLineBackLocationBean extends TimeLineBaseBean {
    private String time;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
