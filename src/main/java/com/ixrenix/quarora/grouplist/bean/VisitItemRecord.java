/*
 * A plain mutable bean of eleven String fields. Each getter and setter returns or stores the value
 * unchanged, with no defaults, so every field is null until it is set. Nothing ties the fields
 * together. Keeping the ids consistent with one another is left to the code that fills the record.
 */
package com.ixrenix.quarora.grouplist.bean;

/** One visit step of a visit record: what was done and when, and the work step that holds it. */
public class VisitItemRecord {
    /**
     * Kept as text; no time format is parsed or checked.
     */
    private String visitTime;
    private String visitContent;
    private String recordId;
    private String visitContentId;
    private String customerType;
    private String workid;
    private String stepid;
    private String casecode;
    /**
     * Free text; no set of allowed status values is enforced here.
     */
    private String visitstatus;
    /**
     * Set independently of visitstatus; the bean requires it for no status.
     */
    private String skipreason;
    private String customerid;

    public String getVisitTime() { return visitTime; }
    public void setVisitTime(String visitTime) { this.visitTime = visitTime; }
    public String getVisitContent() { return visitContent; }
    public void setVisitContent(String visitContent) { this.visitContent = visitContent; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public String getVisitContentId() { return visitContentId; }
    public void setVisitContentId(String visitContentId) { this.visitContentId = visitContentId; }
    public String getCustomerType() { return customerType; }
    public void setCustomerType(String customerType) { this.customerType = customerType; }
    public String getWorkid() { return workid; }
    public void setWorkid(String workid) { this.workid = workid; }
    public String getStepid() { return stepid; }
    public void setStepid(String stepid) { this.stepid = stepid; }
    public String getCasecode() { return casecode; }
    public void setCasecode(String casecode) { this.casecode = casecode; }
    public String getVisitstatus() { return visitstatus; }
    public void setVisitstatus(String visitstatus) { this.visitstatus = visitstatus; }
    public String getSkipreason() { return skipreason; }
    public void setSkipreason(String skipreason) { this.skipreason = skipreason; }
    public String getCustomerid() { return customerid; }
    public void setCustomerid(String customerid) { this.customerid = customerid; }
}
