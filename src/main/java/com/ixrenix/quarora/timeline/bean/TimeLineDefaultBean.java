package com.ixrenix.quarora.timeline.bean;

/** A row of a type the timeline does not know. */
public class TimeLineDefaultBean extends TimeLineBaseBean {
}
