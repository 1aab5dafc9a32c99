package com.ixrenix.quarora.timeline.bean;

/** An order. */
public class TimeLineOrderBean extends TimeLineBaseBean {
}
