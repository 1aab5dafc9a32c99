/*
 * Adds four String fields to a timeline row, each stored and returned unchanged with no parsing.
 */
package com.ixrenix.quarora.timeline.bean;

/** An attendance sign: its time, status, photo (a JSON array) and remark. */
public class TimeLineSignBean extends TimeLineBaseBean {
    private String time;
    private String status;
    /**
     * Kept as raw JSON text; parsing it into photos is left to the code that reads it.
     */
    private String image;
    private String mark;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
}
