/*
 * Serializable record of one sign entry, linking a user, work plan and time segment to the sign
 * time, status, photo, place and late or early-leave minutes. All fourteen fields are private
 * strings behind plain getters and setters, with no parsing, validation or defaults, so dates,
 * minutes and latlng keep whatever text the caller sets.
 */
package com.ixrenix.quarora.form.model;

import java.io.Serializable;

/**
 * 考勤打卡实体类
 */
public class AttenceModel implements Serializable {

    private String userid;
    private String workplanid;
    private String timesegmentid;
    private String timearrangement;
    private String recorddate;
    /**
     * Date and date-time values are plain strings, and no format is enforced.
     */
    private String signdatetime;
    private String signtype;
    private String signstatus;
    private String takephoto;
    private String adress;
    private String remark;
    /**
     * Minutes are held as text, for example "15", and nothing here checks that they are numeric.
     */
    private String lateminutes;
    private String earlyleaveminutes;
    /**
     * latlng is a single string; how latitude and longitude are joined is left to the code that
     * sets it.
     */
    private String latlng;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWorkplanid() {
        return workplanid;
    }

    public void setWorkplanid(String workplanid) {
        this.workplanid = workplanid;
    }

    public String getTimesegmentid() {
        return timesegmentid;
    }

    public void setTimesegmentid(String timesegmentid) {
        this.timesegmentid = timesegmentid;
    }

    public String getTimearrangement() {
        return timearrangement;
    }

    public void setTimearrangement(String timearrangement) {
        this.timearrangement = timearrangement;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getSigndatetime() {
        return signdatetime;
    }

    public void setSigndatetime(String signdatetime) {
        this.signdatetime = signdatetime;
    }

    public String getSigntype() {
        return signtype;
    }

    public void setSigntype(String signtype) {
        this.signtype = signtype;
    }

    public String getSignstatus() {
        return signstatus;
    }

    public void setSignstatus(String signstatus) {
        this.signstatus = signstatus;
    }

    public String getTakephoto() {
        return takephoto;
    }

    public void setTakephoto(String takephoto) {
        this.takephoto = takephoto;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLateminutes() {
        return lateminutes;
    }

    public void setLateminutes(String lateminutes) {
        this.lateminutes = lateminutes;
    }

    public String getEarlyleaveminutes() {
        return earlyleaveminutes;
    }

    public void setEarlyleaveminutes(String earlyleaveminutes) {
        this.earlyleaveminutes = earlyleaveminutes;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }


}
