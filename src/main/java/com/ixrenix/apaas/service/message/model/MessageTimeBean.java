/*
 * Holds, per user id, the last-fetched time as text; MessageTimeBeanDao maps userid to the USERID
 * primary key column and lastgettime to the nullable LASTGETTIME column, storing the time
 * unparsed.
 */
package com.ixrenix.apaas.service.message.model;

/** When the messages of a user were last fetched (table MESSAGE_TIME_BEAN). */
public class MessageTimeBean {
    private String userid;
    private String lastgettime;

    public MessageTimeBean() {
    }

    public MessageTimeBean(String userid, String lastgettime) {
        this.userid = userid;
        this.lastgettime = lastgettime;
    }

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getLastgettime() { return lastgettime; }
    public void setLastgettime(String lastgettime) { this.lastgettime = lastgettime; }
}
