package com.ixrenix.quarora.timeline.bean;

/** A work report. */
public class TimeLineWorkReportBean extends TimeLineBaseBean {
}
