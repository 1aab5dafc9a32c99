/*
 * Holds the summary fields of one work report as plain strings with getters and setters. It
 * implements Serializable, so instances can go through Java serialization.
 */
package ixrenix.quarora.workreports.model;

import java.io.Serializable;

public class WorkReportModel implements Serializable {


    /**
     * Kept as text. Nothing here checks it for null or uniqueness.
     */
    private String reportID;
    private String reportType;  //工作汇报类型
    /**
     * Each date field is a plain string. Its format is whatever the code filling it chose, and
     * nothing in this class parses or validates it.
     */
    private String reportCreateTime;  //汇报日期
    private String reportAvator; //创建者头像
    private String reportName;  //作者姓名
    private String reportOrgan;//作者组织机构
    /**
     * Free text. No length limit is applied here.
     */
    private String reportSummary;
    private String reportUpdateTime; //修改时间
    private String reportRealCreateTime; //实际创建日期

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportCreateTime() {
        return reportCreateTime;
    }

    public void setReportCreateTime(String reportCreateTime) {
        this.reportCreateTime = reportCreateTime;
    }

    public String getReportAvator() {
        return reportAvator;
    }

    public void setReportAvator(String reportAvator) {
        this.reportAvator = reportAvator;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportOrgan() {
        return reportOrgan;
    }

    public void setReportOrgan(String reportOrgan) {
        this.reportOrgan = reportOrgan;
    }

    public String getReportSummary() {
        return reportSummary;
    }

    public void setReportSummary(String reportSummary) {
        this.reportSummary = reportSummary;
    }

    public String getReportUpdateTime() {
        return reportUpdateTime;
    }

    public void setReportUpdateTime(String reportUpdateTime) {
        this.reportUpdateTime = reportUpdateTime;
    }

    public String getReportRealCreateTime() {
        return reportRealCreateTime;
    }

    public void setReportRealCreateTime(String reportRealCreateTime) {
        this.reportRealCreateTime = reportRealCreateTime;
    }
}
