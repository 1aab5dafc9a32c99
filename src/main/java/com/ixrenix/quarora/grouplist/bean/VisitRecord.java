/*
 * Holds one visit for the grouped visit list: the visit date, the visitor name, a time-length
 * label and the item records shown beneath it.
 */
package com.ixrenix.quarora.grouplist.bean;

import java.util.List;

public class VisitRecord {

    private String timeLength ;
    private String visitData;
    private String userName;
    List<VisitItemRecord> visitItemRecords;


    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        // Stores the value with a fixed Chinese label in front of it, so the getter returns
        // display text rather than the raw value; setting "30" makes getTimeLength return the
        // label followed by "30".
        this.timeLength = "在店时长："+timeLength;
    }

    public List<VisitItemRecord> getVisitItemRecords() {
        return visitItemRecords;
    }

    public void setVisitItemRecords(List<VisitItemRecord> visitItemRecords) {
        this.visitItemRecords = visitItemRecords;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVisitData() {
        return visitData;
    }

    public void setVisitData(String visitData) {
        this.visitData = visitData;
    }


}
