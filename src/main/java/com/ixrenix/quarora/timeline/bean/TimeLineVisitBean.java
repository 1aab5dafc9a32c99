package com.ixrenix.quarora.timeline.bean;

/** A store visit: how many minutes it took. */
public class TimeLineVisitBean extends TimeLineBaseBean {
    private String minutes;

    public String getMinutes() { return minutes; }
    public void setMinutes(String minutes) { this.minutes = minutes; }
}
