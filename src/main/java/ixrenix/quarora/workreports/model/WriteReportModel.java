/*
 * The outer class carries what the write screen is prefilled with. RecipientList describes each
 * previous recipient, and SubmitReportModel gathers the values sent on submit. Everything in
 * SubmitReportModel is a plain string, including the recipient list in sendUserList.
 * lastRecipientList starts null, while allRecipient starts as an empty list with no setter and is
 * filled through its getter.
 */
package ixrenix.quarora.workreports.model;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** What the write-report screen shows: the last report, its plan, and the last recipients. */
public class WriteReportModel {
    private String reportId;
    private String lastplan;
    private String preSummary;
    /**
     * Null until set, unlike allRecipient, so check it before iterating.
     */
    private List<RecipientList> lastRecipientList;
    private List<RecipientBean> allRecipient = new ArrayList<>();

    public String getReportId() { return reportId; }
    public void setReportId(String reportId) { this.reportId = reportId; }
    public String getLastplan() { return lastplan; }
    public void setLastplan(String lastplan) { this.lastplan = lastplan; }
    public String getPreSummary() { return preSummary; }
    public void setPreSummary(String preSummary) { this.preSummary = preSummary; }
    public List<RecipientList> getLastRecipientList() { return lastRecipientList; }
    public void setLastRecipientList(List<RecipientList> lastRecipientList) { this.lastRecipientList = lastRecipientList; }
    /**
     * Returns the live field, so adding to the returned list changes the model.
     */
    public List<RecipientBean> getAllRecipient() { return allRecipient; }

    /** A recipient of the last report: its user id and "name-organization-position". */
    public static class RecipientList {
        private String userid;
        private String nameStation;

        public String getUserid() { return userid; }
        public void setUserid(String userid) { this.userid = userid; }
        public String getNameStation() { return nameStation; }
        public void setNameStation(String nameStation) { this.nameStation = nameStation; }
    }

    /** The fields of a report being submitted. */
    public static class SubmitReportModel {
        private String workreportid;
        private String workreportsummary;
        private String workreportplan;
        private String workreporttype;
        private String timerange;
        /**
         * A single string, so the chosen recipients must be joined into it before it is set.
         */
        private String sendUserList;

        public String getWorkreportid() { return workreportid; }
        public void setWorkreportid(String workreportid) { this.workreportid = workreportid; }
        public String getWorkreportsummary() { return workreportsummary; }
        public void setWorkreportsummary(String workreportsummary) { this.workreportsummary = workreportsummary; }
        public String getWorkreportplan() { return workreportplan; }
        public void setWorkreportplan(String workreportplan) { this.workreportplan = workreportplan; }
        public String getWorkreporttype() { return workreporttype; }
        public void setWorkreporttype(String workreporttype) { this.workreporttype = workreporttype; }
        public String getTimerange() { return timerange; }
        public void setTimerange(String timerange) { this.timerange = timerange; }
        public String getSendUserList() { return sendUserList; }
        public void setSendUserList(String sendUserList) { this.sendUserList = sendUserList; }
    }
}
